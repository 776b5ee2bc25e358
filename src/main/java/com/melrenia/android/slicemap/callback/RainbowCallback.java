/*
 * Declares an abstract ICallback whose result type is a list of ColorBatch values, leaving its
 * concrete handling to subclasses.
 */
package com.melrenia.android.slicemap.callback;

import com.melrenia.android.slicemap.base.ICallback;
import com.melrenia.android.slicemap.vo.ColorBatch;

import java.util.List;

public abstract class RainbowCallback implements ICallback<List<ColorBatch>>{
    @Override
    public List<ColorBatch> transform(String result) {
        List<ColorBatch> colorBatches = null;
        return colorBatches;
    }
}
