/*
 * Partial area callback whose translate always returns null, leaving onSuccess and onFailed to
 * subclasses.
 */
package com.melrenia.android.typhoon.callback;

import com.melrenia.android.typhoon.bean.LatLon;

import java.util.List;

public abstract class TyphoonAreaCallback implements IJSONCallback<List<LatLon>> {

	@Override
	public List<LatLon> translate(String json) {
		return null;
	}

}
