/*
 * Converts a time string to epoch milliseconds and compares it with the current local day, the
 * range from start of today up to start of tomorrow. parse returns -1 on failure, and every public
 * check turns that into false.
 */
package com.torvivex.client.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 时间判断；时间参数为毫秒时间戳字符串（10 位及以下按秒处理），
 * 也接受 "yyyy-MM-dd HH:mm:ss" / "yyyy-MM-dd"。无法解析时各方法返回 false。
 */
public class TimeUtil {

	private static final long DAY = 24L * 60 * 60 * 1000;

	private static long parse(String time) {
		if (time == null) {
			return -1;
		}
		time = time.trim();
		try {
			long t = Long.parseLong(time);
			// Ten digits or fewer are taken as seconds: "1700000000" becomes 1700000000000 ms,
			// while a 13-digit value is kept as it is.
			return time.length() <= 10 ? t * 1000 : t;
		} catch (NumberFormatException e) {
			// 不是时间戳，按日期格式解析
		}
		// The full pattern is tried first because the date-only pattern would also accept the
		// longer string and drop its time. A new formatter is made per attempt, so no
		// SimpleDateFormat is shared between threads.
		String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" };
		for (String p : patterns) {
			try {
				return new SimpleDateFormat(p, Locale.US).parse(time).getTime();
			} catch (Exception e) {
				// 尝试下一种格式
			}
		}
		return -1;
	}

	private static long todayStart() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * 是否是今天
	 */
	public static boolean isToday(String time) {
		long t = parse(time);
		long start = todayStart();
		return t >= 0 && t >= start && t < start + DAY;
	}

	/**
	 * 是否在今天结束之前（含今天），用于广告开始时间
	 */
	public static boolean isBeforeToday(String time) {
		long t = parse(time);
		return t >= 0 && t < todayStart() + DAY;
	}

	/**
	 * 是否在今天开始之后（含今天），用于广告结束时间
	 */
	public static boolean isAfterToday(String time) {
		long t = parse(time);
		return t >= 0 && t >= todayStart();
	}
}
