/*
 * First step of changing the bound phone: the user re-enters the account password and the server
 * must accept it before a new number can be typed. Next runs an empty check, then checkPassword
 * hashes the trimmed text and posts it with the stored access token. A zero errno opens
 * ChangBindActivity with the returned bind sign under request code 4. That sign is carried on to
 * CheckPhoneActivity, which sends it with both SMS requests. When the chain below reports result
 * code 5, this screen passes 5 to its own caller and closes, so the flow unwinds in one go.
 */
package com.belnevo.security.activity.mine;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cz.msebera.android.httpclient.Header;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.belnevo.android.utils.LogUtil;
import com.belnevo.android.utils.SPUtil;
import com.belnevo.android.utils.ToastAlone;
import com.belnevo.security.R;
import com.belnevo.security.activity.NewBaseActivity;
import com.belnevo.security.bean.BaseBean1;
import com.belnevo.security.bean.CheckPwdBean;
import com.belnevo.security.util.ActivityUtil;
import com.belnevo.security.util.CommonRequestParams;
import com.belnevo.security.util.HashUtil;

/**
 * 绑定手机：第一步，密码认证
 */
public class AuthenticationActivity extends NewBaseActivity implements View.OnClickListener {

    RelativeLayout rootLayout;
    EditText pwdEdit;
    Button nextButton;

    /**
     * checkPassword reads the access token through this helper, so initData must have run before
     * Next can be pressed.
     */
    SPUtil spUtil;

    /**
     * Inflated with no parent and handed to the action bar as its custom view; no listeners are
     * attached to it here.
     */
    View toolbarView;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.authentication_btn_next:
                // Whitespace-only input counts as empty: "   " trims to "" and shows the
                // empty-password toast without calling the server.
                if (TextUtils.isEmpty(pwdEdit.getText().toString().trim())) {
                    ToastAlone.show(context, getResources().getString(R.string.r_register_pwd_null));
                    return;
                } else {
                    // The same trimmed text is sent, so spaces at either end never reach the hash.
                    checkPassword(pwdEdit.getText().toString().trim());
                }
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
        setContentView(R.layout.activity_authentication);
        rootLayout = (RelativeLayout) findViewById(R.id.ra_root);

        toolbarView = LayoutInflater.from(this).inflate(R.layout.toolbar_authentication, null);
        pwdEdit = (EditText) findViewById(R.id.authentication_et_pwd);
        nextButton = (Button) findViewById(R.id.authentication_btn_next);

        pwdEdit.setFocusable(true);
        pwdEdit.setFocusableInTouchMode(true);
        pwdEdit.requestFocus();

        ActivityUtil.initStatusBar(this);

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
    }

    @Override
    protected void initListeners() {
        nextButton.setOnClickListener(this);
    }

    /**
     * 密码认证
     */
    private void checkPassword(String pwd) {
        dialog.show();
        CommonRequestParams params = new CommonRequestParams();
        params.put("access_token", spUtil.getString("access_token", ""));
        // Only the hash of the password is put in the params; the typed text itself is not sent.
        params.put("pass", HashUtil.hash(pwd));
        sendRequest("index.php?c=account&a=checkpass", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = bytes != null ? new String(bytes) : " response is null";
                LogUtil.i("密码验证接口结果为：" + result);
                try {
                    BaseBean1<CheckPwdBean> response = new Gson().fromJson(result, new TypeToken<BaseBean1<CheckPwdBean>>() {
                    }.getType());
                    // errno is compared as the string "0". A null response or null errno throws
                    // into the catch, which only logs, so the user then sees no message.
                    if (response.getErrno().equals("0")) {
                        // The bind sign returned for the accepted password goes out under
                        // "bindSign"; ChangBindActivity forwards it unchanged to the code screen.
                        Intent intent = new Intent(context, ChangBindActivity.class).putExtra("bindSign", response.getData().getBind_sign());
                        // Request code 4 is the one onActivityResult checks for the closing result
                        // 5.
                        startActivityForResult(intent, 4);
                    } else {
                        ToastAlone.show(context, response.getErrmsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.i("解析错误");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Reached on network or HTTP failure; a refusal inside a normal reply is shown
                // from errmsg in onSuccess instead.
                ToastAlone.show(context, getResources().getString(R.string.cur_error_network));
            }

            @Override
            public void onStart() {
                super.onStart();
                dialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 4://结束当前activity
                // Only 5 closes this screen. Any other result, such as closing ChangBindActivity,
                // leaves the password step open for another try.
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
        MobclickAgent.onPageStart("AuthenticationActivity");//自定义页面统计
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AuthenticationActivity");
        MobclickAgent.onPause(this);
    }
}
