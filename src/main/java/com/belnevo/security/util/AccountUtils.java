/*
 * Static helpers for account work. One keeps a per-install UUID in SPUtil. Two check and mask
 * phone numbers. One turns bytes into lowercase hex, which HashUtil uses to format MD5 digests.
 */
package com.belnevo.security.util;

import android.text.TextUtils;

import com.belnevo.android.utils.SPUtil;

import java.util.UUID;

/**
 * 账号相关工具：设备UUID、手机号校验与显示、字节转十六进制
 */
public class AccountUtils {

	private static final String KEY_DEVICE_UUID = "device_uuid";

	/**
	 * 本机的设备UUID，首次调用时生成并保存，之后保持不变
	 */
	public static synchronized String getDeviceUuid() {
		SPUtil prefs = SPUtil.getInstance();
		// An empty default means "not yet made". Because the method is synchronized, two threads
		// calling it at once cannot each generate and store a different UUID.
		String uuid = prefs.getString(KEY_DEVICE_UUID, "");
		if (TextUtils.isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
			prefs.putString(KEY_DEVICE_UUID, uuid);
		}
		return uuid;
	}

	/**
	 * 大陆手机号：1开头的11位数字
	 */
	public static boolean isValidPhone(String phone) {
		// matches() must cover the whole string, so "13800000008" passes while "1380000001" (ten
		// digits) or "2380000001x" fail.
		return phone != null && phone.matches("^1\\d{10}$");
	}

	/**
	 * 隐藏手机号中间四位，如138****1234；不足11位的原样返回
	 */
	public static String maskPhone(String phone) {
		if (phone == null || phone.length() < 11) {
			return phone;
		}
		// "13812341234" becomes "138****1234". Longer input keeps its first three and last four
		// characters, so everything in between collapses to four stars.
		return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
	}

	/**
	 * 字节数组转小写十六进制字符串
	 */
	public static String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking with 0xf after the shift discards sign extension. The byte -1 (0xFF) gives
			// "ff", not a negative digit.
			sb.append(Character.forDigit((b >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
