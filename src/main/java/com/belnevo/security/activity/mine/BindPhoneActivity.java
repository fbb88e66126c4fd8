/*
 * Entry screen of phone binding: it shows the currently bound number, masked, read from
 * preferences under "phone", and its change button opens AuthenticationActivity with request code
 * 4. When the chain started there comes back with result code 5, this screen returns 5 to its own
 * caller and closes.
 */
package com.belnevo.security.activity.mine;

import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.belnevo.android.utils.SPUtil;
import com.belnevo.security.R;
import com.belnevo.security.activity.NewBaseActivity;
import com.belnevo.security.util.AccountUtils;

/**
 * 绑定手机 ：手机绑定首页
 */
public class BindPhoneActivity extends NewBaseActivity implements View.OnClickListener {

    TextView phoneText;
    Button changeButton;
    RelativeLayout rootLayout;

    View toolbarView;

    SPUtil spUtil;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_phone_down_chang:
                Intent intent = new Intent(context, AuthenticationActivity.class);
                // Code 4 pairs with the check in onActivityResult; the password screen returns 5
                // only after the whole binding chain has finished.
                startActivityForResult(intent, 4);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_bind_phone);
        rootLayout = (RelativeLayout) findViewById(R.id.ra_root);
        toolbarView = LayoutInflater.from(this).inflate(R.layout.toolbar_bind_phone, null);
        // Filled in initData, so initViews must have bound it first.
        phoneText = (TextView) findViewById(R.id.bind_phone_up_cur_phone);
        changeButton = (Button) findViewById(R.id.bind_phone_down_chang);

        android.support.v7.app.ActionBar.LayoutParams params = new android.support.v7.app.ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
        params.setMargins(0, 0, 0, 0);

        getToolbar().setDisplayShowTitleEnabled(false);
        getToolbar().setDisplayShowCustomEnabled(true);
        getToolbar().setDisplayHomeAsUpEnabled(true);
        getToolbar().setHomeAsUpIndicator(R.mipmap.appbar_back);
        getToolbar().setCustomView(toolbarView, params);
    }

    @Override
    protected void initData() {
        spUtil = SPUtil.getInstance();
        // A missing preference gives "" to maskPhone. CheckPhoneActivity writes the new number
        // under this same key after a successful submit.
        phoneText.setText(AccountUtils.maskPhone(spUtil.getString("phone", "")));
    }

    @Override
    protected void initListeners() {
        changeButton.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 4://结束当前activity
                // Result 5 means the new number was bound further down; back or close from the
                // password step returns something else and keeps this screen showing.
                if (5 == resultCode) {
                    setResult(5);
                    finish();
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one given to onPageEnd in onPause so the two calls pair up.
        MobclickAgent.onPageStart("BindPhoneActivity");//自定义页面统计
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("BindPhoneActivity");
        MobclickAgent.onPause(this);
    }
}
