package com.melrenia.android.core;

/**
 * 以长整型为密钥的字节流加密
 * <p>
 * Each byte is XORed with the next byte of a key stream (xorshift64 seeded with the key), so
 * encoding twice with the same key gives the input back: Clipher uses this one call both to
 * encrypt and to decrypt.
 */
public class KeyedByteCipher {

	public static byte[] encode(byte[] data, long key) {
		byte[] out = new byte[data.length];
		// xorshift never leaves 0, so a zero key is replaced by a fixed odd seed.
		long state = key == 0 ? 0x9E3779B97F4A7C15L : key;
		for (int i = 0; i < data.length; i++) {
			state ^= state << 13;
			state ^= state >>> 7;
			state ^= state << 17;
			out[i] = (byte) (data[i] ^ (state >>> 56));
		}
		return out;
	}
}
