/*
 * Parses the text as a JSON array of Suggest objects with fastjson, with no empty check.
 */
package com.melrenia.android.serve.callback;

import com.alibaba.fastjson.JSON;
import com.melrenia.android.serve.vo.Suggest;

import java.util.List;

public abstract class SuggestCallback implements Callback<String, List<Suggest>> {
    @Override
    public List<Suggest> translate(String data) {
        return JSON.parseArray(data,Suggest.class);
    }
}
