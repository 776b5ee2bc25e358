/*
 * Formats a duration given in milliseconds as Chinese text with at most two units, from years down
 * to seconds. All three methods first divide by 1000 and treat a year as 365 days and a month as
 * 30 days; they differ in how a zero unit after the first one is handled.
 */
package com.melrenia.android.util;

/**
 * 日期工具类
 */
public class TimeUtils {
	/**
	 * These constants count seconds, not milliseconds: 60, 3600, 86400, 2592000 and 31536000, all
	 * of which fit in an int.
	 */
	private static final int MINUTE_MILLIS = 60;
	private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
	private static final int DAY_MILLIS = 24 * HOUR_MILLIS;
	private static final int MONTH_MILLIS = 30 * DAY_MILLIS;
	private static final int YEAR_MILLIS = 365 * DAY_MILLIS;

	/**
	 * 年和月按照365天和30天计算。
	 * 
	 * @return 时长，最多显示两个单位
	 */
	public static String getTime(long millis) {
		StringBuilder sb = new StringBuilder();
		// Counts filled units; a zero unit after the first also counts as filled, so the two units
		// shown are always adjacent: 86461000 ms gives "1天", not "1天1分钟".
		int add = 0;
		// 年
		long year = millis / 1000 / YEAR_MILLIS;
		if (year > 0) {
			sb.append(year).append("年");
			add++;
		}
		// 月
		long month = (millis / 1000 % YEAR_MILLIS) / MONTH_MILLIS;
		if (month > 0) {
			sb.append(month).append("月");
			add++;
		} else if (add == 1) {// 已有一个，月0但不能跳过
			add++;
		}
		// 日
		if (add < 2) {
			long day = (millis / 1000 % YEAR_MILLIS % MONTH_MILLIS) / DAY_MILLIS;
			if (day > 0) {
				sb.append(day).append("天");
				add++;
			} else if (add == 1) {
				add++;
			}
		}
		// 时
		if (add < 2) {
			long hour = (millis / 1000 % DAY_MILLIS) / HOUR_MILLIS;
			if (hour > 0) {
				sb.append(hour).append("小时");
				add++;
			} else if (add == 1) {
				add++;
			}
		}
		// 分
		if (add < 2) {
			long minute = (millis / 1000 % HOUR_MILLIS) / MINUTE_MILLIS;
			if (minute > 0) {
				sb.append(minute).append("分钟");
				add++;
			} else if (add == 1) {
				add++;
			}
		}
		// 秒
		if (add < 2) {
			long second = millis / 1000 % MINUTE_MILLIS;
			if (second > 0) {
				sb.append(second).append("秒");
				add++;
			}
		}
		// Returns an empty string for durations under one second, including zero or negative
		// input.
		return sb.toString();
	}

	/**
	 * Skips zero units instead of stopping at them, so 86461000 ms gives "1天1分钟" and 1 year and 5
	 * days gives "1年5天".
	 */
	public static String getTimeStr(long millis) {
		StringBuilder sb = new StringBuilder();
		int add = 0;
		// 年
		long year = millis / 1000 / YEAR_MILLIS;
		if (year > 0) {
			sb.append(year).append("年");
			add++;
		}
		// 月
		long month = (millis / 1000 % YEAR_MILLIS) / MONTH_MILLIS;
		if (month > 0) {
			sb.append(month).append("月");
			add++;
		}
		// 日
		if (add < 2) {
			long day = (millis / 1000 % YEAR_MILLIS % MONTH_MILLIS) / DAY_MILLIS;
			if (day > 0) {
				sb.append(day).append("天");
				add++;
			}
		}
		// 时
		if (add < 2) {
			long hour = (millis / 1000 % DAY_MILLIS) / HOUR_MILLIS;
			if (hour > 0) {
				sb.append(hour).append("小时");
				add++;
			}
		}
		// 分
		if (add < 2) {
			long minute = (millis / 1000 % HOUR_MILLIS) / MINUTE_MILLIS;
			if (minute > 0) {
				sb.append(minute).append("分钟");
				add++;
			}
		}
		// 秒
		if (add < 2) {
			long second = millis / 1000 % MINUTE_MILLIS;
			if (second > 0) {
				sb.append(second).append("秒");
				add++;
			}
		}
		return sb.toString();
	}

	/**
	 * 年和月按照365天和30天计算。
	 * 
	 * @return 时长，最多显示两个单位
	 */
	public static String getTimeStr2(long millis) {
		StringBuilder sb = new StringBuilder();
		int add = 0;
		// 年
		long year = millis / 1000 / YEAR_MILLIS;
		if (year > 0) {
			sb.append(year).append("年");
			add++;
		}
		// 月
		long month = (millis / 1000 % YEAR_MILLIS) / MONTH_MILLIS;
		if (month > 0) {
			sb.append(month).append("月");
			if (++add == 2) {
				return sb.toString();
			}
		} else if (add == 1) {
			return sb.toString();
		}
		// 日
		long day = (millis / 1000 % YEAR_MILLIS % MONTH_MILLIS) / DAY_MILLIS;
		if (day > 0) {
			sb.append(day).append("天");
			if (++add == 2) {
				return sb.toString();
			}
		} else if (add == 1) {
			return sb.toString();
		}
		// 时
		long hour = (millis / 1000 % DAY_MILLIS) / HOUR_MILLIS;
		if (hour > 0) {
			sb.append(hour).append("时");
			if (++add == 2) {
				return sb.toString();
			}
		} else if (add == 1) {
			return sb.toString();
		}
		// 分
		long minute = (millis / 1000 % HOUR_MILLIS) / MINUTE_MILLIS;
		if (minute > 0) {
			sb.append(minute).append("分");
			if (++add == 2) {
				return sb.toString();
			}
		}else if (add == 1) {
			return sb.toString();
		}
		// 秒
		long second = millis / 1000 % MINUTE_MILLIS;
		if (second > 0) {
			sb.append(second).append("秒");
			if (++add == 2) {
				return sb.toString();
			}
		}else if (add == 1) {
			return sb.toString();
		}

		return sb.toString();
	}
}
