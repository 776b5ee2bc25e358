/*
 * Static string helpers for HTML-style escaping, tag stripping, length limits, number and color
 * checks, and formatting distances and durations with Chinese unit labels. Most methods stand
 * alone. controlLength escapes first and measures the escaped text, isNumber and isHexColor are
 * guarded by isNullOrEmpty, and the one-argument getFormatDouble delegates with pattern "0.00".
 * The only shared state is counter, which getCount advances while holding the class lock. Null
 * input is handled unevenly: some methods return "", some return null, others throw.
 */
package com.melrenia.android.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *	 功能：字符串 操作类
 * 
 */
public class StringUtils {
	
	/**
	 * Read and written only inside getCount under the class lock.
	 */
	private static int counter = 0;


	/* 将字符转为中文 */
	public static String toChinese(String strvalue) {
		try {
			if (strvalue == null || strvalue.length() == 0) {
				return "";
			} else {
				// Takes the ISO-8859-1 bytes (one byte per char up to U+00FF) and decodes them as
				// GBK, so GBK text that was wrongly decoded as Latin-1 is restored; if the charset
				// is unsupported the input comes back unchanged.
				strvalue = new String(strvalue.getBytes("ISO8859_1"), "GBK");
				return strvalue;
			}
		} catch (UnsupportedEncodingException e) {
			return strvalue;
		}
	}
		
	public static boolean isBlank(String str) {
		// trim() removes chars up to U+0020, so whitespace-only strings count as blank;
		// isNullOrEmpty gives the same result.
		return str == null || "".equals(str.trim());
	}
	
	public static boolean isNullOrEmpty(String str) {
		return (str == null || str.trim().equals(""));
	}
	
	public static String convertNull(String input) {
		return input == null ? "" : input;
	}
	
	/**
	 * 方法说明：转义后按长度截取，超出长度时在截去部分后面加上"..."
	 * @param source
	 * @param length
	 * @return
	 */
	public static String controlLength(String source, int length) {
		// Width counts ASCII letters and digits as 1 and every other char as 2. It is measured on
		// the escaped text, so entities count too: "&nbsp;" is 8.
		String ret = "";
		int len1 = 0;
		int sum = 0;

		if (source == null)
			return "";

		ret = escape(source);
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < ret.length();) {
			char c = ret.charAt(i++);
			if (((c <= 'z') && (c >= 'a')) || (((c <= 'Z') && (c >= 'A')))
					|| ((c <= '9') && (c >= '0')))
				len1 += 1;
			else {
				len1 += 2;
			}

		}
		// Copies chars until the running width reaches length - 4, leaving room for "..."; a
		// width-2 char can push the sum past that mark. For length 10 and "abcdefghijk" (width
		// 11), six letters are copied and "abcdef..." is returned.
		for (int i = 0; (sum < length - 4) && (i < ret.length());) {
			char c = ret.charAt(i++);
			buf.append(c);
			if ((c <= 'z' && c >= 'a') || (c <= 'Z' && c >= 'A')
					|| (c <= '9' && c >= '0'))
				sum += 1;
			else {
				sum += 2;

			}
		}
		// If the whole escaped width fits, the escaped text is returned without truncation.
		if (len1 <= length)
			return ret;
		else {
			return buf.append("...").toString();
		}
	}
	
	/**
	 * 对一些控制字符进行转码
	 * @param src
	 * @return
	 */
	public static String escape(String src) {
		if (src == null) {
			return "";
		}

		int k = 0;
		// Works on bytes: k counts bytes since the last special char and offset marks where that
		// run began, so each plain run is copied in one piece before the replacement is appended.
		// Bytes at or above 0x80 are negative, and casting them to char gives values above every
		// case label, so they always stay inside runs.
		byte[] srcByte = src.getBytes();
		int len = srcByte.length;
		StringBuffer s = new StringBuffer(len * 2);
		int ch = 0;
		int offset = 0;

		for (int i = 0; i < len; i++) {
			ch = srcByte[i];
			// Example: "a<b c$" becomes "a&lt;b&nbsp;c$$".
			switch ((char) ch) {
			case '<':
				s.append(new String(srcByte, offset, k));
				s.append("&lt;");
				k = 0;
				offset = i + 1;
				continue;
			case '>':
				s.append(new String(srcByte, offset, k));
				s.append("&gt;");
				k = 0;
				offset = i + 1;
				continue;
			case '&':
				s.append(new String(srcByte, offset, k));
				s.append("&amp;");
				k = 0;
				offset = i + 1;
				continue;
			case '"':
				s.append(new String(srcByte, offset, k));
				s.append("&quot;");
				k = 0;
				offset = i + 1;
				continue;
			case ' ':
				s.append(new String(srcByte, offset, k));
				k = 0;
				offset = i + 1;
				s.append("&nbsp;");
				continue;
			case '\n':
				s.append(new String(srcByte, offset, k));
				k = 0;
				offset = i + 1;
				s.append("<br>");
				continue;
			case '$':
				s.append(new String(srcByte, offset, k));
				k = 0;
				offset = i + 1;
				s.append("$$");
				continue;
			}
			k+=1;
		}
		// Flushes the plain run after the last special char.
		if (k > 0) {
			s.append(new String(srcByte, offset, k));
		}
		return s.toString();
	}
	
	/**
	 * Same as escape, except that spaces are left as they are.
	 */
	public static String escape2(String src) {
		if (src == null) {
			return "";
		}

		int k = 0;
		byte[] srcByte = src.getBytes();
		int len = srcByte.length;
		StringBuffer s = new StringBuffer(len * 2);
		int ch = 0;
		int offset = 0;

		for (int i = 0; i < len; i++) {
			ch = srcByte[i];
			switch ((char) ch) {
			case '<':
				s.append(new String(srcByte, offset, k));
				s.append("&lt;");
				k = 0;
				offset = i + 1;
				continue;
			case '>':
				s.append(new String(srcByte, offset, k));
				s.append("&gt;");
				k = 0;
				offset = i + 1;
				continue;
			case '&':
				s.append(new String(srcByte, offset, k));
				s.append("&amp;");
				k = 0;
				offset = i + 1;
				continue;
			case '"':
				s.append(new String(srcByte, offset, k));
				s.append("&quot;");
				k = 0;
				offset = i + 1;
				continue;
			case '\n':
				s.append(new String(srcByte, offset, k));
				k = 0;
				offset = i + 1;
				s.append("<br>");
				continue;
			case '$':
				s.append(new String(srcByte, offset, k));
				k = 0;
				offset = i + 1;
				s.append("$$");
				continue;
			}
			k+=1;
		}
		if (k > 0) {
			s.append(new String(srcByte, offset, k));
		}
		return s.toString();
	}
	
	public static String textConvertToHtmlText(String source) {
		if (source != null) {
			// Only "\r\n" pairs become <br>, so a lone "\n" is kept.
			return source.replaceAll("\r\n", "<br>").replaceAll(" ", "&nbsp;");
		}
		return null;
	}

	public static boolean isNumberString(String src) {
		return isNumberString(src, "0123456789");
	}

	/**
	 * Each char of src must occur in examples, so "12a" fails with the default digits; null or
	 * empty src is false.
	 */
	public static boolean isNumberString(String src, String examples) {
		if (src == null || src.length() == 0) {
			return false;
		}

		for (int i = 0; i < src.length(); i++) {
			String ch = src.substring(i, i + 1);
			if (examples.indexOf(ch, 0) == -1) {
				return false;
			}
		}

		return true;
	}
	

	public static String createSummary(String content) {
		if (content != null) {
			// The non-greedy pattern removes each tag separately, and because "." does not match a
			// line break, a tag split across lines is kept.
			String summary = content.replaceAll("<.*?>", "");
			if (summary.length() > 120) {
				summary = summary.substring(0, 120);
			}
			return summary;
		}
		return null;
	}

	/**
	 * Doubles every backslash, so a\b becomes a\\b.
	 */
	public static final String appendStr(String src) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < src.length(); i++) {
			char c = src.charAt(i);
			if (c == '\\') {
				sb.append("\\\\");
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String readerToString(Reader reader) throws IOException {
		StringBuffer sb = new StringBuffer();
		char[] buff = new char[8192];
		int num = 0;
		// Reads in chunks of 8192 chars until read returns -1 or 0.
		while ((num = reader.read(buff)) > 0) {
			sb.append(buff, 0, num);
		}
		return sb.toString();
	}

	public static String inputStreamToString(InputStream is) throws IOException {
		return readerToString(new InputStreamReader(is));
	}
	
	public static String getLmtStr(String str, int length) {
		if (str != null && str.length() > length) {
			return str.substring(0, length);
		}
		return str;
	}

	public static String getLmtString(String str, int length) {
		if (str != null && str.length() > length) {
			// The "..." is added after the cut, so the result can be length + 3 chars long.
			return str.substring(0, length) + "...";
		}
		return str;
	}

	public static String getCleanString(String str) {
		// The order matters: &nbsp;, <br> and <p> are converted before the last replaceAll strips
		// all remaining tags, which would otherwise delete them. "<br/>" does not match the br
		// pattern and is stripped without a newline.
		return str.replaceAll("&[nN][bB][sS][pP];", " ").replaceAll(
				"<[bB][rR]\\s*>", "\r\n").replaceAll("<[pP]\\s*>", "\r\n\r\n")
				.replaceAll("<.+?>", "");
	}

	public static String getLmtStrx(String str, int length) {
		if (str != null && str.length() > length) {
			// Keeps half of length from each end: "abcdefghij" with 6 gives "abc..hij", and with 5
			// (half 2) gives "ab..ij".
			int half = length / 2;
			return str.substring(0, half) + ".."
					+ str.substring(str.length() - half);
		}
		return str;
	}
		
	public String getZeroStr(String str, int length) {
		int len = str.length();
		// Left-pads with zeros up to length, so "7" with 3 gives "007"; longer strings are
		// unchanged.
		for (int i = 0; i < length - len; i++) {
			str = "0" + str;
		}
		return str;
	}

	/**
	 * Adds one to the number in the last four chars, or in the whole string when the trimmed
	 * string has four chars or fewer, and re-pads it with zeros to the old width. For example
	 * "A0010009" becomes "A0010010". "A0019999" becomes "A00110000" because the width grows. A
	 * non-digit numeric part makes Long.parseLong throw NumberFormatException.
	 */
	public static String createRank(String rank) {
		String rankAdd = "";
		int i = 0;
		if (rank.trim().length() > 4) {
			String rankSub = rank.substring(0, rank.length() - 4);
			rankAdd = rank.substring(rankSub.length());
			long add = Long.parseLong(rankAdd);
			add++;
			int addLength = rankAdd.length();
			rankAdd = (new Long(add)).toString();
			int len = addLength - rankAdd.length();
			for (i = 0; i < len; i++) {
				rankAdd = "0" + rankAdd;
			}
			rankAdd = rankSub + rankAdd;
		} else {
			rankAdd = rank;
			long add = Long.parseLong(rankAdd);
			add++;

			int addLength = rankAdd.length();
			rankAdd = (new Long(add)).toString();
			int len2 = addLength - rankAdd.length();

			for (i = 0; i < len2; i++) {
				rankAdd = "0" + rankAdd;
			}
		}
		return rankAdd;

	}

	public static String getArrayAsString(String[] arrays) {
		String str = "";
		if (arrays != null) {
			for (int i = 0; i < arrays.length; i++) {
				str += arrays[i] + ";";
			}
		}
		// Drops the trailing separator, so {"a","b"} gives "a;b" and a null or empty array gives
		// "".
		if (str.endsWith(";")) {
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}
	
	
	public static String filterScriptHtml(String content) {
		if (content == null)
			return "";
		content = content.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
		return content;
	}

	public static String getFormatDouble(double value, String pattern) {
		// "0.00" turns 3.14159 into "3.14" and 2 into "2.00".
		DecimalFormat d = new DecimalFormat(pattern);
		return d.format(value);
	}

	public static String getFormatDouble(double value) {
		return getFormatDouble(value, "0.00");
	}
	
	
	public static boolean isContain(String[] datas, String v) {
		if (datas != null) {
			for (int i = 0; i < datas.length; i++) {
				// Matching ignores case; a null v throws once datas has an element.
				if (v.equalsIgnoreCase(datas[i]))
					return true;
			}
		}
		return false;
	}


	protected static int getCount() {
		synchronized (StringUtils.class) {
			if (counter<0) counter=0;
			counter++;
			// Returns 1 through 98, then 0, then starts again at 1.
			if (counter ==99){
				counter=0;
			}
			return counter;
		}
	}

	public static boolean isNumber(String num){
		if(isNullOrEmpty(num)){
			return false;
		}		
		
        // An optional minus sign, digits, and an optional fraction that must contain digits, so
        // "1.", ".5", "+1" and " 5" are rejected.
        Pattern pattern = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");
		Matcher matcher =pattern.matcher(num);
		return matcher.matches();
	}
	
	public static String getDistance(int d){
		// Above 1000 m the value is kilometres with one truncated decimal, e.g. 1550 gives
		// "1.5公里"; exactly 1000 gives "1000米".
		if(d>1000){
			return (d/1000) + "."+((d%1000)/100) + "公里";
		}else{
			return d+"米";
		}
	}
	
	public static String getDistance2(int d){
		// Uses 1852 m per nautical mile, and the tenths are truncated: 2800 m gives 1 plus
		// 948*10/1852 = 5, so "1.5海里".
		if(d>=1852){
			return (d/1852) + "."+((d%1852)*10/1852) + "海里";
		}else{
			// Distances below one nautical mile are counted in thousandths of a mile. 100 m gives
			// 54, shown as "0.05海里", and 1000 m gives 539, shown as "0.539海里".
			int distanceInHuaLi=d*1000/1852;
			// Distances of 18 m or less give fewer than 10 thousandths and are shown as "0.0海里".
			if(distanceInHuaLi<10){
				return "0.0"+"海里";
			}else if(distanceInHuaLi<100){
				return "0.0"+ distanceInHuaLi/10 +"海里";
			}else{
				return "0." + distanceInHuaLi+"海里";
			}
		}
	}
	
	public static String getTime(long time) {
		StringBuffer result = new StringBuffer();

		int level = 0;
		// Takes milliseconds, and units that come to zero are skipped, so 0 gives "". Minutes and
		// seconds are added only while fewer than two units have been written. For example
		// 90061000 ms gives "1天1小时", 86700000 gives "1天5分钟", and 61000 gives "1分钟1秒".
		int temp = (int) (time / (1000 * 60 * 60 * 24));
		if (temp > 0) {
			level += 1;
			result.append(temp).append("天");
		}

		temp = (int) (time % (1000 * 60 * 60 * 24) / (1000 * 60 * 60));
		if (temp > 0) {
			level += 1;
			result.append(temp).append("小时");
		}
		if (level < 2) {
			temp = (int) (time % (1000 * 60 * 60) / (1000 * 60));
			if (temp > 0) {
				level += 1;
				result.append(temp).append("分钟");
			}
		}
		if (level < 2) {
			temp = (int) (time % (1000 * 60) / 1000);
			if (temp > 0) {
				result.append(temp).append("秒");
			}
		}

		return result.toString();
	}
	

	public static String getTime2(long time) {
		StringBuffer result = new StringBuffer();
		boolean day=false;
		boolean hour=false;

		int temp = (int) (time / (1000 * 60 * 60 * 24));
		if (temp > 0) {
			day=true;
			result.append(temp).append("天");
		}

		temp = (int) (time % (1000 * 60 * 60 * 24) / (1000 * 60 * 60));
		if (temp > 0) {
			hour=true;
			result.append(temp).append("小时");
		}
		// Minutes appear only without days, and seconds only without days or hours, so 3661000 ms
		// gives "1小时1分".
		if (!day) {
			temp = (int) (time % (1000 * 60 * 60) / (1000 * 60));
			if (temp > 0) {
				result.append(temp).append("分");
			}
		}
		if (!day&&!hour) {
			temp = (int) (time % (1000 * 60) / 1000);
			if (temp > 0) {
				result.append(temp).append("秒");
			}
		}

		return result.toString();
	}
	
	public static boolean isHexColor(String str){
		boolean ret=false;
		if(!StringUtils.isNullOrEmpty(str)){
			int len=str.length();
			// Accepts "#" followed by 6 or 8 hex digits in either case, so "#FF00aa" is valid and
			// "#FFF" is not.
			if((len==7||len==9)&&str.startsWith("#")){
				for(int i=1;i<len;i++){
					char tc=str.charAt(i);
					if(tc<'0'||(tc>'9'&&tc<'A')||(tc>'F'&&tc<'a')||tc>'f'){
						return ret;
					}
				}
				ret=true;
			}
		}
		return ret;
	}
	
}
