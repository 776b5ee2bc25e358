/*
 * Partial track callback: translate only logs the raw JSON and returns null, while the success and
 * failure handlers are left to subclasses.
 */
package com.melrenia.android.typhoon.callback;

import com.melrenia.android.typhoon.bean.TyphoonLine;
import com.melrenia.android.util.Logger;

public abstract class TyphoonLineCallback implements IJSONCallback<TyphoonLine> {

	@Override
	public TyphoonLine translate(String json) {
		Logger.d("typhoon line: " + json);
		return null;
	}

}
