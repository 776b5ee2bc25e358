/*
 * Parses the response as a JSON array of SliceMapInfo entries and returns the whole list
 * unchanged, unlike SliceMapInfoCallback, which keeps only the current entry.
 */
package com.melrenia.android.slicemap.callback;

import com.alibaba.fastjson.JSON;
import com.melrenia.android.slicemap.base.ICallback;
import com.melrenia.android.slicemap.vo.SliceMapInfo;

import java.util.List;

public abstract class SliceMapCallback implements ICallback<List<SliceMapInfo>>{
    @Override
    public List<SliceMapInfo> transform(String result) {
        List<SliceMapInfo> resQcVo = null;
        resQcVo= JSON.parseArray(result,SliceMapInfo.class);
        return resQcVo;
    }
}
