/*
 * Formats and parses dates for display. formatMillis and the fixed-pattern helpers take
 * milliseconds, while currentTimestamp, formatTimestamp, getTimeAgo and getTimeAgoDate work in
 * epoch seconds, so callers must not mix the units. getRelativeDate and the relative-age helpers
 * return Chinese labels for recent moments and otherwise fall back to plain date text. Every call
 * creates its own SimpleDateFormat, so no formatter is shared between threads.
 */
package com.belnevo.security.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;


@SuppressLint("SimpleDateFormat")
public class DateUtil {

	private static String formatDate(Date date, String formatStr) {
		// Only this helper pins Locale.CHINA; the other formatters use the default locale.
		SimpleDateFormat sdf = new SimpleDateFormat(formatStr, Locale.CHINA);
		return sdf.format(date);
	}
	
	public static String formatMillis(long time, String formatStr) {
		Date date = new Date(time);
		return formatDate(date, formatStr);
	}

	public static String formatShortTime(long time) {
		Date date = new Date(time);
		return formatDate(date, "MM-dd HH:mm");
	}

	public static String formatTimeWithSeconds(long time) {
		Date date = new Date(time);
		return formatDate(date, "MM-dd HH:mm:ss");
	}

	public static String getChineseDate(){
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 E");
		return sdf.format(new Date());
	}

    public static long currentTimestamp() {
		Date date = new Date();
		long time = date.getTime();
		// Integer division drops the milliseconds, giving epoch seconds.
		return time / 1000;
	}

	public static String formatTimestamp(long timestamp, String pattern) {
		Calendar c = Calendar.getInstance();
		// The input is epoch seconds, scaled back to milliseconds for Calendar.
		c.setTimeInMillis(timestamp * 1000);
		return new SimpleDateFormat(pattern).format(c.getTime());
	}


	public static String getRelativeDate(String date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Null or empty input returns an empty string, and text that fails to parse is returned
		// unchanged.
		if (date != null && !"".equals(date)) {
			Date d = null;
			try {
				d = format.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
				return date;
			}
			Calendar c1 = Calendar.getInstance();

			Calendar today = Calendar.getInstance();
			today.set(c1.get(Calendar.YEAR), c1.get(Calendar.MONTH),
					c1.get(Calendar.DAY_OF_MONTH), 00, 00, 00);
			Calendar yesterday = Calendar.getInstance();
			// A day offset that reaches zero or below is rolled into the previous month by the
			// default lenient Calendar.
			yesterday.set(c1.get(Calendar.YEAR), c1.get(Calendar.MONTH),
					c1.get(Calendar.DAY_OF_MONTH) - 1, 00, 00, 00);
			Calendar beforeYesterday = Calendar.getInstance();
			beforeYesterday.set(c1.get(Calendar.YEAR), c1.get(Calendar.MONTH),
					c1.get(Calendar.DAY_OF_MONTH) - 2, 00, 00, 00);
			c1.setTime(d);
			// A time later today returns only its time part, for example 14:30. Yesterday or the
			// day before returns a label with a trailing space, and anything older keeps its first
			// ten characters, the yyyy-MM-dd part.
			if (c1.after(today)) {
				return date.split(" ")[1];
			} else if (c1.before(today) && c1.after(yesterday)) {
				return "昨天 ";
			} else if (c1.before(today) && c1.after(beforeYesterday)) {
				return "前天 ";
			} else {
				return date.substring(0, 10);
			}
		} else
			return "";

	}


	public static String getTimeAgo(long time) {

		long currentTime = System.currentTimeMillis() / 1000;

		// A future time returns a tab. For example, a difference of 150 seconds gives 2 with the
		// minutes suffix and 7200 gives 2 with the hours suffix, while a day or more falls back to
		// the full date and time.
		long different = currentTime - time;
		String result = "\t";

		if (different < 0) {
			return result;
		} else if (different < 60) {
			result = different + "秒前";
		} else if (different < 3600) {
			result = (different / 60) + "分钟前";
		} else if (different < 86400) {
			result = (int)((different / 60) / 60) + "小时前";
		} else{
			result = formatMillis(time * 1000, "yyyy-MM-dd HH:mm");
		}

		return result;
	}


	public static String getTimeAgoDate(long time) {

		long currentTime = System.currentTimeMillis() / 1000;

		long different = currentTime - time;
		String result = "\t";

		if (different < 0) {
			return result;
		} else if (different < 60) {
			result = different + "秒前";
		} else if (different < 3600) {
			result = (different / 60) + "分钟前";
		} else if (different < 86400) {
			result = (int)((different / 60) / 60) + "小时前";
		} else{
			// Uses the same thresholds as getTimeAgo, but a day or more shows only the date.
			result = formatMillis(time * 1000, "yyyy-MM-dd");
		}

		return result;
	}

	public static String getWeekdayName(String dateString){
		Date date=parseDate(dateString);

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
		return sdf.format(calendar.getTime());
	}

	public static String getChineseWeekday(String dateString){
		String weekday=getWeekdayName(dateString);
		if(("1").equals(weekday))
			weekday="星期日";
		else if(("2").equals(weekday))
			weekday="星期一";
		else if(("3").equals(weekday))
			weekday="星期二";
		else if(("4").equals(weekday))
			weekday="星期三";
		else if(("5").equals(weekday))
			weekday="星期四";
		else if(("6").equals(weekday))
			weekday="星期五";
		else if(("7").equals(weekday))
			weekday="星期六";
		return weekday;
	}

	public static Date parseDate(String dateString){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		ParsePosition pos = new ParsePosition(0);
		// The ParsePosition overload returns null instead of throwing when the text does not
		// parse.
		return formatter.parse(dateString, pos);
	}
}
