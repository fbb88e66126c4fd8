/*
 * Drives the first step of password recovery: the user enters a phone number, asks the server to
 * text a verification code, then types that code. Requesting a code validates the number, posts it
 * encrypted and, when errno is "0", starts a 60-second countdown that keeps the code button
 * unclickable and shows the seconds left. The Next button validates both fields locally and opens
 * FindPwdResetActivity with the phone and code as extras under request code 4. When that screen
 * returns result 5, this one closes too. initListeners uses the views bound in initViews, and the
 * timer created in initData is cancelled in onDestroy.
 */
package com.belnevo.security.activity.mine;

import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.msebera.android.httpclient.Header;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.belnevo.android.utils.LogUtil;
import com.belnevo.android.utils.SPUtil;
import com.belnevo.android.utils.ToastAlone;
import com.belnevo.security.R;
import com.belnevo.security.activity.NewBaseActivity;
import com.belnevo.security.bean.BaseBean1;
import com.belnevo.security.util.AccountUtils;
import com.belnevo.security.util.CommonRequestParams;
import com.belnevo.security.util.CryptoUtil;
import com.belnevo.security.util.HashUtil;

/**
 * @Description 找回密码验证
 */
public class FindPwdCheckActivity extends NewBaseActivity implements View.OnClickListener {
    /**
     * Created in initData with a 60000 ms span and 1000 ms ticks, started only after the server
     * accepts a code request, and cancelled in onDestroy.
     */
    private CodeCountDownTimer countDownTimer;
    SPUtil spUtil;
    RelativeLayout rootLayout;
    TextView codeButton;
    EditText phoneEdit;
    EditText codeEdit;
    View phoneLine;
    View codeLine;
    Button nextButton;
    View toolbarView;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in initViews arrives as android.R.id.home and closes this screen
        // without a result; the item is still passed to the superclass afterwards.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener and are told apart by view id; any other id falls
        // through and does nothing.
        switch (v.getId()) {
            case R.id.btn_find_pwd_next:
                // Both fields are trimmed first, so a value padded with spaces is checked and sent
                // without them, and a field holding only spaces counts as empty.
                String phone = phoneEdit.getText().toString().trim();
                String code = codeEdit.getText().toString().trim();
                // Checks stop at the first failure: empty phone, then phone format through
                // AccountUtils.isValidPhone, then empty code; only the code's presence is checked
                // here, not its value.
                if (TextUtils.isEmpty(phone))
                    ToastAlone.show(context, R.string.r_register_phone_null);
                else if (!AccountUtils.isValidPhone(phone)) {
                    ToastAlone.show(context, R.string.r_register_phone_wrong);
                } else if (TextUtils.isEmpty(code))
                    ToastAlone.show(context, R.string.r_register_code_null);
                else {
                    // FindPwdResetActivity reads the phone and code back from the extras "pPhone"
                    // and "pCode", and onActivityResult matches on request code 4.
                    startActivityForResult(new Intent(context, FindPwdResetActivity.class).putExtra("pPhone", phone).putExtra("pCode", code), 4);
                }
                break;
            case R.id.r_tv_code_button:
                String smsPhone = phoneEdit.getText().toString().trim();
                // The code button repeats the phone checks and ignores the code field.
                if (TextUtils.isEmpty(smsPhone))
                    ToastAlone.show(context, R.string.r_register_phone_null);
                else if (!AccountUtils.isValidPhone(smsPhone)) {
                    ToastAlone.show(context, R.string.r_register_phone_wrong);
                } else {
                    requestSmsCode(smsPhone);
                }
                break;
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_find_pwd_check);
        // The toolbar layout is inflated with no parent and then placed in the action bar as its
        // custom view.
        toolbarView = LayoutInflater.from(this).inflate(R.layout.toolbar_find_pwd_check, null);
        phoneEdit = (EditText) findViewById(R.id.r_et_phone_num);
        codeEdit = (EditText) findViewById(R.id.r_et_code);
        phoneLine = findViewById(R.id.r_line_phone_num);
        codeLine = findViewById(R.id.r_line_phone_code);
        codeButton = (TextView) findViewById(R.id.r_tv_code_button);
        nextButton = (Button) findViewById(R.id.btn_find_pwd_next);

        // Alpha 0 makes the button's background drawable fully transparent while the button stays
        // clickable.
        nextButton.getBackground().setAlpha(0);
        rootLayout = (RelativeLayout) findViewById(R.id.ll_root);
        // Wrap-content size with left gravity and zero margins keeps the custom toolbar view at
        // the start of the action bar.
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
        layoutParams.setMargins(0, 0, 0, 0);
        // The title is blanked, so only the custom view and the appbar_back arrow show.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.appbar_back);
        getSupportActionBar().setCustomView(toolbarView, layoutParams);
    }

    @Override
    protected void initData() {
        spUtil = SPUtil.getInstance();
        // A span of 60 * 1000 ms with 1000 ms ticks gives about sixty onTick calls before onFinish
        // restores the button.
        countDownTimer = new CodeCountDownTimer(60 * 1000, 1000);
    }

    @Override
    protected void initListeners() {
        nextButton.setOnClickListener(this);
        codeButton.setOnClickListener(this);

        // The underline turns blue when the field gains focus and returns to the divider colour
        // when it loses focus; the code field below does the same with its own line.
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    phoneLine.setBackgroundColor(getResources().getColor(R.color.text_base_blue));
                } else
                    phoneLine.setBackgroundColor(getResources().getColor(R.color.weather_warning_divider));
            }
        });

        codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    codeLine.setBackgroundColor(getResources().getColor(R.color.text_base_blue));
                } else
                    codeLine.setBackgroundColor(getResources().getColor(R.color.weather_warning_divider));
            }
        });
    }

    /**
     * @methodsName: requestSmsCode
     * @Description 请求短信验证码
     */
    private void requestSmsCode(String phone) {
        // The progress dialog is shown before the request is sent and again in onStart; onFinish
        // dismisses it whether the request succeeded or failed.
        dialog.show();
        CommonRequestParams requestParams = new CommonRequestParams();
        // The phone is not sent as typed: it is encrypted with a key made by hashing the device
        // UUID, and the resulting bytes are hex encoded.
        requestParams.put("phone", AccountUtils.bytesToHex(CryptoUtil.encrypt(phone, HashUtil.hash(AccountUtils.getDeviceUuid()))));
        sendRequest("index.php?c=user&a=passsms", requestParams, new AsyncHttpResponseHandler() {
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

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String sRet;
                // A null body is replaced by a fixed text, so the log line and the parse still get
                // a string.
                if (null != responseBody)
                    sRet = new String(responseBody);
                else
                    sRet = " response is null";
                LogUtil.i("找回密码注册请求验证码接口数据为：" + sRet);
                try {
                    // Any parse error, a null bean or a null errno lands in the catch. It shows the
                    // data-error message and the timer does not start.
                    BaseBean1 baseBean = new Gson().fromJson(sRet, new TypeToken<BaseBean1>() {
                    }.getType());
                    // Only an errno of "0" counts as success.
                    if (baseBean.getErrno().equals("0")) {
                        //发送验证码成功

                        ToastAlone.show(context, getResources().getString(R.string.r_register_code_send));
                        // The countdown starts only here, so a rejected or unparsable response
                        // leaves the button usable for another try.
                        countDownTimer.start();

                    } else {
                        // Any other errno shows the server's errmsg and leaves the button
                        // clickable.
                        ToastAlone.show(context, baseBean.getErrmsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.i("解析错误");
                    ToastAlone.returnDataError(context);
                }
            }

            // Called on transport errors and non-2xx statuses; it only shows the network-error
            // message, and the timer does not start.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastAlone.show(context, getResources().getString(R.string.cur_error_network));

            }
        });
    }

    /**
     * As an inner class, the timer's callbacks reach codeButton and the activity's resources
     * directly.
     */
    class CodeCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button becomes clickable again and shows its get-code
            // text.
            codeButton.setClickable(true);
            codeButton.setText(getResources().getString(R.string.r_get_code));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Clicks are disabled on every tick, so the button stays blocked for the whole
            // countdown.
            codeButton.setClickable(false);
            // Integer division truncates, so 45300 ms left shows 45 before the resend suffix.
            codeButton.setText(millisUntilFinished / 1000 + "秒后重发");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 4 from the Next button is handled. FindPwdResetActivity sets result 5
        // after a successful reset, so both screens close together. Backing out of that screen
        // returns another code and leaves this one open.
        switch (requestCode) {
            //重置密码成功，关闭界面
            case 4:
                if (5 == resultCode) {
                    finish();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and resume are reported to the analytics agent here and paired with the end
        // and pause calls in onPause.
        com.umeng.analytics.MobclickAgent.onPageStart("FindPwdCheckActivity");
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPageEnd("FindPwdCheckActivity");
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled so no pending tick updates the button of a destroyed activity.
        countDownTimer.cancel();
        super.onDestroy();
    }
}
