/*
 * Last screen of the flow, opened by CheckPhoneActivity after the server accepts the SMS code. It
 * shows a tip with the new number masked. Its close icon and its back button both set result code
 * 5 and finish. Each earlier screen checks for that 5 in onActivityResult and closes in turn.
 */
package com.belnevo.security.activity.mine;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.belnevo.android.utils.SPUtil;
import com.belnevo.security.R;
import com.belnevo.security.activity.NewBaseActivity;
import com.belnevo.security.util.AccountUtils;

/**
 * 绑定手机 ：绑定成功
 */
public class BindSuccessActivity extends NewBaseActivity implements View.OnClickListener {

    TextView phoneTipText;
    Button backButton;
    RelativeLayout rootLayout;
    RelativeLayout contentLayout;

    ImageButton closeButton;

    View toolbarView;

    SPUtil spUtil;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_close:
            case R.id.btn_back_mine:
                setResult(5);
                finish();
                break;
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_bind_success);
        rootLayout = (RelativeLayout) findViewById(R.id.ra_root);
        phoneTipText = (TextView) findViewById(R.id.bind_success_tv_phone);
        toolbarView = LayoutInflater.from(this).inflate(R.layout.toolbar_bind_success, null);
        // The close icon lives in the inflated toolbar view, so it is looked up there rather than
        // in the content layout.
        closeButton = (ImageButton) toolbarView.findViewById(R.id.toolbar_close);
        backButton = (Button) findViewById(R.id.btn_back_mine);
        android.support.v7.app.ActionBar.LayoutParams params = new android.support.v7.app.ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
        params.setMargins(0, 0, 0, 0);

        getToolbar().setTitle("");
        getToolbar().setDisplayShowCustomEnabled(true);
        // No up arrow is shown. The system back key finishes without result 5, so the earlier
        // screens would then stay open.
        getToolbar().setDisplayHomeAsUpEnabled(false);
        getToolbar().setCustomView(toolbarView, params);
    }

    @Override
    protected void initData() {
        spUtil = SPUtil.getInstance();
        // "pInPhone" holds the plain number passed by CheckPhoneActivity; only its masked form is
        // appended to the tip text.
        phoneTipText.setText(getResources().getString(R.string.m_bind_new_phone) + AccountUtils.maskPhone(getIntent().getStringExtra("pInPhone")));
    }

    @Override
    protected void initListeners() {
        closeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("BindSuccessActivity");//自定义页面统计
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("BindSuccessActivity");
        MobclickAgent.onPause(this);
    }
}
