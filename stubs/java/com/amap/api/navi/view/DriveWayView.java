/*
 * Stand-in for the AMap navi SDK's lane view (com.amap.api.navi.view.DriveWayView): a plain View, made from
 * layout XML, that shows no lanes. The stand-in engine has no lane data and sends none, so
 * loadDriveWayBitmap is never given lanes and keeps nothing.
 */
package com.amap.api.navi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class DriveWayView extends View {
	public DriveWayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadDriveWayBitmap(byte[] background, byte[] recommended) {
	}
}
