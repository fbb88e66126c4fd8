/*
 * Reads device and app information through Android system services. Call history is logged row by
 * row, and the channel id, phone number, Wi-Fi MAC and device id are returned as strings. Each
 * method works from the caller's Context and holds no state between calls. The telephony, Wi-Fi
 * and call-log reads depend on the app holding the matching permissions.
 */
package com.belnevo.security.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.CallLog.Calls;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belnevo.android.utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DeviceUtil {
	public static void dumpCallLog(Context ctx) {
		ContentResolver cr = ctx.getContentResolver();
		// Rows come newest first, and the number, cached name, type and date columns are read by
		// index in that order.
		Cursor curCallHistory = cr.query(Calls.CONTENT_URI, new String[] { Calls.NUMBER,
				Calls.CACHED_NAME, Calls.TYPE, Calls.DATE, }, null, null, "date"
				+ " DESC");
		for (int index = 0; index < curCallHistory.getCount(); index++) {
			curCallHistory.moveToPosition(index);
			String number = curCallHistory.getString(0);
			String name = curCallHistory.getString(1);
			int type = curCallHistory.getInt(2);
			// The date column holds epoch milliseconds as text.
			Long dateMillis = Long.parseLong(curCallHistory.getString(3));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			String time = sdf.format(new Date(dateMillis));
			LogUtil.i("number:" + number + " , name:" + name + " , type:" + type + " , time:" + time);
		}
		curCallHistory.close();
	}

	public static void hideKeyboard(Context context, View v) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static String getChannelId(Context ctx, String key) {
		// This fallback is returned when the key is absent from the manifest metadata or the
		// lookup throws, including when the app has no metadata bundle at all.
		String channelId = "000000";
		String channelKey = key;
		// A null or empty key switches to a default metadata key.
		if (TextUtils.isEmpty(key)) {
			channelKey = "UMENG_CHANNEL";
		}

		Object obj;
		try {
			obj = ctx.getPackageManager()
					.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData.get(channelKey);
			if (obj != null) {
				// toString lets values the manifest stores as numbers come back as text too.
				channelId = obj.toString();
			}
		} catch (Exception ignored) {

		}
		LogUtil.i("CHANNELID:" + channelId);
		return channelId;
	}

	public static String getPhoneNumber(Context context) {
		TelephonyManager tManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNumber = tManager.getLine1Number();

		LogUtil.i("所获得的手机号：" + phoneNumber);

		return phoneNumber;
	}

	public static String getMacAddress(Context context){
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	public static String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

}
