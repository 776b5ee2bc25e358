/*
 * PoiItem variant for a location: isNull false, isLoc true.
 */
package com.melrenia.android.bean.po;

public class LocPoiItem extends PoiItem {
	@Override
	public boolean isNull() {
		return false;
	}

	@Override
	public boolean isLoc() {
		return true;
	}

}
