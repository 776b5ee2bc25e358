/*
 * Null-object PoiItem: isNull reports true, isLoc reports false.
 */
package com.melrenia.android.bean.po;

public class NullPoiItem extends PoiItem {
	@Override
	public boolean isNull() {
		return true;
	}

	@Override
	public boolean isLoc() {
		return false;
	}

}
