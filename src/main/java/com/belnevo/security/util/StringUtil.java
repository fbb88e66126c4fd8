/*
 * Measures display width and escapes quotes for SQL string literals.
 */
package com.belnevo.security.util;

public class StringUtil {

	/**
	 * Characters from U+0391 to U+FFE5 count as two columns and all others as one, so "ab中"
	 * measures 4.
	 */
	public static int getDisplayWidth(String str) {
		int valueLength = 0;
		String chinese = "[\u0391-\uFFE5]";
		for (int i = 0; i < str.length(); i++) {
			String temp = str.substring(i, i + 1);
			if (temp.matches(chinese)) {
				valueLength += 2;
			} else {
				valueLength += 1;
			}
		}
		return valueLength;
	}

	public static String escapeSql(String param) {
		// Doubles each single quote, so it's becomes it''s.
		return param.replace("'", "''");
	}

}
