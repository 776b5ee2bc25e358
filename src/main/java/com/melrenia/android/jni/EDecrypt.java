/*
 * Replacement for the native key holder: the library that held this key can't be had, so the key
 * is given here in Java, in plain sight. It is the fixed 8-byte DES key of the app's file format
 * (user.bin, version.bin) and of the tokens and signatures sent to the server (util/DesCSharp);
 * the replacement server in stubs/ uses the same KEY.
 */
package com.melrenia.android.jni;

public class EDecrypt {

	/** The DES key: 8 ASCII bytes. */
	public static final String KEY = "SafeNav8";

	private static EDecrypt instance;

	private EDecrypt() {
	}

	public static synchronized EDecrypt getInstance() {
		if (instance == null) {
			instance = new EDecrypt();
		}
		return instance;
	}

	public String key() {
		return KEY;
	}
}
