/*
 * Signs a user in by phone number and password, then runs a chain of follow-up requests before
 * closing. initViews, initData and initListeners build the toolbar, wire up the inputs and get the
 * shared preferences store. Both the toolbar finish button and the keyboard Done action check the
 * input and then call login. Each step of the chain writes its results into preferences, and later
 * requests read the access token back from there. The screen returns result 5 when the chain ends
 * or when Back is pressed, and it passes result 9 from the registration screen on to its caller.
 */
package com.belnevo.security.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cz.msebera.android.httpclient.Header;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.belnevo.android.utils.LogUtil;
import com.belnevo.android.utils.SPUtil;
import com.belnevo.android.utils.ToastAlone;
import com.belnevo.security.R;
import com.belnevo.security.activity.NewBaseActivity;
import com.belnevo.security.activity.mine.FindPwdCheckActivity;
import com.belnevo.security.bean.BaseBean1;
import com.belnevo.security.bean.PushSetBean;
import com.belnevo.security.bean.RegisterBean;
import com.belnevo.security.dao.MessageDao;
import com.belnevo.security.util.AccountUtils;
import com.belnevo.security.util.CommonRequestParams;
import com.belnevo.security.util.CryptoUtil;
import com.belnevo.security.util.HashUtil;

public class LoginActivity extends NewBaseActivity implements OnClickListener {

	Button registerButton,finishButton,forgotPasswordButton;
	ImageButton closeButton;
	EditText phoneInput,passwordInput;
	View toolbarView,phoneLine,passwordLine;
	/**
	 * Set in initData. login writes the profile and token here, and each later request reads the
	 * token back from here.
	 */
	SPUtil prefs;
	ScrollView rootScroll;
	/**
	 * Created in initData, but loadNoticeConfig builds its own MessageDao instead of using this
	 * one.
	 */
	MessageDao messageDao;
	@Override
	protected void initViews() {
		setContentView(R.layout.activity_login);
		// The toolbar is inflated without a parent and given to the action bar as a custom view at
		// the end of this method, so its buttons are looked up on toolbarView rather than on the
		// activity.
		toolbarView = LayoutInflater.from(this).inflate(
				R.layout.toolbar_login, null);
		closeButton = (ImageButton) toolbarView.findViewById(R.id.toolbar_close);
		finishButton = (Button) toolbarView.findViewById(R.id.toolbar_finish);
		// Alpha 0 makes the button background transparent, so only the text shows; the two bottom
		// buttons below do the same.
		finishButton.getBackground().setAlpha(0);
		phoneInput = (EditText) findViewById(R.id.l_et_phone_num);
		passwordInput = (EditText) findViewById(R.id.l_et_password);
		phoneLine = findViewById(R.id.l_line_phone_num);
		passwordLine = findViewById(R.id.l_line_phone_password);
		registerButton = (Button) findViewById(R.id.login_btn_bottom_button);
		registerButton.getBackground().setAlpha(0);
		forgotPasswordButton = (Button) findViewById(R.id.login_forget_password);
		forgotPasswordButton.getBackground().setAlpha(0);
		rootScroll = (ScrollView) findViewById(R.id.s_root);
		ActionBar.LayoutParams p = new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
		p.setMargins(0,0,0,0);
		// The empty title keeps the default action bar title out of the custom toolbar. Home-as-up
		// is off because the toolbar has its own close button.
		getSupportActionBar().setTitle("");
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setCustomView(toolbarView, p);
}

	@Override
	protected void initData() {
		prefs = SPUtil.getInstance();
		messageDao = new MessageDao(context);
	}

	@Override
	protected void initListeners() {
		registerButton.setOnClickListener(this);
		forgotPasswordButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		// Focus turns the phone field's underline blue and opens the soft keyboard, and losing
		// focus restores the divider colour. The password listener below does the same but does
		// not open the keyboard.
		phoneInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					InputMethodManager imm=(InputMethodManager) phoneInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(phoneInput,0);  
					phoneLine.setBackgroundColor(getResources().getColor(R.color.text_base_blue));
				}else{
					phoneLine.setBackgroundColor(getResources().getColor(R.color.weather_warning_divider));
				}
			}
		});
		passwordInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					passwordLine.setBackgroundColor(getResources().getColor(R.color.text_base_blue));
				}else{
					passwordLine.setBackgroundColor(getResources().getColor(R.color.weather_warning_divider));
				}
			}
		});
		// The Done action repeats the checks done by the toolbar finish button in onClick. It
		// returns false in every case, so the editor's default Done handling still runs.
		passwordInput.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_DONE){
					String phone = phoneInput.getText().toString().trim();
					String password = passwordInput.getText().toString().trim();
					// The checks run in order: empty phone, badly formed phone, then empty
					// password. The first failure shows its toast and returns, so each attempt
					// shows at most one message.
					if (TextUtils.isEmpty(phone)) {
						ToastAlone.show(context,
								R.string.r_register_phone_null);
						return false;
					}
					if (!AccountUtils.isValidPhone(phone)) {
						ToastAlone.show(context,
								R.string.r_register_phone_wrong);
						return false;
					}
					if (TextUtils.isEmpty(password)) {
						ToastAlone.show(context,
								R.string.r_register_pwd_null);
						return false;
					}
					login(phone, password);
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_forget_password:
			startActivity(new Intent(context, FindPwdCheckActivity.class));
			break;
		case R.id.login_btn_bottom_button:
			// Request code 4 is matched in onActivityResult, which forwards result 9 from the
			// registration screen.
			startActivityForResult(new Intent(context, RegisterActivity.class),
					4);
			break;
		case R.id.toolbar_close:
			finish();
			break;
		case R.id.toolbar_finish:
			String phone = phoneInput.getText().toString().trim();
			String password = passwordInput.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				ToastAlone.show(context,
						R.string.r_register_phone_null);
				return;
			}
			if (!AccountUtils.isValidPhone(phone)) {
				ToastAlone.show(context,
						R.string.r_register_phone_wrong);
				return;
			}
			if (TextUtils.isEmpty(password)) {
				ToastAlone.show(context,
						R.string.r_register_pwd_null);
				return;
			}
			login(phone, password);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The trimmed phone and password are saved under sPhone and sPwd, so
		// onRestoreInstanceState can refill both fields after the activity is recreated.
		outState.putString("sPhone", phoneInput.getText().toString().trim());
		outState.putString("sPwd", passwordInput.getText().toString().trim());
		LogUtil.i("XY", "保存了登陆页面强退缓存");
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		phoneInput.setText(savedInstanceState.getString("sPhone"));
		passwordInput.setText(savedInstanceState.getString("sPwd"));
		LogUtil.i("XY", "恢复了登陆页面强退缓存");
		// The fields are already refilled above. An exception from the superclass restore is only
		// printed and does not leave this method.
		try {
			super.onRestoreInstanceState(savedInstanceState);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void login(final String phone, String password) {
		// The progress dialog is shown before the request is queued and again in onStart. onFinish
		// dismisses it after success or failure, so each chained step shows it again.
		dialog.show();
		CommonRequestParams params = new CommonRequestParams();
		// Starts the sign-in chain. Each successful step sends the next request: login, then
		// device registration (registerDevice), then push switches (loadPushSettings), then notice
		// settings (loadNoticeConfig), which finishes the screen. A network failure or a parse
		// exception at any step ends the chain and leaves this screen open.
		params.put("phone", AccountUtils.bytesToHex(CryptoUtil.encrypt(phone, HashUtil.hash(AccountUtils.getDeviceUuid()))));
		// The phone number is encrypted with a key made by hashing the device UUID and is sent
		// hex-encoded. The password is sent only as its hash.
		params.put("pass", HashUtil.hash(password));
		sendRequest("index.php?c=user&a=login", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				// A null body is replaced by a placeholder string, so the parse below always gets
				// a non-null input.
				String s = (response != null) ? new String(response)
						: " response is null";
				// the response carries the access token, so its body is not logged
				LogUtil.i("登陆信息请求接口数据为：" + (response != null ? response.length : 0));
				try {
					Gson gson = new Gson();
					BaseBean1<RegisterBean> bean = gson.fromJson(s,
							new TypeToken<BaseBean1<RegisterBean>>() {
							}.getType());
					// An errno of "0" stores the profile and moves to registerDevice. Any other
					// value shows the server's errmsg and ends the chain.
					if (bean.getErrno().equals("0")) {
						prefs.putString("phone",phone);
						// The token must be in prefs before registerDevice runs, because every later
						// request reads it back from prefs rather than from this response.
						prefs.putString("access_token",bean.getData().getAccess_token());
						prefs.putString("userName", bean.getData().getName());
						// An empty location is stored as the localized unknown-location text, so
						// this write never leaves an empty location in preferences.
						if(TextUtils.isEmpty(bean.getData().getLocation()))
							prefs.putString("location",getResources().getString(R.string.r_unkonw_location));
						else
							prefs.putString("location", bean.getData().getLocation());
						prefs.putString("userimgurl",bean.getData().getImg());
						registerDevice();
					} else
						ToastAlone.show(context,
								bean.getErrmsg());
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.i("登陆接口解析错误");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				ToastAlone.show(context,getResources().getString(R.string.cur_error_network));
			}
			
			@Override
			public void onStart() {
				super.onStart();
				dialog.show();
			};

			@Override
			public void onFinish() {
				super.onFinish();
				dialog.dismiss();
			};
		});
	}
	private void registerDevice() {
		dialog.show();
		CommonRequestParams params = new CommonRequestParams();
		params.put("access_token",prefs.getString("access_token",""));
		params.put("type","1");
		// channel_id is sent only when a non-empty channelid has been stored; otherwise the
		// parameter is left out.
		if (!TextUtils.isEmpty(prefs.getString("channelid",""))){
			params.put("channel_id",prefs.getString("channelid",""));
		}
		sendRequest("index.php?m=android&c=device&a=login", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  byte[] response) {
				String s = (response != null) ? new String(response)
						: " response is null";
				LogUtil.i("登陆时提交推送本地信息：" + s);
				try {
					Gson gson = new Gson();
					BaseBean1 bean = gson.fromJson(s,
							new TypeToken<BaseBean1>() {
							}.getType());
					// Both branches go on to loadPushSettings, so a non-zero errno from device
					// registration does not stop the chain. Only a network failure or a parse
					// exception does.
					if (bean.getErrno().equals("0")) {
						loadPushSettings();
					} else{
						loadPushSettings();
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.i("解析错误");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] errorResponse, Throwable e) {
				ToastAlone.show(context,getResources().getString(R.string.cur_error_network));
			}
			@Override
			public void onStart() {
				super.onStart();
				dialog.show();
			};

			@Override
			public void onFinish() {
				super.onFinish();
				dialog.dismiss();
			};
		});
	}
	 /**获取推送状态开关设置**/
    private void loadPushSettings(){
        dialog.show();
        CommonRequestParams params = new CommonRequestParams();
        params.put("access_token", prefs.getString("access_token",""));
        // This step sends the push library's registration ID for this device, not the channelid
        // preference that registerDevice uses.
        params.put("channel_id", JPushInterface.getRegistrationID(this));
        // the parameters hold the access token, so only the channel id is logged
        LogUtil.i("****打印获取推送开关状态设置接口参数："+JPushInterface.getRegistrationID(this));
        sendRequest("index.php?m=android&c=device&a=get", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String s = ( response != null ) ? new String(response) : " response is null";
                LogUtil.i("获取推送开关状态设置信息：" + s);
                try {
                    Gson gson = new Gson();
                    BaseBean1<PushSetBean> bean = gson.fromJson(s, new TypeToken<BaseBean1<PushSetBean>>(){}.getType());
                    // With errno "0", the three push switches are copied into preferences. With
                    // any other errno, the stored values stay as they were, and the chain moves on
                    // in both cases.
                    if(bean.getErrno().equals("0")){
                        prefs.putString("push_warning",bean.getData().getPush_warning());
                        prefs.putString("push_corp",bean.getData().getPush_corp());
                        prefs.putString("push_article",bean.getData().getPush_article());
                        loadNoticeConfig();
                    }else {
                        loadNoticeConfig();
					}
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.i("解析错误");
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                ToastAlone.show(context,getResources().getString(R.string.cur_error_network));
            }
            @Override
            public void onStart() {
                super.onStart();
                dialog.show();
            };
            @Override
            public void onFinish() {
                super.onFinish();
                dialog.dismiss();
            };
        });
    }
    private void loadNoticeConfig() {
        dialog.show();
        CommonRequestParams params = new CommonRequestParams();
        params.put("access_token", prefs.getString("access_token",""));
        sendRequest("v1/notice/conf", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String s = ( response != null ) ? new String(response) : " response is null";
                LogUtil.i("获取推送开关状态设置信息：" + s);
                try {
                    Gson gson = new Gson();
                    BaseBean1<PushSetBean> bean = gson.fromJson(s, new TypeToken<BaseBean1<PushSetBean>>(){}.getType());
                    // Both branches clear all stored messages, set result 5 and finish, so the
                    // caller gets the same result whether or not the notice settings were read.
                    // Only errno "0" stores the status field as push_comment.
                    if(bean.getErrno().equals("0")){
                        prefs.putString("push_comment",bean.getData().getStatus());
						new MessageDao(context).clearAll();
						setResult(5);
						LoginActivity.this.finish();
                    }else {
						new MessageDao(context).clearAll();
						setResult(5);
						LoginActivity.this.finish();
					}
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.i("解析错误");
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                ToastAlone.show(context,getResources().getString(R.string.cur_error_network));
            }
            @Override
            public void onStart() {
                super.onStart();
                dialog.show();
            };
            @Override
            public void onFinish() {
                super.onFinish();
                dialog.dismiss();
            };
        });
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 4:
			// Only result 9 from the registration screen is forwarded to this screen's caller. Any
			// other result leaves this screen open for sign-in.
			if(9==resultCode){
				setResult(9);
				finish();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets result 5, the same code a finished sign-in chain sets, before the superclass
		// gets the key.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			setResult(5);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPageStart here pairs with onPageEnd in onPause, so the analytics library measures time
		// on this page between resume and pause.
		MobclickAgent.onPageStart("LoginActivity");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LoginActivity");
		MobclickAgent.onPause(this);
	}
}
