/*
 * Stand-in for the AMap navi SDK's junction view (com.amap.api.navi.model.AMapNaviCross): the picture of a
 * junction ahead. The stand-in engine has no junction pictures, so it sends none.
 */
package com.amap.api.navi.model;

import android.graphics.Bitmap;

public class AMapNaviCross {
	private Bitmap bitmap;

	public Bitmap getBitmap() {
		return bitmap;
	}
}
