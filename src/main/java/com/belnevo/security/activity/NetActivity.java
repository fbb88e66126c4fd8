/*
 * Base for activities that make network calls. It creates one async HTTP client and a loading
 * dialog before the inherited setup hooks run, posts API requests with that client, and cancels
 * this context's requests on stop. The back key also closes an open loading dialog.
 */
package com.belnevo.security.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.LinearLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.belnevo.security.util.CommonRequestParams;
import com.belnevo.security.util.ServerUrl;
import com.belnevo.security.view.LoadingDialogHelper;

/**
 * 联网Activity基类
 */
public abstract class NetActivity extends BaseActivity {
	protected AsyncHttpClient httpClient;
	protected Button retryButton;
	protected LinearLayout contentLayout;
	protected LoadingDialogHelper loadingDialog;

	/**
	 * 发送HTTP请求
	 *
	 * @param apiPath 接口地址
	 * @param params  请求参数
	 * @param handler 请求结果处理器
	 */
	protected void requestApi(String apiPath, CommonRequestParams params, AsyncHttpResponseHandler handler) {
		// A null params argument is replaced by an empty set, so the post always carries a
		// parameter object.
		if (null == params) {
			params = new CommonRequestParams();
		}

		// The API path is appended to a fixed base address before being passed through
		// ServerUrl.of.
		httpClient.post(context, ServerUrl.of("https://api.service.example/" + apiPath), params, handler);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Created before super.onCreate, because that call runs the subclass hooks, which may
		// already use the client or the dialog.
		httpClient = new AsyncHttpClient();
		httpClient.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);// 允许循环重定向
		// The timeout is in milliseconds, so six seconds.
		httpClient.setTimeout(6000);
		loadingDialog = new LoadingDialogHelper(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (null != httpClient) {
			// With true, requests tied to this context that are already running are interrupted as
			// well.
			httpClient.cancelRequests(context, true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && loadingDialog.isShowing()) {// 物理返回键
			loadingDialog.dismiss();
		}

		return super.onKeyDown(keyCode, event);
	}

	protected void openActivity(Class<?> cls) {
		openActivity(cls, true);
	}

	protected void openActivity(Class<?> cls, boolean isFinish) {
		startActivity(new Intent(context, cls));
		// The one-argument overload passes true, so by default the current activity closes after
		// the new one starts.
		if (isFinish) {
			((Activity) context).finish();
		}
	}
}
