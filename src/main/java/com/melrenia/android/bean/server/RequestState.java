package com.melrenia.android.bean.server;

import com.melrenia.android.serve.vo.ResultData;

/**
 * 提醒接口（Remind/GetRemind）返回的数据外壳：{status, result, errorInfo}
 * <p>
 * It is the ResultData envelope every request gets, under the name the navigation screens use.
 */
public class RequestState extends ResultData {

}
