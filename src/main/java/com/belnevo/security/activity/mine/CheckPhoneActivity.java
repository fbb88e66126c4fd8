/*
 * Third step: the user asks for an SMS code for the new number and then submits it. sendCode and
 * submitCode read the number and bind sign from the intent ChangBindActivity built. Both encrypt
 * the number and send it with the bind sign and the stored access token. A successful send starts
 * a 60-second countdown that blocks the resend button. A successful submit saves the number under
 * "phone" and opens BindSuccessActivity with request code 4. Its result 5 is passed up and closes
 * this screen, and with it the earlier steps.
 */
package com.belnevo.security.activity.mine;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.belnevo.security.util.AccountUtils;
import com.belnevo.security.util.ActivityUtil;
import com.belnevo.security.util.CommonRequestParams;
import com.belnevo.security.util.CryptoUtil;
import com.belnevo.security.util.HashUtil;

/**
 * 绑定手机 ：输入的新手机验证界面
 */
public class CheckPhoneActivity extends NewBaseActivity implements View.OnClickListener {

    RelativeLayout rootLayout;
    SPUtil spUtil;

    EditText codeEdit;
    Button submitButton;

    //验证码获取
    TextView getCodeButton;
    /**
     * Created in initData and cancelled in onDestroy; it drives the label and clickability of
     * getCodeButton.
     */
    private CodeCountDownTimer countDownTimer;

    View toolbarView;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_tv_code_button:
                // Each tap sends a new request; repeat taps are blocked only while the countdown
                // has made the button unclickable.
                sendCode(getIntent().getStringExtra("inputPhone"));
                break;
            case R.id.code_btn_submit:
                // A blank or spaces-only code shows a toast and sends nothing; no length or digit
                // check is made here.
                if (TextUtils.isEmpty(codeEdit.getText().toString().trim())) {
                    ToastAlone.show(context, getResources().getString(R.string.r_register_code_null));
                    return;
                } else {
                    submitCode(getIntent().getStringExtra("inputPhone"), codeEdit.getText().toString().trim());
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
        setContentView(R.layout.activity_check_phone_code);
        toolbarView = LayoutInflater.from(this).inflate(R.layout.toolbar_check_phone, null);
        rootLayout = (RelativeLayout) findViewById(R.id.ra_root);
        codeEdit = (EditText) findViewById(R.id.code_et_pwd);
        submitButton = (Button) findViewById(R.id.code_btn_submit);
        getCodeButton = (TextView) findViewById(R.id.m_tv_code_button);

        codeEdit.setFocusable(true);
        codeEdit.setFocusableInTouchMode(true);
        codeEdit.requestFocus();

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
        // 60 000 ms total with a tick every 1 000 ms, so the label counts down in whole seconds.
        countDownTimer = new CodeCountDownTimer(60 * 1000, 1000);
    }

    @Override
    protected void initListeners() {
        submitButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
    }

    /**
     * 验证码获取
     */
    private void sendCode(final String phone) {
        dialog.show();
        CommonRequestParams params = new CommonRequestParams();
        // The number is encrypted with a key taken from the hash of the device UUID, then passed
        // through AccountUtils.bytesToHex. submitCode builds this value the same way.
        params.put("phone", AccountUtils.bytesToHex(CryptoUtil.encrypt(phone, HashUtil.hash(AccountUtils.getDeviceUuid()))));
        // The sign obtained at the password step; it is sent with both the send and the submit
        // request.
        params.put("bind_sign", getIntent().getStringExtra("bindSign"));
        params.put("access_token", spUtil.getString("access_token", ""));

        LogUtil.i("打印当前验证码更换页面参数：");
        sendRequest("index.php?c=account&a=bindsms", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = bytes != null ? new String(bytes) : " response is null";
                LogUtil.i("更换绑定验证码接口数据为：" + result);
                try {
                    BaseBean1 response = new Gson().fromJson(result, new TypeToken<BaseBean1>() {
                    }.getType());

                    // errno "0" means the server sent the SMS; a null response or errno falls into
                    // the catch and only logs.
                    if (response.getErrno().equals("0")) {//请求成功发送验证码
                        ToastAlone.show(context, getResources().getString(R.string.r_register_code_send));
                        // The countdown starts only after the server confirms the send, so after a
                        // refused or failed send the button can be tapped again at once.
                        countDownTimer.start();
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

    /**
     * 提交验证码
     */
    private void submitCode(final String phone, String code) {
        dialog.show();
        CommonRequestParams params = new CommonRequestParams();
        params.put("phone", AccountUtils.bytesToHex(CryptoUtil.encrypt(phone, HashUtil.hash(AccountUtils.getDeviceUuid()))));
        params.put("bind_sign", getIntent().getStringExtra("bindSign"));
        params.put("access_token", spUtil.getString("access_token", ""));
        // The code is the trimmed text from codeEdit.
        params.put("sms_code", code);
        LogUtil.i("打印当前验证码提交页面参数：");

        sendRequest("index.php?c=account&a=bindsubmit", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = bytes != null ? new String(bytes) : " response is null";
                LogUtil.i("提交新的绑定信息接口数据为：" + result);
                try {
                    BaseBean1 response = new Gson().fromJson(result, new TypeToken<BaseBean1>() {
                    }.getType());

                    if (response.getErrno().equals("0")) {
                        // The plain number is saved under "phone", the key BindPhoneActivity reads
                        // to show the current binding; phone is final so this callback can use it.
                        spUtil.putString("phone", phone);
                        // Request code 4 lets onActivityResult catch the 5 that
                        // BindSuccessActivity sets on close.
                        startActivityForResult(new Intent(context, BindSuccessActivity.class).putExtra("pInPhone", phone), 4);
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 4://结束当前activity
                // Only 5 closes this screen; any other result keeps it open so a code can be sent
                // or submitted again.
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

    /**
     * 创建一个用于倒计时的内部类
     */
    class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // At the end the button becomes clickable again and shows the normal "get code" text
            // in blue.
            getCodeButton.setClickable(true);
            getCodeButton.setTextColor(getResources().getColor(R.color.m_tv_blue));
            getCodeButton.setText(getResources().getString(R.string.m_get_code));
        }

        //计时过程显示
        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setClickable(false);
            getCodeButton.setTextColor(getResources().getColor(R.color.m_tv_gray_light));
            // Integer division drops the fraction: 42 800 ms left shows "42秒后重发".
            getCodeButton.setText(millisUntilFinished / 1000 + "秒后重发");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CheckPhoneActivity");//自定义页面统计
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CheckPhoneActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Stops later ticks from updating views after the activity is gone; initData must have
        // created the timer first.
        countDownTimer.cancel();
        super.onDestroy();
    }
}
