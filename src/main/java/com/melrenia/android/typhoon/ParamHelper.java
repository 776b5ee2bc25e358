/*
 * Builds the request parameter maps for the typhoon line and area queries. Both produce the same
 * three entries: typhoon number, a fresh request id and the async flag set to ASYNC_NO.
 */
package com.melrenia.android.typhoon;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 参数帮助类 <br />
 * 
 */
public class ParamHelper {

	public static Map<String, String> getTyphoonLineParam(String typhoonNo) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(ServerType.TYPHOON_NO, typhoonNo);
		// A new random UUID per call, so each map gets its own request id.
		params.put(ServerType.REQUEST_ID, UUID.randomUUID().toString());
		params.put(ServerType.REQUEST_ASYNC, ServerType.ASYNC_NO);// 添加同步调用
		return params;
	}

	public static Map<String, String> getTyphoonAreaParams(String typhoonNo) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(ServerType.TYPHOON_NO, typhoonNo);
		params.put(ServerType.REQUEST_ID, UUID.randomUUID().toString());
		params.put(ServerType.REQUEST_ASYNC, ServerType.ASYNC_NO);// 添加同步调用
		return params;
	}

}
