/*
 * Sends reminder requests for a position and heading through BaseApi.httpGet, passing the raw
 * response text to an ApiCallback. The second overload adds a length parameter; both always send
 * performance=1.
 */
package com.melrenia.android.server;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class RemindApi extends BaseApi {
	private final String Remind = "Remind/";
	private final String GetRemind = ServerRoot + Remind + "GetRemind";

	public void getRemind(double longitude, double latitude, int angle,
			ApiCallback callback) {
		Log.i("getRemind", String.format("longitude = %s, latitude = %s, angle = %s", longitude, latitude, angle));
		// If either coordinate is at or below 0.1, such as an unset 0.0, the call ends with no
		// request and no callback; exactly 0.1 is rejected too.
		if(longitude <= 0.1 || latitude <= 0.1) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("longitude", String.valueOf(longitude));
		params.put("latitude", String.valueOf(latitude));
		params.put("angle", String.valueOf(angle));
		params.put("performance", String.valueOf(1));
		httpGet(GetRemind, params, callback);
	}
	
	public void getRemind(double longitude, double latitude, int angle, int length,
			ApiCallback callback) {
		Log.i("getRemind", String.format("longitude = %s, latitude = %s, angle = %s, length=%s", longitude, latitude, angle, length));
		if(longitude <= 0.1 || latitude <= 0.1) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("longitude", String.valueOf(longitude));
		params.put("latitude", String.valueOf(latitude));
		params.put("angle", String.valueOf(angle));
		params.put("performance", String.valueOf(1));
		// Sent as its decimal text, so a length of 5 becomes "5".
		params.put("length", length + "");
		httpGet(GetRemind, params, callback);
	}
}
