/*
 * Base activity that, on creation, caches the context, the application, the logged-in user id and
 * a log tag, then calls three abstract setup hooks that each subclass supplies.
 */
package com.belnevo.security.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.belnevo.security.WYApplication;

/**
 * Activity基类
 * 初始化和事件监听等过程的封装
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
	protected String tag;
	protected Context context;
	protected WYApplication app;
	protected String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		app = (WYApplication) getApplication();
		userId = app.getLoginUserId();
		tag = context.getClass().getSimpleName();

		// Order matters: initViews must find the views before initData fills them and
		// initListeners attaches handlers to them.
		initViews(); // 初始化视图
		initData(); // 初始化数据
		initListeners(); // 初始化事件监听
	}

	protected abstract void initViews();

	protected abstract void initData();

	protected abstract void initListeners();
}
