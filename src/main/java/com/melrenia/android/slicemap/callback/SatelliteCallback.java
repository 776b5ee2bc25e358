/*
 * Parses the response as a JSON array of Satellite records with fastjson and returns that list, so
 * subclasses of this abstract callback get typed results.
 */
package com.melrenia.android.slicemap.callback;

import com.alibaba.fastjson.JSON;
import com.melrenia.android.slicemap.base.ICallback;
import com.melrenia.android.slicemap.vo.Satellite;

import java.util.List;

public abstract class SatelliteCallback implements ICallback<List<Satellite>> {
    @Override
    public List<Satellite> transform(String result) {
        List<Satellite> resQcVo = null;

        resQcVo= JSON.parseArray(result,Satellite.class);

        return resQcVo;
    }
}
