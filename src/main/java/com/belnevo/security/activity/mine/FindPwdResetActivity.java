/*
 * Second step of password recovery: takes a new password twice, checks that both are present and
 * equal, and posts it with the phone and SMS code that FindPwdCheckActivity put in the launching
 * intent. The phone is encrypted as on the previous screen, and the password is sent only as a
 * hash. When errno is "0", the screen sets result 5 and closes, which makes the calling screen
 * close too. Any other response or a failure leaves it open with a message.
 */
package com.belnevo.security.activity.mine;

import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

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
 * @Description 重置密码
 */
public class FindPwdResetActivity extends NewBaseActivity implements View.OnClickListener {
    SPUtil spUtil;
    RelativeLayout rootLayout;
    EditText pwdEdit;
    EditText resetPwdEdit;
    View pwdLine;
    View resetPwdLine;
    Button doneButton;
    View toolbarView;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen without setting a result, so the calling screen stays open.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Only the done button is registered with this listener.
        switch (v.getId()) {
            case R.id.btn_find_pwd_done:
                // Trimming means leading and trailing spaces are never part of the password: "
                // abc1 " is compared and hashed as "abc1".
                String pwd = pwdEdit.getText().toString().trim();
                String confirmPwd = resetPwdEdit.getText().toString().trim();
                // Checks stop at the first failure: empty password, empty confirmation, then
                // mismatch; no length or strength rule is applied here.
                if (TextUtils.isEmpty(pwd)) {
                    ToastAlone.show(context, R.string.r_register_pwd_null);
                } else if (TextUtils.isEmpty(confirmPwd)) {
                    ToastAlone.show(context, R.string.r_register_re_pwd_null);
                } else {
                    if (!pwd.equals(confirmPwd)) {
                        ToastAlone.show(context, R.string.r_register_pwd_and_repwd);
                    } else {
                        // The phone and code come from the extras pPhone and pCode set by
                        // FindPwdCheckActivity; if the screen is started without them,
                        // getStringExtra yields null.
                        resetPassword(getIntent().getStringExtra("pPhone"), getIntent().getStringExtra("pCode"), pwd);
                    }
                }
                break;
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_find_pwd_reset);
        // Reuses the check screen's toolbar layout.
        toolbarView = LayoutInflater.from(this).inflate(R.layout.toolbar_find_pwd_check, null);
        pwdLine = findViewById(R.id.s_line_pwd_num);
        resetPwdLine = findViewById(R.id.s_line_reset_pwd_num);
        pwdEdit = (EditText) findViewById(R.id.s_et_pwd_num);
        resetPwdEdit = (EditText) findViewById(R.id.s_et_reset_pwd_num);
        doneButton = (Button) findViewById(R.id.btn_find_pwd_done);

        // The background is made fully transparent, as on the check screen.
        doneButton.getBackground().setAlpha(0);
        rootLayout = (RelativeLayout) findViewById(R.id.ll_root);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
        layoutParams.setMargins(0, 0, 0, 0);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // Unlike the check screen, the up arrow is turned off, so the action bar shows no back
        // arrow.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setCustomView(toolbarView, layoutParams);
    }

    @Override
    protected void initData() {
        spUtil = SPUtil.getInstance();
    }

    @Override
    protected void initListeners() {
        doneButton.setOnClickListener(this);

        // Same focus colouring as the check screen: a blue underline while focused and the divider
        // colour otherwise; the confirm field below mirrors it.
        pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    pwdLine.setBackgroundColor(getResources().getColor(R.color.text_base_blue));
                } else
                    pwdLine.setBackgroundColor(getResources().getColor(R.color.weather_warning_divider));
            }
        });

        resetPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    resetPwdLine.setBackgroundColor(getResources().getColor(R.color.text_base_blue));
                } else
                    resetPwdLine.setBackgroundColor(getResources().getColor(R.color.weather_warning_divider));
            }
        });
    }

    /**
     * @methodsName: resetPassword
     * @Description 修改密码
     */
    private void resetPassword(String phone, String code, String pwd) {
        // Dialog handling matches requestSmsCode: shown now and again in onStart, dismissed in
        // onFinish.
        dialog.show();
        CommonRequestParams requestParams = new CommonRequestParams();
        // The phone is encrypted with the hashed device UUID as key and hex encoded, the same way
        // the code request sent it.
        requestParams.put("phone", AccountUtils.bytesToHex(CryptoUtil.encrypt(phone, HashUtil.hash(AccountUtils.getDeviceUuid()))));
        // The SMS code is sent as typed, after trimming.
        requestParams.put("smscode", code);
        // Only HashUtil.hash of the password is sent. Both fields carry the same hash because
        // onClick already required the two entries to be equal.
        requestParams.put("pass", HashUtil.hash(pwd));
        requestParams.put("pass_confirm", HashUtil.hash(pwd));
        sendRequest("index.php?c=user&a=reset", requestParams, new AsyncHttpResponseHandler() {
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
                if (null != responseBody)
                    sRet = new String(responseBody);
                else
                    sRet = " response is null";
                LogUtil.i("修改密码请求接口数据为：" + sRet);
                try {
                    BaseBean1 baseBean = new Gson().fromJson(sRet, new TypeToken<BaseBean1>() {
                    }.getType());
                    // An errno of "0" means the reset was accepted.
                    if (baseBean.getErrno().equals("0")) {
                        //密码重置成功
                        ToastAlone.show(context, getResources().getString(R.string.r_pass_modify_success));
                        // FindPwdCheckActivity waits for result 5 under request code 4, and the
                        // result must be set before finish for the caller to receive it.
                        setResult(5);
                        finish();
                    } else {
                        // Any other errno keeps the screen open and shows the server's errmsg, so
                        // the user can retry.
                        ToastAlone.show(context, baseBean.getErrmsg());
                    }
                } catch (Exception e) {
                    // Parse failures, including a null bean or errno, show the data-error message.
                    e.printStackTrace();
                    LogUtil.i("解析错误");
                    ToastAlone.returnDataError(context);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network failure only shows a message; no result is set and the screen stays
                // open.
                ToastAlone.show(context, getResources().getString(R.string.cur_error_network));

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page tracking under this screen's name, paired with the calls in onPause.
        com.umeng.analytics.MobclickAgent.onPageStart("FindPwdResetActivity");
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPageEnd("FindPwdResetActivity");
        com.umeng.analytics.MobclickAgent.onPause(this);
    }
}
