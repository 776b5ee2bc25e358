package com.melrenia.android.util;

import com.melrenia.android.core.TextCodec;
import com.melrenia.android.jni.EDecrypt;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES加解密，与C#服务端（DESCryptoServiceProvider）兼容
 * <p>
 * The format shared with the server and with the local files user.bin and version.bin:
 * DES/CBC/PKCS5Padding (PKCS7 in C#) over the UTF-8 text, with the 8-byte key also used as the
 * IV, written as upper-case hex. The key is EDecrypt's.
 */
public class DesCSharp {

	private static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";

	/**
	 * 用默认密钥加密
	 */
	public static String encrypt(String data) {
		return encrypt(data, EDecrypt.getInstance().key());
	}

	/**
	 * 加密
	 *
	 * @return the cipher text as upper-case hex
	 */
	public static String encrypt(String data, String key) {
		try {
			Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, key);
			return TextCodec.toText(cipher.doFinal(data.getBytes("UTF-8"))).toUpperCase();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 解密
	 *
	 * @param data hex text written by encrypt
	 * @throws Exception when the text is not hex or was not encrypted with this key
	 */
	public static String decrypt(String data, String key) throws Exception {
		Cipher cipher = getCipher(Cipher.DECRYPT_MODE, key);
		return new String(cipher.doFinal(TextCodec.toBytes(data)), "UTF-8");
	}

	/**
	 * 请求签名
	 * <p>
	 * The parameters sorted by name and joined as name=value&amp;name=value (a null value as
	 * ""), encrypted with the default key. The server recomputes it over every parameter but
	 * sign.
	 */
	public static String getVerify(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(entry.getKey()).append("=");
			if (entry.getValue() != null) {
				sb.append(entry.getValue());
			}
		}
		return encrypt(sb.toString());
	}

	private static Cipher getCipher(int mode, String key) throws GeneralSecurityException,
			UnsupportedEncodingException {
		byte[] keyBytes = key.getBytes("UTF-8");
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, factory.generateSecret(new DESKeySpec(keyBytes)),
				new IvParameterSpec(keyBytes, 0, 8));
		return cipher;
	}
}
