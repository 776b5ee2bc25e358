/*
 * Parses a JSON array of SliceMapInfo entries and returns the one whose isNow flag is set, or null
 * when parsing yields null or no entry is flagged.
 */
package com.melrenia.android.slicemap.callback;

import com.alibaba.fastjson.JSON;
import com.melrenia.android.slicemap.base.ICallback;
import com.melrenia.android.slicemap.vo.SliceMapInfo;

import java.util.List;

public abstract class SliceMapInfoCallback implements ICallback<SliceMapInfo> {
    @Override
    public SliceMapInfo transform(String result) {
        List<SliceMapInfo> resQcVo = null;
        resQcVo= JSON.parseArray(result,SliceMapInfo.class);
        if(resQcVo==null)
            return null;
        // return the entry flagged as the current one
        for(SliceMapInfo sliceMapInfo:resQcVo){
            // Array order decides ties: if two entries are flagged, the first one wins.
            if(sliceMapInfo.isNow())
                return sliceMapInfo;
        }
        return null;
    }
}
