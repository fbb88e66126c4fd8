/*
 * Runs a phone-number sign-up screen: the user asks for an SMS code, enters the code and a
 * password twice, then submits from the toolbar button or the keyboard's Done key. Both submit
 * paths run the same checks and then call register. After a successful register, the returned name
 * and access token are stored through the SPUtil singleton. registerDevice then reads that token
 * back, so it must only run after register has stored it. registerDevice opens
 * RegisterSuccessActivity with request code 4, and a result of 9 from that screen closes this one
 * and passes 9 on to the caller.
 */
package com.belnevo.security.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.reflect.Type;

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
import com.belnevo.security.activity.html.HtmlUserActivity;
import com.belnevo.security.bean.BaseBean1;
import com.belnevo.security.bean.RegisterBean;
import com.belnevo.security.util.AccountUtils;
import com.belnevo.security.util.HashUtil;
import com.belnevo.security.util.CryptoUtil;
import com.belnevo.security.util.CommonRequestParams;

/**
 * Single click handler for the screen's five buttons. dialog, context and sendRequest are not
 * declared here, so they come from NewBaseActivity.
 */
public class RegisterActivity extends NewBaseActivity implements View.OnClickListener{

	ScrollView rootScroll;
	EditText phoneInput, codeInput, pwdInput, resetPwdInput;
	TextView codeButton;
	Button userRoleButton, bottomButton, finishButton;
	ImageButton closeButton;
	View toolbarView;
	/**
	 * Preferences store shared by all three request callbacks; it is only assigned in initData, so
	 * requests rely on initData having run.
	 */
	SPUtil spUtil;
	View phoneLine, codeLine, pwdLine, resetPwdLine;
	/**
	 * Created once in initData and reused for every successful code request; onDestroy cancels it
	 * so no tick touches codeButton after the screen is gone.
	 */
	private SmsCountDownTimer countDownTimer;

	@Override
	public void onClick(View v) {
		// Dispatches on view id, so the same listener instance can be set on every button in
		// initListeners.
		switch(v.getId()){
		case R.id.r_tv_code_button://获取验证码
			// Validation stops at the first failure and shows one toast; an empty number and a
			// malformed number have separate messages.
			String smsPhone = phoneInput.getText().toString().trim();
			if (TextUtils.isEmpty(smsPhone)) {
				ToastAlone.show(context,R.string.r_register_phone_null);
				return;
			}
			if(!AccountUtils.isValidPhone(smsPhone)){
				ToastAlone.show(context,R.string.r_register_phone_wrong);
				return;
			}
			// The countdown does not start here; it starts only when the server answers with errno
			// "0".
			sendSmsCode(smsPhone);
			break;
		
		case R.id.register_user_role_button:	// 用户角色
			startActivity(new Intent(context, HtmlUserActivity.class));
			break;
		case R.id.register_bottom_button:		// 登录
			// finish() runs before startActivity, so this screen leaves the back stack and Back
			// from the login screen does not return here.
			finish();
			startActivity(new Intent(context, LoginActivity.class));
			break;
			
		case R.id.toolbar_close:				// 关闭
			finish();
			break;
			
		case R.id.toolbar_finish:				// 完成
			// Checks run in field order (phone, code, password, confirmation, match), and each
			// failure returns after its own toast. The keyboard Done handler repeats the same
			// order.
			String phone = phoneInput.getText().toString().trim();
			String code = codeInput.getText().toString().trim();
			String pwd = pwdInput.getText().toString().trim();
			String confirmPwd = resetPwdInput.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				ToastAlone.show(context, R.string.r_register_phone_null);
				return;
			}
			if(!AccountUtils.isValidPhone(phone)){
				ToastAlone.show(context, R.string.r_register_phone_wrong);
				return;
			}
			if (TextUtils.isEmpty(code)) {
				ToastAlone.show(context, R.string.r_register_code_null);
				return;
			}
			if (TextUtils.isEmpty(pwd)) {
				ToastAlone.show(context, R.string.r_register_pwd_null);
				return;
			}
			if (TextUtils.isEmpty(confirmPwd)) {
				ToastAlone.show(context, R.string.r_register_re_pwd_null);
				return;
			}
			if (!pwd.equals(confirmPwd)) {
				ToastAlone.show(context, R.string.r_register_pwd_and_repwd);
				return;
			}
			// confirmPwd is passed, but at this point it equals pwd.
			register(phone, code, confirmPwd);
			break;
		}
	}
	
	@Override
	protected void initViews() {
		
		setContentView(R.layout.activity_register);
		
		// The toolbar layout is inflated with no parent because it is attached later through
		// setCustomView, not through the activity layout.
		toolbarView = LayoutInflater.from(this).inflate(R.layout.toolbar_register, null);
		closeButton = (ImageButton)toolbarView.findViewById(R.id.toolbar_close);
		finishButton = (Button) toolbarView.findViewById(R.id.toolbar_finish);
		// Alpha 0 hides only the button's background drawable; its text stays visible.
		finishButton.getBackground().setAlpha(0);
		
		phoneInput = (EditText)findViewById(R.id.r_et_phone_num);
		codeInput = (EditText)findViewById(R.id.r_et_code);
		phoneLine = findViewById(R.id.r_line_phone_num);
		codeLine = findViewById(R.id.r_line_phone_code);
		bottomButton = (Button) findViewById(R.id.register_bottom_button);
		userRoleButton = (Button) findViewById(R.id.register_user_role_button);
		bottomButton.getBackground().setAlpha(0);
		userRoleButton.getBackground().setAlpha(0);
		
		codeButton = (TextView)findViewById(R.id.r_tv_code_button);
		pwdLine = findViewById(R.id.s_line_pwd_num);
		resetPwdLine = findViewById(R.id.s_line_reset_pwd_num);
		pwdInput = (EditText) findViewById(R.id.s_et_pwd_num);
		resetPwdInput = (EditText) findViewById(R.id.s_et_reset_pwd_num);
		rootScroll = (ScrollView)findViewById(R.id.s_root);

		// The custom view replaces the default title, so the title is cleared and the up arrow
		// turned off before the view is attached.
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.LEFT );
		layoutParams.setMargins(0, 0, 0, 0);
		getSupportActionBar().setTitle(""); 
		getSupportActionBar().setDisplayShowCustomEnabled(true); 
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setCustomView(toolbarView, layoutParams); 
		
	}

	@Override
	protected void initData() {
		spUtil = SPUtil.getInstance();
		// 60 000 ms total with a 1 000 ms tick, so the code button counts down about 60 seconds.
		countDownTimer = new SmsCountDownTimer(60 * 1000, 1000);
	}

	@Override
	protected void initListeners() {
		// All views used here are assigned in initViews, so initViews must run before this method
		// or these calls hit null.
		bottomButton.setOnClickListener(this);
		userRoleButton.setOnClickListener(this);
		codeButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		
		/**
		 * 输入框focus状态处理
		 */
		phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 开启键盘
				if(hasFocus){
					// Only the phone field opens the soft keyboard when it gains focus. The other
					// three fields just recolor their underline.
					InputMethodManager imm= (InputMethodManager)phoneInput.getContext().getSystemService(
							INPUT_METHOD_SERVICE);
					imm.showSoftInput(phoneInput ,0);
					phoneLine.setBackgroundColor(getResources().getColor(R.color.text_base_blue));
				}else{
					phoneLine.setBackgroundColor(getResources().getColor(R.color.weather_warning_divider));
				}
				
			}
		});
		codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					codeLine.setBackgroundColor(getResources().getColor(R.color.text_base_blue));
				}else{
					codeLine.setBackgroundColor(getResources().getColor(R.color.weather_warning_divider));
				}
			}
		});
		
		pwdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					pwdLine.setBackgroundColor(getResources().getColor(R.color.text_base_blue));
				}else{
					pwdLine.setBackgroundColor(getResources().getColor(R.color.weather_warning_divider));
				}
			}
		});
		
		resetPwdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					resetPwdLine.setBackgroundColor(getResources().getColor(R.color.text_base_blue));
				}else{
					resetPwdLine.setBackgroundColor(getResources().getColor(R.color.weather_warning_divider));
				}
			}
		});
		// 确认密码输入完后，回车注册功能
		resetPwdInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only IME_ACTION_DONE is handled; any other action falls through and returns
				// false, so the system still gets its default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String phone = phoneInput.getText().toString().trim();
					String code = codeInput.getText().toString().trim();
					String pwd = pwdInput.getText().toString().trim();
					String confirmPwd = resetPwdInput.getText().toString().trim();
					if (TextUtils.isEmpty(phone)) {
						ToastAlone.show(context, R.string.r_register_phone_null);
					} else {
						if(!AccountUtils.isValidPhone(phone)){
							ToastAlone.show(context, R.string.r_register_phone_wrong);
						}else{
							if (TextUtils.isEmpty(code)) {
								ToastAlone.show(context, R.string.r_register_code_null);
							} else {
								if (TextUtils.isEmpty(pwd)) {
									ToastAlone.show(context, R.string.r_register_pwd_null);
								} else {
									if (TextUtils.isEmpty(confirmPwd)) {
										ToastAlone.show(context, R.string.r_register_re_pwd_null);
									} else {
										if (pwd.equals(confirmPwd)) {
											register(phone, code, confirmPwd);
											// true marks the action as consumed only when
											// registration is actually sent. Every failed check
											// returns false after its toast.
											return true;
										} else {
											ToastAlone.show(context, R.string.r_register_pwd_and_repwd);
										}
									}
								}
							}
						}
					}
				}
				return false;
			}
		});
	}

	/**
	 * 发送验证码
	 * @param phone
	 */
	private void sendSmsCode(final String phone) {
		// The dialog is shown before the request and again in onStart; onFinish dismisses it
		// whether the call succeeded or failed.
		dialog.show();
		CommonRequestParams cParams = new CommonRequestParams();
		// 手机号用设备标识的哈希加密后提交
		cParams.put("phone", AccountUtils.bytesToHex(CryptoUtil.encrypt(phone, HashUtil.hash(AccountUtils.getDeviceUuid()))));
		// sendRequest takes a relative path; the host is not set in this class.
		sendRequest("index.php?c=user&a=getsms", cParams, new AsyncHttpResponseHandler() {
			
			/**
			 * 发送起始调用
			 */
			@Override
			public void onStart() {
				super.onStart();
				dialog.show();
			}
			
			/**
			 * 发送终止调用
			 */
			@Override
			public void onFinish() {
				super.onFinish();
				dialog.dismiss();
			}
			
			/**
			 * 发送成功时调用
			 */
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				// A null body becomes a placeholder text that Gson cannot read as JSON. Parsing
				// then throws, and the catch below logs it.
				String result = " response is null";
				if (response != null) {
					result = new String(response);
				}
				LogUtil.i("注册请求验证码接口数据为：" + result);
				Type type = new TypeToken<BaseBean1>() {
				}.getType();
				BaseBean1 baseBean;
				try {
					Gson gson = new Gson();
					baseBean = gson.fromJson(result, type);
					// Any errno other than "0" shows the server's errmsg. A missing errno makes
					// getErrno() null, and the resulting exception is caught below.
					if (baseBean.getErrno().equals("0")) {
						ToastAlone.show(context, getResources().getString(R.string.r_register_code_send));		
						// Stores the plain phone number under "phone" only after the server
						// accepts it.
						spUtil.putString("phone", phone);
						// Restarts the same timer for each accepted request; onTick disables
						// codeButton until onFinish re-enables it.
						countDownTimer.start();
					} else {
						ToastAlone.show(context, baseBean.getErrmsg());
					}
				} catch (Exception e) {
					// A parse failure here only logs; the user gets no toast and the timer does
					// not start.
					e.printStackTrace();
					LogUtil.i("解析错误");
				}
			}
			
			/**
			 * 发送失败时调用
			 */
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Any HTTP failure shows the same network error toast, whatever the status code.
				ToastAlone.show(context, getResources().getString(R.string.cur_error_network));		
			}
		});
	}
	
	/**
	 * 注册
	 * @param phone
	 * @param code
	 * @param pwd
	 */
	private void register(String phone, String code, String pwd) {
		dialog.show();
		CommonRequestParams cParams = new CommonRequestParams();
		// 手机号用设备标识的哈希加密后提交
		cParams.put("phone", AccountUtils.bytesToHex(CryptoUtil.encrypt(phone, HashUtil.hash(AccountUtils.getDeviceUuid()))));
		// The SMS code is sent as typed (trimmed). The phone goes through the same encrypt-and-hex
		// step used in sendSmsCode.
		cParams.put("smscode", code);
		// Both password fields get the same hash of the one password, because the two inputs were
		// already checked to be equal.
		cParams.put("pass", HashUtil.hash(pwd));
		cParams.put("pass_confirm", HashUtil.hash(pwd));
		
		sendRequest("index.php?c=user&a=reg", cParams, new AsyncHttpResponseHandler() {
			
			/**
			 * 发送起始调用
			 */
			@Override
			public void onStart() {
				super.onStart();
				dialog.show();
			}
			
			/**
			 * 发送终止调用
			 */
			@Override
			public void onFinish() {
				super.onFinish();
				dialog.dismiss();
			}
			
			/**
			 * 发送成功时调用
			 */
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String result = " response is null";
				if (response != null) {
					result = new String(response);
				}
				// 返回数据中含有access_token，不写入日志
				LogUtil.i("注册信息请求接口已返回");
				// Unlike the other two calls, this parses a typed BaseBean1<RegisterBean> so
				// getData() returns the name and token.
				Type type = new TypeToken<BaseBean1<RegisterBean>>() {
				}.getType();
				BaseBean1<RegisterBean> baseBean;
				try {
					Gson gson = new Gson();
					baseBean = gson.fromJson(result, type);
					if (baseBean.getErrno().equals("0")) {
						// These two values must be written before registerDevice, which reads
						// "access_token" back from spUtil.
						spUtil.putString("userName", baseBean.getData().getName());
						spUtil.putString("access_token", baseBean.getData().getAccess_token());
						registerDevice();
						}  else {
							ToastAlone.show(context, baseBean.getErrmsg());
						}
				} catch (Exception e) {
					// Unlike sendSmsCode, a parse failure here also shows a data-error toast
					// through ToastAlone.returnDataError.
					e.printStackTrace();
					LogUtil.i("解析错误");
					ToastAlone.returnDataError(context);
				}
			}
			
			/**
			 * 发送失败时调用
			 */
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastAlone.show(context, getResources().getString(R.string.cur_error_network));		
			}
		});
		
	}

	/**
	 * The four trimmed texts are saved under "rPhone", "rCode", "rPwd" and "rConfirmPwd".
	 * onRestoreInstanceState reads the same keys, so the names must match in both places.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("rPhone", phoneInput.getText().toString().trim());
		outState.putString("rCode", codeInput.getText().toString().trim());
		outState.putString("rPwd", pwdInput.getText().toString().trim());
		outState.putString("rConfirmPwd", resetPwdInput.getText().toString().trim());
		LogUtil.i("XY", "保存了注册页面强退缓存");
		super.onSaveInstanceState(outState);
	}

	/**
	 * Text is set before super runs, and any exception from super is printed and swallowed so
	 * restoring does not crash the screen.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		phoneInput.setText(savedInstanceState.getString("rPhone"));
		codeInput.setText(savedInstanceState.getString("rCode"));
		pwdInput.setText(savedInstanceState.getString("rPwd"));
		resetPwdInput.setText(savedInstanceState.getString("rConfirmPwd"));
		LogUtil.i("XY", "恢复了注册页面强退缓存");
		try {
			super.onRestoreInstanceState(savedInstanceState);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tells the server about this device using the stored access token, type "1" and, if one is
	 * stored, the push channel id.
	 */
	private void registerDevice() {
		dialog.show();
		CommonRequestParams cParams = new CommonRequestParams();
		cParams.put("access_token", spUtil.getString("access_token", ""));
		cParams.put("type", "1");
		// An empty or missing "channelid" leaves channel_id out of the request entirely.
		if (!TextUtils.isEmpty(spUtil.getString("channelid", ""))) {
			cParams.put("channel_id", spUtil.getString("channelid", ""));
		}
		sendRequest("index.php?m=android&c=device&a=login", cParams, new AsyncHttpResponseHandler() {
			
			/**
			 * 发送起始调用
			 */
			@Override
			public void onStart() {
				super.onStart();
				dialog.show();
			}
			
			/**
			 * 发送终止调用
			 */
			@Override
			public void onFinish() {
				super.onFinish();
				dialog.dismiss();
			}
			
			/**
			 * 发送成功时调用
			 */
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String result = " response is null";
				if (response != null) {
					result = new String(response);
				}
				LogUtil.i("注册时提交推送本地信息：" + result);
				Type type = new TypeToken<BaseBean1>() {
				}.getType();
				BaseBean1 baseBean;
				try {
					Gson gson = new Gson();
					baseBean = gson.fromJson(result, type);
					// Both errno branches open the same screen, and so does the parse-error catch.
					// Any successful HTTP answer leads to RegisterSuccessActivity with request
					// code 4.
					if (baseBean.getErrno().equals("0")) {
						startActivityForResult(new Intent(context, RegisterSuccessActivity.class), 4);
					} else {
						startActivityForResult(new Intent(context, RegisterSuccessActivity.class), 4);
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.i("解析错误");
					startActivityForResult(new Intent(context, RegisterSuccessActivity.class), 4);
				}
			}
			
			/**
			 * 发送失败时调用
			 */
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On an HTTP failure only the toast is shown. The user stays on this screen even
				// though the account was already registered.
				ToastAlone.show(context, getResources().getString(R.string.cur_error_network));		
			}

		});
	}

	/**
	 * 请求验证码的倒计时模块
	 * 
	 */
	class SmsCountDownTimer extends CountDownTimer {

		/**
		 * Both arguments are in milliseconds and are passed straight to CountDownTimer.
		 */
		public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			codeButton.setClickable(true);
			codeButton.setText(getResources().getString(R.string.r_get_code));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			codeButton.setClickable(false);
			codeButton.setText(millisUntilFinished / 1000 + "秒后重发");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) { // 判断从那个intent进入此activity;
		case 4: // 来自于RegisterSuccessActivity的返回,关闭本页面，则传给上层
			// Only resultCode 9 from request 4 forwards 9 to this screen's caller and closes it;
			// any other result leaves it open.
			if (9 == resultCode) {
				setResult(9);
				finish();
			}
			break;
		
		default:
			break;
		}
		// super is called after the switch, so the base activity also sees every result.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RegisterActivity"); // 保证onPageStart与onPageEnd在同一个页面类调用
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RegisterActivity"); // 保证onPageStart与onPageEnd在同一个页面类调用
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Stops pending ticks so onTick and onFinish no longer update codeButton after the
		// activity is destroyed.
		countDownTimer.cancel();
		super.onDestroy();
	}

}
