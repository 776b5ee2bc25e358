/*
 * Logs the raw text and parses it as one JSON object into a User with fastjson.
 */
package com.melrenia.android.serve.callback;

import com.alibaba.fastjson.JSON;
import com.melrenia.android.bean.User;
import com.melrenia.android.util.Logger;

public abstract class UserCallback implements Callback<String, User> {
    @Override
    public User translate(String data) {
        Logger.d("返回结果:"+data);
        return JSON.parseObject(data,User.class);
    }
}
