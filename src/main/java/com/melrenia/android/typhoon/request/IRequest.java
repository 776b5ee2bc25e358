/*
 * A request entry point chosen by a URI string, plus the Handler message ids that report typhoon
 * track and area results.
 */
package com.melrenia.android.typhoon.request;

import java.util.Map;

public interface IRequest {
	public static final int MESSAGE_TYPHOON_LINE_FAILED = 10010;
	public static final int MESSAGE_TYPHOON_LINE_SUCCESS = 10011;
	public static final int MESSAGE_TYPHOON_AREA_FAILED = 10012;
	public static final int MESSAGE_TYPHOON_AREA_SUCCESS = 10013;

	void request(String uri, Map<String, String> params);
}
