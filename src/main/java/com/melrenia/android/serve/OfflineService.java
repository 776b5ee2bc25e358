/*
 * Fetches one of three offline weather image sets by posting an empty form to an endpoint chosen
 * by image type; results and errors go straight to the caller's callback. One lazily created
 * instance holds the BaseRequest.
 */
package com.melrenia.android.serve;

import com.melrenia.android.serve.base.BaseRequest;
import com.melrenia.android.serve.callback.OfflineImageCallback;

import java.util.HashMap;

public class OfflineService {
	private BaseRequest request;
	private static volatile OfflineService instance;

	private OfflineService() {
		request = new BaseRequest();
	}

	public static OfflineService getInstance() {
		if (instance == null) {
			synchronized (OfflineService.class) {
				if (instance == null) {
					instance = new OfflineService();
				}
			}
		}
		return instance;
	}

	/**
	 * 获取离线图片数据
	 * 
	 * @param imageType
	 *            图片类型参数
	 * @param callback
	 */
	public void getImages(int imageType, OfflineImageCallback callback) {
		// Types outside 0..2 fail with -1000008 before any URL is built, so the default branch
		// below is never reached.
		if(imageType<0||imageType>2){
			callback.onFailed(-1000008, "请求参数错误", null);
			return;
		}
		// The endpoint name is appended to this base; for example, type 1 adds "GetRainImage".
		String url = ServeConfig.SERVER_URL + ServeConfig.SHIP_URI;
		switch (imageType) {
		case 0:
			url += "GetShwwImage";
			break;
		case 1:
			url += "GetRainImage";
			break;
		case 2:
			url += "GetWindImage";
			break;

		default:
			break;
		}
		request.httpPost(url, new HashMap<String, String>(), callback);
	}
}
