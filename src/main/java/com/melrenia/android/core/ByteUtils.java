/*
 * Converts between Java primitives and raw bytes in both byte orders. Readers take an array and a
 * start offset and build the value from single bytes masked with 0xff, so that the sign of Java's
 * signed byte cannot spread into higher bits. Writers split a value into a new big-endian array.
 * reverseLongBytes and swapLongEndian pass a value through longToBytes and then readLongBE to flip
 * its byte order. Every method is static and keeps no state, and an offset too close to the
 * array's end raises an exception from the array access.
 */
package com.melrenia.android.core;

import java.nio.ByteBuffer;

public class ByteUtils {

	/**
	 * 从字节数组中取浮点数
	 * 
	 * @param bytes
	 *            字节数组
	 * @param offset
	 *            偏移量
	 */
	public static float readFloat(byte bytes[], long offset) {
		// The wrap covers exactly four bytes starting at offset, and a ByteBuffer reads big-endian
		// by default, so the float is taken in big-endian order; the long offset is narrowed to
		// int first.
		ByteBuffer buf = ByteBuffer.wrap(bytes, (int) offset, Float.SIZE / 8);
		return buf.getFloat();
	}

	/**
	 * 从字节数组中读取小端字节序的短整型
	 */
	public static short readShortLE(byte[] in, int offset) {
		// The low byte comes first in little-endian order: {0x34, 0x12} gives 0x1234.
		int i = (in[offset] & 0xff);
		int j = (in[offset + 1] & 0xff);
		j = j << 8;
		j = j & 0xff00;
		int k = (i | j) & 0xffff;
		return (short) k;
	}

	/**
	 * The most significant byte comes first: 0x01020304 becomes {1, 2, 3, 4}, and each byte cast
	 * keeps only the low eight bits of its shift.
	 */
	public static byte[] intToBytes(int myInt) {
		byte[] writeBuffer = new byte[4];
		writeBuffer[0] = (byte) (myInt >> 24);
		writeBuffer[1] = (byte) (myInt >> 16);
		writeBuffer[2] = (byte) (myInt >> 8);
		writeBuffer[3] = (byte) myInt;

		return writeBuffer;
	}

	public static byte[] longToBytes(long L) {
		byte[] writeBuffer = new byte[8];
		writeBuffer[0] = (byte) (L >> 56);
		writeBuffer[1] = (byte) (L >> 48);
		writeBuffer[2] = (byte) (L >> 40);
		writeBuffer[3] = (byte) (L >> 32);
		writeBuffer[4] = (byte) (L >> 24);
		writeBuffer[5] = (byte) (L >> 16);
		writeBuffer[6] = (byte) (L >> 8);
		writeBuffer[7] = (byte) (L);

		return writeBuffer;

	}

	/**
	 * Each byte is widened to its unsigned value, so 0xFF becomes 255 rather than -1, and the
	 * output has the same length as the input.
	 */
	public static short[] toShortArray(byte[] bytes) {
		short[] temp = new short[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			temp[i] = (short) (bytes[i] & 0xFF);
		}
		return temp;
	}

	/**
	 * 从字节数组中读取无符号短整型
	 * 
	 * @param bytes
	 *            待读取的字节数组
	 * @param offset
	 *            偏移量，第一个字节的偏移量为0
	 * @return 无符号短整数
	 */
	public static int readUnsignedShortBE(byte[] bytes, int offset) {

		// {0xFF, 0xFE} gives 65534, which is returned as an int so that values above 32767 stay
		// positive.
		int i = (bytes[offset] & 0xff);
		i = i << 8;
		i = i & 0xff00;

		int j = (bytes[offset + 1] & 0xff);

		i = (i | j) & 0xffff;
		return i;
	}

	/**
	 * 用来反转长整型数，用于大端字节序和小端字节序的转换
	 * 
	 * @param s
	 *            待反转的长整型数
	 * @return 反转后的长整型数
	 */
	public static long reverseLongBytes(long s) {
		// The eight bytes are written out in reverse order, so 0x0102030405060708 becomes
		// 0x0807060504030201.
		byte[] buffer = longToBytes(s);
		byte[] retBuffer = new byte[buffer.length];
		int j = 0;
		for (int n = buffer.length - 1; n >= 0; n--) {
			retBuffer[j] = buffer[n];
			j++;
		}
		return readLongBE(retBuffer, 0);
	}

	public static int readIntLE(byte[] data, int offset) {
		int int_0 = data[offset] & 0xff;
		int int_1 = (data[offset + 1] & 0xff) << 8;
		int int_2 = (data[offset + 2] & 0xff) << 16;
		// {0x01, 0, 0, 0x80} yields 0x80000001, a negative int, because the top byte shifts into
		// the sign bit.
		int int_3 = (data[offset + 3] & 0xff) << 24;
		return int_0 | int_1 | int_2 | int_3;
	}

	/**
	 * This gives the same result as reverseLongBytes for every input.
	 */
	public static long swapLongEndian(long value) {
		byte[] buffer = longToBytes(value);
		byte[] retBuffer = new byte[buffer.length];
		int j = 0;
		for (int n = buffer.length - 1; n >= 0; n--) {
			retBuffer[j] = buffer[n];
			j++;
		}
		return readLongBE(retBuffer, 0);
	}

	public static long readUnsignedIntLE(byte[] data, int offset) {
		long long_0 = data[offset] & 0xff;
		long long_1 = (data[offset + 1] & 0xff) << 8;
		long long_2 = (data[offset + 2] & 0xff) << 16;
		long long_3 = (data[offset + 3] & 0xff) << 24;
		// The last mask clears the sign extension left by the int shift of the top byte, so the
		// bytes {0x01, 0, 0, 0x80} give 2147483649 here; every result lies between 0 and
		// 4294967295.
		return (long_0 | long_1 | long_2 | long_3) & 0xffffffffL;
	}

	public static long readLongBE(byte[] data, int offset) {
		// The first five shifts cast to long before shifting, because a 24-bit shift of an int can
		// set its sign bit and an int shift of 32 or more wraps around. The last three shifts stay
		// below bit 31, so they fit in an int.
		long long_0 = (long) (data[offset] & 0xff) << 56;
		long long_1 = (long) (data[offset + 1] & 0xff) << 48;
		long long_2 = (long) (data[offset + 2] & 0xff) << 40;
		long long_3 = (long) (data[offset + 3] & 0xff) << 32;
		long long_4 = (long) (data[offset + 4] & 0xff) << 24;
		long long_5 = (data[offset + 5] & 0xff) << 16;
		long long_6 = (data[offset + 6] & 0xff) << 8;
		long long_7 = data[offset + 7] & 0xff;
		return long_0 | long_1 | long_2 | long_3 | long_4 | long_5 | long_6
				| long_7;
	}
}
