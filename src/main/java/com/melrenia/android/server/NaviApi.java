/*
 * Requests hazard information near a position and fetches related images from the server. Both
 * disaster lookups send longitude, latitude and angle through BaseApi.get. The test variant first
 * stores a list position on its callback so the answer can be matched to a row. getImage tags its
 * Bitmap or error with a position in the same way.
 */
package com.melrenia.android.server;

import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.melrenia.android.server.callback.BaseCallback;
import com.melrenia.android.server.callback.NearbyTestCallback;
import com.melrenia.android.util.HttpHelper;
import com.melrenia.android.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class NaviApi extends BaseApi {
	private final String remind = "remind/";
	private final String GetNearbyDisaster = ServerRoot + remind + "GetNearbyDisaster";

	public void getNearbyDisaster(String latInput, String lonInput,
			String angleInput, BaseCallback callback) {
		// If any input is null or empty, the method returns without sending anything and without
		// calling the callback, so the caller gets no reply at all.
		if(null == latInput || latInput.isEmpty()
				|| null == lonInput || lonInput.isEmpty()
				|| null == angleInput || angleInput.isEmpty()) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("longitude", lonInput);
		params.put("latitude", latInput);
		params.put("angle", angleInput);
		get(GetNearbyDisaster, params, callback);
	}

	public void getTestNearbyDisaster(String latInput, String lonInput,
			String angleInput, int position,
			NearbyTestCallback callback) {

		if(null == latInput || latInput.isEmpty()
				|| null == lonInput || lonInput.isEmpty()
				|| null == angleInput || angleInput.isEmpty()) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("longitude", lonInput);
		params.put("latitude", latInput);
		params.put("angle", angleInput);
		// Set before the request is queued, so the position is already on the callback when the
		// response arrives.
		callback.setPosition(position);
		get(GetNearbyDisaster, params, callback);
	}
	
	public interface ImageCallback {
		public void onSuccess(int position, Bitmap bitmap);
		
		public void onFailed(int position, String errorMsg);
	}
	
	public void getImage(final int position, String path, final ImageCallback callback){
		RequestQueue requestQueue = HttpHelper.getRequestQueue();
		String url = ServerRoot + path;
		Logger.d("导航前方灾害性天气图片请求:" + url);
		// A max width and height of 0 tell Volley not to scale the decoded image; RGB_565 uses two
		// bytes per pixel and has no alpha.
		ImageRequest imageRequest = new ImageRequest(url,
				new Response.Listener<Bitmap>() {

					@Override
					public void onResponse(Bitmap response) {
						callback.onSuccess(position, response);
					}
				},0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callback.onFailed(position, error.getMessage());
					}
				});
		requestQueue.add(imageRequest);
	}
}
