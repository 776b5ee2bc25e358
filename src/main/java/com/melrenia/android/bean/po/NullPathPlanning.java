/*
 * Null-object PathPlanning whose isNull always reports true.
 */
package com.melrenia.android.bean.po;

public class NullPathPlanning extends PathPlanning {
	@Override
	public boolean isNull() {
		return true;
	}

}
