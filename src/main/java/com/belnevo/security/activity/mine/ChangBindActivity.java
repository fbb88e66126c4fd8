/*
 * Second step: the user types the new phone number. It must be non-empty after trimming and pass
 * AccountUtils.isValidPhone before CheckPhoneActivity opens with request code 4. The bind sign
 * from AuthenticationActivity is passed on unchanged, with the number under "inputPhone". The
 * screen makes no request of its own. A result of 5 from below is passed up with the same code.
 */
package com.belnevo.security.activity.mine;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.belnevo.android.utils.ToastAlone;
import com.belnevo.security.R;
import com.belnevo.security.activity.NewBaseActivity;
import com.belnevo.security.util.AccountUtils;
import com.belnevo.security.util.ActivityUtil;

/**
 * 绑定手机 ：输入新的手机号
 */
public class ChangBindActivity extends NewBaseActivity implements View.OnClickListener {

    RelativeLayout rootLayout;
    EditText phoneEdit;
    Button nextButton;
    /**
     * Ends up as the toolbar's close icon: the content-layout lookup in initViews is replaced as
     * soon as the toolbar is inflated.
     */
    ImageButton closeButton;

    View toolbarView;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chang_bind_btn_next:
                // Trimmed once here, so the validity check and the value passed on use the same
                // text.
                String inputPhone = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(inputPhone)) {
                    ToastAlone.show(context, R.string.r_register_phone_null);
                    return;
                } else if (!AccountUtils.isValidPhone(inputPhone)) {
                    ToastAlone.show(context, R.string.r_register_phone_wrong);
                    return;
                } else {
                    // The sign is read from this activity's own intent, as set by
                    // AuthenticationActivity, and passed on unchanged.
                    Intent intent = new Intent(context, CheckPhoneActivity.class).putExtra("bindSign", getIntent().getStringExtra("bindSign")).putExtra("inputPhone", inputPhone);
                    startActivityForResult(intent, 4);
                }
                break;
            case R.id.toolbar_close:
                // Closing gives no result 5, so AuthenticationActivity stays open under it.
                finish();
                break;
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_chang_bind);
        rootLayout = (RelativeLayout) findViewById(R.id.ra_root);
        phoneEdit = (EditText) findViewById(R.id.chang_bind_et_phone);
        nextButton = (Button) findViewById(R.id.chang_bind_btn_next);
        closeButton = (ImageButton) findViewById(R.id.toolbar_close);

        toolbarView = LayoutInflater.from(this).inflate(R.layout.toolbar_chang_bind, null);
        // The listener in initListeners goes on this toolbar instance, the one actually shown in
        // the action bar.
        closeButton = (ImageButton) toolbarView.findViewById(R.id.toolbar_close);
        phoneEdit.setFocusable(true);
        phoneEdit.setFocusableInTouchMode(true);
        phoneEdit.requestFocus();

        ActivityUtil.initStatusBar(this);

        android.support.v7.app.ActionBar.LayoutParams params = new android.support.v7.app.ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
        params.setMargins(0, 0, 0, 0);

        getToolbar().setTitle("");
        getToolbar().setDisplayShowCustomEnabled(true);
        // Up arrow off: leaving goes through closeButton, which finishes without result 5.
        getToolbar().setDisplayHomeAsUpEnabled(false);
        getToolbar().setCustomView(toolbarView, params);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        nextButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 4://结束当前activity
                if (5 == resultCode) {
                    setResult(5);
                    finish();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ChangBindActivity");//自定义页面统计
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ChangBindActivity");
        MobclickAgent.onPause(this);
    }
}
