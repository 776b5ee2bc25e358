package com.melrenia.android.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 语音听写结果解析
 */
public class VoiceUtil {

	/**
	 * 解析听写结果
	 *
	 * @param json the recogniser's result, {"ws":[{"cw":[{"w":"word"},...]},...]}: one entry in
	 *             ws per word, its first candidate (cw) taken
	 * @return the words joined; "" for a result that is not of that form
	 */
	public static String parseIatResult(String json) {
		StringBuilder ret = new StringBuilder();
		if (json == null) {
			return "";
		}
		try {
			JSONObject joResult = new JSONObject(new JSONTokener(json));
			JSONArray words = joResult.getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				if (items.length() > 0) {
					ret.append(items.getJSONObject(0).getString("w"));
				}
			}
		} catch (JSONException e) {
			Logger.d(e);
		}
		return ret.toString();
	}
}
