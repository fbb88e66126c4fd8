/*
 * Base class for activities that post to the server. onCreate prepares an HTTP client with a
 * six-second timeout, a loading dialog helper and the image loader. It then calls the subclass
 * hooks initViews, initData and initListeners in that order. Requests sent through sendRequest are
 * tied to this activity and are cancelled in onStop.
 */
package com.belnevo.security.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belnevo.security.util.CommonRequestParams;
import com.belnevo.security.util.ServerUrl;
import com.belnevo.security.view.LoadingDialogHelper;

/**
 * 带ActionBar的联网Activity基类
 * 初始化、事件监听和请求的封装，与NetActivity一致
 */
public abstract class NewBaseActivity extends AppCompatActivity {
	protected Context context;
	protected AsyncHttpClient httpClient;
	protected LoadingDialogHelper dialog;
	protected ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		httpClient = new AsyncHttpClient();
		httpClient.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);// 允许循环重定向
		// AsyncHttpClient takes milliseconds, so 6000 means six seconds.
		httpClient.setTimeout(6000);
		dialog = new LoadingDialogHelper(this);
		imageLoader = ImageLoader.getInstance();

		// The hooks run after every field is assigned, so subclasses can use httpClient, dialog
		// and imageLoader inside them.
		initViews(); // 初始化视图
		initData(); // 初始化数据
		initListeners(); // 初始化事件监听
	}

	/**
	 * 以POST发送请求，apiPath拼接在接口地址之后；params为null时使用空的公共参数
	 */
	protected void sendRequest(String apiPath, CommonRequestParams params, AsyncHttpResponseHandler handler) {
		if (null == params) {
			params = new CommonRequestParams();
		}

		// Passing context tags the request, which lets cancelRequests(context, ...) in onStop find
		// it. apiPath is appended directly after the fixed base address.
		httpClient.post(context, ServerUrl.of("https://api.service.example/" + apiPath), params, handler);
	}

	protected ActionBar getToolbar() {
		return getSupportActionBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Passing true also interrupts requests that are already running.
		if (null != httpClient) {
			// 页面不可见时取消本页面的请求
			httpClient.cancelRequests(context, true);
		}
	}

	protected abstract void initViews();

	protected abstract void initData();

	protected abstract void initListeners();
}
