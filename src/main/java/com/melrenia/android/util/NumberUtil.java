/*
 * Turns second and meter counts, plus fee, station and light counts, into Chinese display text. It
 * returns one of three shapes: a single string, a String array alternating number and unit, or a
 * list of styled SpanStringInfo or SpanTextString pieces. Time is split into minutes, hours and
 * days by integer division, and only the two largest neighbouring units are kept; the smaller one
 * is dropped when it is zero. Distances under 1000 print in 米, and larger ones print in 公里,
 * truncated to one decimal. The int overloads of getTimeAndDistance and getMoneyAndTraffic feed
 * the array builders into the styling loops, and nothing holds state.
 */
package com.melrenia.android.util;

import com.melrenia.android.bean.vo.SpanStringInfo;
import com.melrenia.android.bean.vo.SpanTextString;

import java.util.ArrayList;
import java.util.List;

public class NumberUtil {
	/**
	 * 获取时间
	 */
	public static String getTime(int interval) {
		// Example: 3725 seconds gives 62 minutes with remainder 5, then 1 hour, 2 minutes and 0
		// days, so the result is 1小时2分钟 and the 5 seconds are dropped. 90061 seconds reaches
		// 1天1小时. Under 60 seconds the raw value is printed, and because negatives divide toward
		// zero, -30 yields -30秒.
		String text = "";
		int minutes = interval / 60;
		int minores = interval % 60;
		if (minutes == 0) {
			text += interval + "秒";
		} else {
			int hours = minutes / 60;
			minutes = minutes % 60;
			if (hours == 0) {
				if (minores != 0) {
					text += minutes + "分钟" + minores + "秒";
				} else {
					text += minutes + "分钟";
				}
			} else {
				int days = hours / 24;
				hours = hours % 24;
				if (days == 0) {
					if (minutes != 0) {
						text += hours + "小时" + minutes + "分钟";
					} else {
						text += hours + "小时";
					}
				} else {
					if (hours == 0) {
						text += days + "天";
					} else {
						text += days + "天" + hours + "小时";
					}
				}
			}

		}
		return text;
	}

	/**
	 * Same breakdown as getTime, but the number and unit go into separate slots of a 4-element
	 * array. Unneeded slots stay null, so 120 gives 2, 分钟, null, null, and getTimeAndDistance
	 * skips the null slots.
	 */
	public static String[] getTime2(int interval) {
		String[] text = new String[4];
		int minutes = interval / 60;
		int minores = interval % 60;
		if (minutes == 0) {
			text[0] = interval + "";
			text[1] = "秒";
		} else {
			int hours = minutes / 60;
			minutes = minutes % 60;
			if (hours == 0) {
				if (minores != 0) {
					text[0] = minutes + "";
					text[1] = "分钟";
					text[2] = minores + "";
					text[3] = "秒";
				} else {
					text[0] = minutes + "";
					text[1] = "分钟";
				}
			} else {
				int days = hours / 24;
				hours = hours % 24;
				if (days == 0) {
					if (minutes != 0) {
						text[0] = hours + "";
						text[1] = "小时";
						text[2] = minutes + "";
						text[3] = "分钟";
					} else {
						text[0] = hours + "";
						text[1] = "小时";
					}
				} else {
					if (hours == 0) {
						text[0] = days + "";
						text[1] = "天";
					} else {
						text[0] = days + "";
						text[1] = "天";
						text[2] = hours + "";
						text[3] = "小时";
					}
				}
			}

		}
		return text;
	}

	/**
	 * Same breakdown as getTime, emitted as styled pieces. Each number gets bigSize, numberSize
	 * and type 2068, and each unit gets unitSize and type 4, so the list holds two or four pieces.
	 * The first object is reused for the leading number, and every later piece is a fresh
	 * instance, so no list entry is shared.
	 */
	public static List<SpanStringInfo> getTimeInfos(int timeSecond,
			int unitSize, int numberSize) {
		SpanStringInfo info = new SpanStringInfo();
		List<SpanStringInfo> infos = new ArrayList<SpanStringInfo>();
		int minutes = timeSecond / 60;
		int minores = timeSecond % 60;
		if (minutes == 0) {
			info.bigSize();
			info.setContent(timeSecond + "");
			info.setFontSize(numberSize);
			info.setType(2068);
			infos.add(info);
			info = new SpanStringInfo();
			info.setContent("秒");
			info.setFontSize(unitSize);
			info.setType(4);
			infos.add(info);
		} else {
			int hours = minutes / 60;
			minutes = minutes % 60;
			if (hours == 0) {
				info.bigSize();
				info.setContent(minutes + "");
				info.setType(2068);
				info.setFontSize(numberSize);
				infos.add(info);
				info = new SpanStringInfo();
				info.setContent("分钟");
				info.setFontSize(unitSize);
				info.setType(4);
				infos.add(info);
				if (minores != 0) {
					info = new SpanStringInfo();
					info.bigSize();
					info.setContent(minores + "");
					info.setType(2068);
					info.setFontSize(numberSize);
					infos.add(info);
					info = new SpanStringInfo();
					info.setType(4);
					info.setFontSize(unitSize);
					info.setContent("秒");
					infos.add(info);
				}
			} else {
				int days = hours / 24;
				hours = hours % 24;
				if (days == 0) {
					info.bigSize();
					info.setContent(hours + "");
					info.setType(2068);
					info.setFontSize(numberSize);
					infos.add(info);
					info = new SpanStringInfo();
					info.setContent("小时");
					info.setFontSize(unitSize);
					info.setType(4);
					infos.add(info);
					if (minutes != 0) {
						info = new SpanStringInfo();
						info.bigSize();
						info.setContent(minutes + "");
						info.setType(2068);
						info.setFontSize(numberSize);
						infos.add(info);
						info = new SpanStringInfo();
						info.setContent("分钟");
						info.setFontSize(unitSize);
						info.setType(4);
						infos.add(info);
					}
				} else {
					info.bigSize();
					info.setContent(days + "");
					info.setType(2068);
					info.setFontSize(numberSize);
					infos.add(info);
					info = new SpanStringInfo();
					info.setContent("天");
					info.setFontSize(unitSize);
					info.setType(4);
					infos.add(info);
					if (hours != 0) {
						info = new SpanStringInfo();
						info.bigSize();
						info.setContent(hours + "");
						info.setType(2068);
						info.setFontSize(numberSize);
						infos.add(info);
						info = new SpanStringInfo();
						info.setContent("小时");
						info.setFontSize(unitSize);
						info.setType(4);
						infos.add(info);
					}
				}
			}

		}
		return infos;
	}

	/**
	 * Below 1000 the meters print as is. Otherwise distance / 100 keeps tenths of a kilometre by
	 * truncation: 1999 gives 19 and prints 1.9公里, while 2050 gives 20, a whole number that takes
	 * the integer branch and prints 2公里 without .0.
	 */
	public static String getDistance(int distance) {
		String text = "";
		if (distance < 1000) {
			text = distance + "米";
		} else {
			int diss = distance / 100;
			if (diss % 10 == 0) {
				text += diss / 10 + "公里";
			} else {
				text += (diss / 10f) + "公里";
			}
		}
		return text;
	}

	/**
	 * Array form of getDistance, with the number in slot 0 and the unit in slot 1, using the same
	 * truncation to tenths.
	 */
	public static String[] getDistance2(int distance) {
		String[] text = new String[2];
		if (distance < 1000) {
			text[0] = distance + "";
			text[1] = "米";
		} else {
			int diss = distance / 100;
			if (diss % 10 == 0) {
				text[0] = (diss / 10) + "";
				text[1] = "公里";
			} else {
				text[0] = (diss / 10.0f) + "";
				text[1] = "公里";
			}
		}
		return text;
	}

	/**
	 * Styled form of getDistance with two pieces: the number in red with numberSize and type 2068,
	 * then the unit with unitSize and type 4.
	 */
	public static List<SpanStringInfo> getSpanDistance(int distance,
			int unitSize, int numberSize) {
		SpanStringInfo info = new SpanStringInfo();
		List<SpanStringInfo> infos = new ArrayList<SpanStringInfo>();
		if (distance < 1000) {
			info.redColor();
			info.setContent(distance + "");
			info.setType(2068);
			info.setFontSize(numberSize);
			infos.add(info);
			info = new SpanStringInfo();
			info.setContent("米");
			info.setFontSize(unitSize);
			info.setType(4);
			infos.add(info);
		} else {
			int diss = distance / 100;
			info.redColor();
			if (diss % 10 == 0) {
				info.setContent(diss / 10 + "");
				info.setType(2068);
				info.setFontSize(numberSize);
				infos.add(info);
			} else {
				info.setContent((diss / 10f) + "");
				info.setType(2068);
				info.setFontSize(numberSize);
				infos.add(info);
			}
			info = new SpanStringInfo();
			info.setContent("公里");
			info.setType(4);
			info.setFontSize(unitSize);
			infos.add(info);
		}
		return infos;
	}

	/**
	 * Builds three pieces in the order label, count, unit. All three share unitSize, and only the
	 * count gets type 2060 and the remind colour.
	 */
	public static List<SpanStringInfo> getTrafficLightsInfos(
			int trafficLightsNum, int remind, int unitSize) {
		SpanStringInfo info = new SpanStringInfo();
		List<SpanStringInfo> infos = new ArrayList<SpanStringInfo>();
		info.setContent("红绿灯");
		info.setType(4);
		info.setFontSize(unitSize);
		infos.add(info);
		info = new SpanStringInfo();
		info.setType(2060);
		info.setContent(trafficLightsNum + "");
		info.setFontSize(unitSize);
		info.setFontColor(remind);
		infos.add(info);
		info = new SpanStringInfo();
		info.setContent("个");
		info.setType(4);
		info.setFontSize(unitSize);
		infos.add(info);
		return infos;
	}

	/**
	 * Same three-piece layout as getTrafficLightsInfos; the two leading spaces in the label
	 * separate it from any text placed before it.
	 */
	public static List<SpanStringInfo> getStationInfos(int stationNum,
			int remind, int unitSize) {
		SpanStringInfo info = new SpanStringInfo();
		List<SpanStringInfo> infos = new ArrayList<SpanStringInfo>();
		info.setContent("  收费站");
		info.setType(4);
		info.setFontSize(unitSize);
		infos.add(info);
		info = new SpanStringInfo();
		info.setType(2060);
		info.setContent(stationNum + "");
		info.setFontSize(unitSize);
		info.setFontColor(remind);
		infos.add(info);
		info = new SpanStringInfo();
		info.setContent("个");
		info.setType(4);
		info.setFontSize(unitSize);
		infos.add(info);
		return infos;
	}

	/**
	 * Same layout again, for the fee amount in 元.
	 */
	public static List<SpanStringInfo> getMoneyInfos(int balance, int remind,
			int unitSize) {
		SpanStringInfo info = new SpanStringInfo();
		List<SpanStringInfo> infos = new ArrayList<SpanStringInfo>();
		info.setContent("  过路费");
		info.setType(4);
		info.setFontSize(unitSize);
		infos.add(info);
		info = new SpanStringInfo();
		info.setType(2060);
		info.setContent(balance + "");
		info.setFontSize(unitSize);
		info.setFontColor(remind);
		infos.add(info);
		info = new SpanStringInfo();
		info.setContent("元");
		info.setType(4);
		info.setFontSize(unitSize);
		infos.add(info);
		return infos;
	}

	/**
	 * 数字与单位交替排列，偶数位为数字，奇数位为单位
	 * 
	 * @param timeStrings
	 *            时间文字
	 * @param distanceStrings
	 *            距离文字
	 */
	public static List<SpanTextString> getTimeAndDistance(
			String[] timeStrings, String[] distanceStrings) {
		// Parity comes from the array index, not the output position, so skipped null or empty
		// slots do not shift the styling. Even slots, which hold the numbers from getTime2 and
		// getDistance2, get size 30 in red or dark green; odd slots, which hold the units, get
		// black 24. A two-space piece always separates the two groups, and a null array throws
		// NullPointerException when its length is read.
		int i = 0;
		int length = 0;
		List<SpanTextString> sss = new ArrayList<SpanTextString>();
		length = timeStrings.length;
		for (i = 0; i < length; i++) {
			String s = timeStrings[i];
			if (s == null || s.isEmpty()) {
				continue;
			}
			SpanTextString ss = new SpanTextString(s);
			if ((i & 1) == 0) {
				ss.fontColor(0xffff0000);
				ss.fontSize(30);
			} else {
				ss.fontColor(0xff000000);
				ss.fontSize(24);
			}
			sss.add(ss);
		}
		sss.add(new SpanTextString("  "));
		length = distanceStrings.length;
		for (i = 0; i < length; i++) {
			String s = distanceStrings[i];
			if (s == null || s.isEmpty()) {
				continue;
			}
			SpanTextString ss = new SpanTextString(s);
			if ((i & 1) == 0) {
				ss.fontColor(0xff0c4003);
				ss.fontSize(30);
			} else {
				ss.fontColor(0xff000000);
				ss.fontSize(24);
			}
			sss.add(ss);
		}
		return sss;
	}

	public static List<SpanTextString> getTimeAndDistance(int second,
			int distanceMeter) {
		// Example: 3725 seconds and 1500 meters give 1, 小时, 2, 分钟, the spacer, 1.5, 公里.
		return getTimeAndDistance(getTime2(second), getDistance2(distanceMeter));
	}

	public static List<SpanTextString> getMoneyAndTraffic(
			String[] moneyStrings, String[] trafficStrings) {
		// Same loop shape as getTimeAndDistance, but even slots are plain grey and odd slots bold
		// orange. getMoney and getTraffics build arrays of label, number, unit, so only the number
		// at index 1 is highlighted.
		int i = 0;
		int length = 0;
		List<SpanTextString> sss = new ArrayList<SpanTextString>();
		length = moneyStrings.length;
		for (i = 0; i < length; i++) {
			String s = moneyStrings[i];
			if (s == null || s.isEmpty()) {
				continue;
			}
			SpanTextString ss = new SpanTextString(s);
			if ((i & 1) == 0) {
				ss.fontColor(0xff525550);
				ss.fontSize(24);
			} else {
				ss.isBold(true);
				ss.fontColor(0xffe7841b);
				ss.fontSize(24);
			}
			sss.add(ss);
		}
		sss.add(new SpanTextString("  "));
		length = trafficStrings.length;
		for (i = 0; i < length; i++) {
			String s = trafficStrings[i];
			if (s == null || s.isEmpty()) {
				continue;
			}
			SpanTextString ss = new SpanTextString(s);
			if ((i & 1) == 0) {
				ss.fontColor(0xff525550);
				ss.fontSize(24);
			} else {
				ss.isBold(true);
				ss.fontColor(0xffe7841b);
				ss.fontSize(24);
			}
			sss.add(ss);
		}
		return sss;
	}

	public static List<SpanTextString> getMoneyAndTraffic(int money, int traffic) {
		return getMoneyAndTraffic(getMoney(money), getTraffics(traffic));
	}

	private static String[] getMoney(int money) {
		return new String[] { "过路费", money + "", "元" };
	}

	private static String[] getTraffics(int traffics) {
		return new String[] { "红绿灯", traffics + "", "个" };
	}

}
