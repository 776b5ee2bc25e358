package com.melrenia.android.core;

/**
 * 字节与文本互转（十六进制），结果可直接放在URL参数中
 */
public class TextCodec {

	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	/**
	 * {0x0f, (byte) 0xa0} gives "0fa0".
	 */
	public static String toText(byte[] bytes) {
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			chars[i * 2] = DIGITS[(bytes[i] >> 4) & 0x0f];
			chars[i * 2 + 1] = DIGITS[bytes[i] & 0x0f];
		}
		return new String(chars);
	}

	/**
	 * The reverse of toText; either case of hex digit is read.
	 *
	 * @throws IllegalArgumentException for an odd length or a character that is no hex digit
	 */
	public static byte[] toBytes(String text) {
		if (text.length() % 2 != 0) {
			throw new IllegalArgumentException("odd length: " + text.length());
		}
		byte[] bytes = new byte[text.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int high = Character.digit(text.charAt(i * 2), 16);
			int low = Character.digit(text.charAt(i * 2 + 1), 16);
			if (high < 0 || low < 0) {
				throw new IllegalArgumentException("not hex: " + text);
			}
			bytes[i] = (byte) ((high << 4) | low);
		}
		return bytes;
	}
}
