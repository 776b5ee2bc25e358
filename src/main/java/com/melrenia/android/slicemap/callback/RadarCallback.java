/*
 * Parses a response as a JSON array of Radar records with fastjson, so subclasses of this abstract
 * ICallback receive a typed list.
 */
package com.melrenia.android.slicemap.callback;

import com.alibaba.fastjson.JSON;
import com.melrenia.android.slicemap.base.ICallback;
import com.melrenia.android.slicemap.vo.Radar;

import java.util.List;

public abstract class RadarCallback implements ICallback<List<Radar>> {
    @Override
    public List<Radar> transform(String result) {
        List<Radar> radarVo = null;
        radarVo = JSON.parseArray(result, Radar.class);
        return radarVo;
    }
}
