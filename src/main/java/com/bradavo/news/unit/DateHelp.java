/*
 * Formats the current time for display and for file names, and turns a server timestamp into a
 * short relative label.
 */
package com.bradavo.news.unit;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期帮助
 */
public class DateHelp {

	private static int COUNT = 0;

	/**
	 * 当前时间 yyyy-MM-dd HH:mm:ss
	 */
	public static String getDateString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/**
	 * 用作文件名的时间串，带计数避免重名
	 */
	public static synchronized String getDateString2() {
		// COUNT is shared by every call and guarded by the class lock of this synchronized method,
		// so two names made in the same millisecond still differ by their suffix.
		COUNT++;
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date()) + COUNT;
	}

	/**
	 * 服务器时间转成显示文字：刚刚、N分钟前、N小时前，否则显示日期；解析不了原样返回
	 */
	public static String compare_date(String time) {
		Date date;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time);
		} catch (ParseException e) {
			return time;
		}
		// The difference is in whole seconds. A future time gives a negative value and lands in
		// the "just now" branch. Example: 7,300 s ago gives 7300 / 3600 = 2 hours.
		long diff = (System.currentTimeMillis() - date.getTime()) / 1000;
		if (diff < 60) {
			return "刚刚";
		} else if (diff < 3600) {
			return (diff / 60) + "分钟前";
		} else if (diff < 86400) {
			return (diff / 3600) + "小时前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
	}
}
