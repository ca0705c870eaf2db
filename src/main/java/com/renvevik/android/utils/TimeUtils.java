/*
 * Formats millisecond timestamps given as decimal strings, either as an absolute date-time or as a
 * coarse relative label. The unit helpers divide step by step and truncate at each level.
 */
package com.renvevik.android.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
	
	private static final long ONE_MINUTE = 60 * 1000L;
	private static final long ONE_HOUR = 60 * ONE_MINUTE;
	private static final long ONE_DAY = 24 * ONE_HOUR;
	private static final long ONE_WEEK = 7 * ONE_DAY;
	private static final String ONE_SECOND_AGO = "秒前";
	private static final String ONE_MINUTE_AGO = "分钟前";
	private static final String ONE_HOUR_AGO = "小时前";
	private static final String ONE_DAY_AGO = "天前";
	private static final String ONE_MONTH_AGO = "月前";
	private static final String ONE_YEAR_AGO = "年前";
	
	public static String getDate(String date) {

		// Non-numeric input throws NumberFormatException, here and in getFormatDate.
		long longDate = Long.parseLong(date);
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(longDate);
		String time = sdf.format(calendar.getTime());
		return time;
	}
	
	public static String getFormatDate(String timestamp) {
		long timestampLong = Long.parseLong(timestamp);
		long curTime = new Date().getTime();
		// A future timestamp gives a negative gap, which lands in the first branch and shows 1
		// second because of the clamp.
		long time = curTime - timestampLong;
		if (time < ONE_MINUTE) {
			long secondsAgo = toSeconds(time);
			return ((secondsAgo <= 0 ? 1 : secondsAgo) + ONE_SECOND_AGO);
		} else if (time < 45 * ONE_MINUTE) {
			long minutesAgo = toMinutes(time);
			return ((minutesAgo <= 0 ? 1 : minutesAgo) + ONE_MINUTE_AGO);
		} else if (time < ONE_DAY) {
			long hoursAgo = toHours(time);
			return ((hoursAgo <= 0 ? 1 : hoursAgo) + ONE_HOUR_AGO);
		} else if (time < ONE_DAY * 2){
			return "昨天";
		} else if (time < ONE_DAY * 30) {
			long daysAgo = toDays(time);
			return ((daysAgo <= 0 ? 1 : daysAgo) + ONE_DAY_AGO);
		} else if (time < ONE_DAY * 336){
			long monthAgo = toMonths(time);
			return ((monthAgo <= 0 ? 1 : monthAgo) + ONE_MONTH_AGO);
		} else {
			long yearAgo = toYears(time);
			// Prints the year count to standard output.
			System.out.println(yearAgo);
			return ((yearAgo <= 0 ? 1 : yearAgo) + ONE_YEAR_AGO);
		}

	}
	
	// 秒 
	private static long toSeconds(long date) {
		return date/ 1000L;
	}
	// 分钟
	private static long toMinutes(long date) {
		return toSeconds(date) / 60L;
	}
	// 小时
	private static long toHours(long date) {
		return toMinutes(date) / 60L;
	}
	// 天
	private static long toDays(long date) {
		return toHours(date) / 24L;
	}
	// 月
	private static long toMonths(long date) {
		return toDays(date) / 30L;
	}
	//年
	private static long toYears(long date) {
		System.out.println(toMonths(date));
		return toMonths(date) / 12L;

	}
}
