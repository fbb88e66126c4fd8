/*
 * Two window tweaks for an activity: tinting the status bar and asking for the soft keyboard on
 * entry. Both act directly on the activity passed in, with no shared state.
 */
package com.belnevo.security.util;

import android.app.Activity;
import android.view.WindowManager;

import com.belnevo.security.R;

/**
 * Activity相关工具
 */
public class ActivityUtil {

	/**
	 * 状态栏着色为主题色，根布局为R.id.ra_root
	 */
	public static void initStatusBar(Activity activity) {
		// The layout must contain a view with id ra_root; StatusBarUtil receives that root along
		// with the primary colour.
		StatusBarUtil.applyStatusBarTint(activity, activity.findViewById(R.id.ra_root), R.color.primary_color);
	}

	/**
	 * 进入页面时弹出软键盘（输入框已获取焦点）
	 */
	public static void showKeyboard(Activity activity) {
		// This only sets the window's input mode, so a focused input is still needed for the
		// keyboard to appear.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
}
