/*
 * Fetches typhoon data as XML files and turns them into objects for callbacks. Each method builds
 * a service URL, hands it together with a file name to the inherited downloadTyphoon, and parses
 * the downloaded file with TyphoonFileParser inside the success callback. Outcomes map to fixed
 * codes: 0 on success, -1000002 when parsing yields null, -1000007 for a download failure or parse
 * exception, and -1000008 when typhoonNo is missing. request_id is echoed back so callers can
 * match replies, while the current-typhoon call and early parameter errors report null.
 */
package com.melrenia.android.typhoon;

import com.melrenia.android.serve.ServeConfig;
import com.melrenia.android.typhoon.base.BaseFileRequest;
import com.melrenia.android.typhoon.base.IFileCallback;
import com.melrenia.android.typhoon.bean.LatLon;
import com.melrenia.android.typhoon.bean.TyphoonLine;
import com.melrenia.android.typhoon.callback.TyphoonAreaCallback;
import com.melrenia.android.typhoon.callback.TyphoonLineCallback;
import com.melrenia.android.util.ContextHelper;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.SPUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

public class TyphoonFileEngine extends BaseFileRequest implements
		ITyphoonEngine {

	@Override
	public void getCurrentTyphoonLine(final TyphoonLineCallback callback) {
		// 删除当前的台风文件
		File f = new File(PathManager.getTyphoonFile() + "current.xml");
		if (f.exists()) {
			f.delete();
		}
		// The stored string keyed by this service URL is set to null before the download.
		SPUtils.setString(ContextHelper.getContext(), ServeConfig.url("http://203.0.113.10:81/dataservice.asmx/GetNewestTyphoon"),
				null);
		Logger.d("下载台风文件:http://203.0.113.10:81/dataservice.asmx/GetNewestTyphoon");
		downloadTyphoon(ServeConfig.url("http://203.0.113.10:81/dataservice.asmx/GetNewestTyphoon"), "current", new IFileCallback() {
			@Override
			public void onProgress(int progress) {

			}

			@Override
			public void onSuccess(int status, String msg, String file) {
				Logger.d("当前台风下载成功:" + file);
				try {
					TyphoonLine line = TyphoonFileParser.getTyhoonLine(file);
					if (line == null) {
						// A parser result of null is reported as no result rather than as a
						// failure.
						callback.onFailed(-1000002, "没有结果", null);
					} else {
						Logger.d("xml文件解析成功");
						callback.onSuccess(0, "请求成功", null, line);
					}
				} catch (Exception e) {
					callback.onFailed(-1000007, "请求失败", null);
				}
			}

			@Override
			public void onFailed(int status, String msg) {
				Logger.d("当前台风下载失败:" + msg);
				callback.onFailed(-1000007, "台风文件下载失败", null);
			}

		});
	}

	@Override
	public void getTyphoonLine(final Map<String, String> params,
			final TyphoonLineCallback callback) {
		// A missing typhoon number fails at once, without a download and with a null request id.
		if (params == null || params.get("typhoonNo") == null) {
			callback.onFailed(-1000008, "请求参数错误", null);
			return;
		}
		final String requestId = params.get("request_id");
		final String path = ServeConfig.url("http://203.0.113.10:81/dataservice.asmx/GetTyphoonDetail?typhoonNo=")
				+ params.get("typhoonNo");
		// The file is named by the typhoon number; unlike the other two methods, no file is
		// deleted and no stored string is reset here.
		downloadTyphoon(path, params.get("typhoonNo"), new IFileCallback() {

			@Override
			public void onProgress(int progress) {

			}

			@Override
			public void onSuccess(int status, String msg, String file) {
				Logger.d("历史台风下载成功:" + file);
				try {
					TyphoonLine line = TyphoonFileParser.getTyhoonLine(file);
					if (line == null) {
						callback.onFailed(-1000002, "没有结果", requestId);
					} else {
						Logger.d("xml文件解析成功");
						callback.onSuccess(0, "请求成功", requestId, line);
					}
				} catch (Exception e) {
					callback.onFailed(-1000007, "请求失败", requestId);
				}
			}

			@Override
			public void onFailed(int status, String msg) {
				Logger.d("历史台风下载失败:" + msg);
				callback.onFailed(-1000007, "请求失败", requestId);
			}

		});
	}

	@Override
	public void getTyphoonArea(final Map<String, String> params,
			final TyphoonAreaCallback callback) {
		if (params == null || params.get("typhoonNo") == null) {
			callback.onFailed(-1000008, "请求参数错误", null);
			return;
		}
		// As in getCurrentTyphoonLine, the stored string keyed by this URL is set to null first.
		SPUtils.setString(ContextHelper.getContext(),
				ServeConfig.url("http://203.0.113.10:81/dataservice.asmx/GetForecastPolygon?typhoonNo=")
						+ params.get("typhoonNo"), null);
		final String requestId = params.get("request_id");
		final String path = ServeConfig.url("http://203.0.113.10:81/dataservice.asmx/GetForecastPolygon?typhoonNo=")
				+ params.get("typhoonNo");
		// The "_g" suffix gives the area download a different file name from getTyphoonLine's for
		// the same typhoon number.
		downloadTyphoon(path, params.get("typhoonNo") + "_g",
				new IFileCallback() {

					@Override
					public void onProgress(int progress) {

					}

					@Override
					public void onSuccess(int status, String msg, String file) {
						Logger.d("台风落区下载成功:" + file);
						try {
							List<LatLon> points = TyphoonFileParser
									.getTyphoonArea(file);
							if (points == null) {
								callback.onFailed(-1000002, "没有结果", requestId);
							} else {
								Logger.d("xml文件解析成功");
								callback.onSuccess(0, "请求成功", requestId, points);
							}
						} catch (Exception e) {
							callback.onFailed(-1000007, "请求失败", requestId);
						}
					}

					@Override
					public void onFailed(int status, String msg) {
						Logger.d("台风落区下载失败:" + msg);
						callback.onFailed(-1000007, "请求失败", requestId);
					}

				});
	}

}
