/*
 * Gives the screen width in pixels from the context's display metrics.
 */
package com.belnevo.security.util;

import android.content.Context;

/**
 * 屏幕尺寸工具
 */
public class DisplayUtil {

	/**
	 * 屏幕宽度，单位px
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
