/*
 * Converts a value in any TypedValue unit to pixels using the context's display metrics.
 */
package com.belnevo.security.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * 尺寸单位换算
 */
public class DensityUtils {

	/**
	 * 把unit单位（TypedValue.COMPLEX_UNIT_*，如1为dip）的value换算为像素
	 */
	public static float toPixels(int unit, float value, Context context) {
		return TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
	}
}
