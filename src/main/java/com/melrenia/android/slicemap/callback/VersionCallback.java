/*
 * Logs the raw response, then parses it as a single JSON object into a Version and returns
 * fastjson's result directly.
 */
package com.melrenia.android.slicemap.callback;

import com.alibaba.fastjson.JSON;
import com.melrenia.android.slicemap.base.ICallback;
import com.melrenia.android.slicemap.vo.Version;
import com.melrenia.android.util.Logger;

public abstract class VersionCallback implements ICallback<Version> {

    @Override
    public Version transform(String result) {
        Logger.d("result :"+result);
        Version resQcVo;
        resQcVo= JSON.parseObject(result,Version.class);

        return resQcVo;
    }
}
