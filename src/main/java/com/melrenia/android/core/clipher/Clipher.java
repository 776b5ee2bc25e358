/*
 * Turns text into an encoded string and back using a numeric key. encrypt takes the UTF-8 bytes,
 * runs KeyedByteCipher.encode with the key and renders the result with TextCodec.toText. decrypt
 * applies TextCodec.toBytes, makes the same encode call with the key, and then builds a String.
 */
package com.melrenia.android.core.clipher;

import com.melrenia.android.core.TextCodec;
import com.melrenia.android.core.KeyedByteCipher;

import java.io.UnsupportedEncodingException;

public class Clipher {

	public static String decrypt(String input, long key) {
		byte[] bs = TextCodec.toBytes(input);
		bs = KeyedByteCipher.encode(bs, key);
		String str = new String(bs);
		return str;
	}

	public static String encrypt(String input, long key)
			throws UnsupportedEncodingException {
		byte[] bs = input.getBytes("utf-8");
		bs = KeyedByteCipher.encode(bs, key);
		String result = TextCodec.toText(bs);
		return result;
	}

	/**
	 * Round-trips a sample URL with a fixed key and prints both the encoded and the decoded
	 * result.
	 */
	public static void main(String args[]) throws UnsupportedEncodingException {

		String s = Clipher
				.encrypt(
						"http://203.0.113.10:81/CurrentWeatherInfo?longitude=120.120&latitude=30.278",
						635513891494585675L);

		System.out.println("加密:" + s);

		System.out.println();

		String m = Clipher.decrypt(s, 635513891494585675L);
		System.out.println("解密：" + m);

	}

}
