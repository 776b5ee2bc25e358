package com.melrenia.android.util;

import android.graphics.Bitmap;

/**
 * 图片处理工具
 */
public class BitmapUtils {

	/**
	 * 按比例缩放图片
	 *
	 * @param scale 2f doubles width and height
	 */
	public static Bitmap reSize(Bitmap bitmap, float scale) {
		// createScaledBitmap keeps the pixels readable (getAlphaBitmap reads them) on the host too
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), true);
	}

	/**
	 * 生成指定透明度的图片
	 *
	 * @param alpha opacity in percent (0 invisible, 100 unchanged). Each pixel's own alpha is
	 *              scaled, so transparent parts of the icon stay transparent.
	 */
	public static Bitmap getAlphaBitmap(Bitmap bitmap, int alpha) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] argb = new int[width * height];
		bitmap.getPixels(argb, 0, width, 0, 0, width, height);
		for (int i = 0; i < argb.length; i++) {
			int a = (argb[i] >>> 24) * alpha / 100;
			argb[i] = (a << 24) | (argb[i] & 0x00FFFFFF);
		}
		return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
	}
}
