/*
 * Produces a lowercase hex MD5 of a string's UTF-8 bytes, which the tests send as the password
 * value.
 */
package com.belnevo.security.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 单向散列：密码和设备UUID都以MD5（小写十六进制）发送
 */
public class HashUtil {

	/**
	 * Both checked exceptions are rethrown unchecked because MD5 and UTF-8 are always present on
	 * the platform. A null content throws NullPointerException. Equal input always gives the same
	 * 32-character result.
	 */
	public static String hash(String content) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			return AccountUtils.bytesToHex(md5.digest(content.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
