/*
 * Routes typhoon data requests by URI to the typhoon engine and turns each engine callback into a
 * Handler message: track replies become MESSAGE_TYPHOON_LINE_SUCCESS or _FAILED, and area replies
 * become MESSAGE_TYPHOON_AREA_SUCCESS or _FAILED. One state field per request kind is set to
 * LOADING when the engine call starts and to FINISH in either callback, and a new call of that
 * kind is refused while it is loading, depending on request_async. When request_last is "1",
 * detail and area replies are passed on only if their id matches the request_id of the latest
 * call. Unknown URIs do nothing.
 */
package com.melrenia.android.typhoon.request;

import android.os.Handler;

import com.melrenia.android.typhoon.EngineFactory;
import com.melrenia.android.typhoon.bean.LatLon;
import com.melrenia.android.typhoon.bean.TyphoonLine;
import com.melrenia.android.typhoon.callback.TyphoonAreaCallback;
import com.melrenia.android.typhoon.callback.TyphoonLineCallback;
import com.melrenia.android.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TyphoonRequestController extends BaseRequestController {

	/**
	 * Loading state of the newest-typhoon request. It changes to LOADING when the engine call
	 * starts and to FINISH in either callback.
	 */
	private int currentLineState = REQUEST_STATE_PREPARED;
	/**
	 * lineState and areaState follow the same lifecycle for the detail-track and forecast-area
	 * calls.
	 */
	private int lineState = REQUEST_STATE_PREPARED;
	private int areaState = REQUEST_STATE_PREPARED;

	public TyphoonRequestController(Handler handler) {
		super(handler);
	}

	@Override
	public void request(String uri, Map<String, String> params) {
		// Each case refuses with a busy message only when request_async is "1" and that kind is
		// already loading; otherwise the private method applies its own checks.
		switch (uri) {
		case "GetNewestTyphoon":
			if (params != null
					&& "1".equals(params.get("request_async"))
					&& currentLineState == REQUEST_STATE_LOADING) {
				sendMsg(MESSAGE_TYPHOON_LINE_FAILED, "获取当前台风路径中，请稍后");
			} else {
				requestCurrentTyphoonLine(params);
			}
			break;
		case "GetTyphoonDetail":
			if (params != null
					&& "1".equals(params.get("request_async"))
					&& lineState == REQUEST_STATE_LOADING) {
				sendMsg(MESSAGE_TYPHOON_LINE_FAILED, "获取台风路径中，请稍后");
			} else {
				requestTyphoonLine(params);
			}
			break;
		case "GetForecastPolygon":
			if (params != null
					&& "1".equals(params.get("request_async"))
					&& areaState == REQUEST_STATE_LOADING) {
				sendMsg(MESSAGE_TYPHOON_AREA_FAILED, "获取台风落点影响区域中，请稍后");
			} else {
				requestTyphoonArea(params);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Request ids of the latest detail-track and area calls. Later calls overwrite them, and
	 * callbacks compare reply ids against them when request_last is "1".
	 */
	private String lineId, areaId;
	private String currentLineId;

	/**
	 * 获取当前活跃台风路径
	 */
	private void requestCurrentTyphoonLine(Map<String, String> params) {
		// Unlike the other two kinds, this call is always refused while loading, whatever
		// request_async says, so the check in request() only changes which busy text is sent.
		if (currentLineState == REQUEST_STATE_LOADING) {
			sendMsg(MESSAGE_TYPHOON_LINE_FAILED, "获取当前台风信息中，请稍后 ");
		} else {
			currentLineState = REQUEST_STATE_LOADING;
			if (params != null) {
				// Kept apart from lineId, which is what detail-track replies are matched against.
				currentLineId = params.get("request_id");
			}
			// This callback does no id matching, so every success or failure of this call is
			// forwarded to the handler.
			EngineFactory.getTyphoonEngine().getCurrentTyphoonLine(
					new TyphoonLineCallback() {

						@Override
						public void onSuccess(int code, String message,
								String id, TyphoonLine data) {
							currentLineState = REQUEST_STATE_FINISH;
							// A success with null data is reported as a failure, so receivers of
							// MESSAGE_TYPHOON_LINE_SUCCESS always get a non-null TyphoonLine from
							// this path.
							if (data == null) {
								sendMsg(MESSAGE_TYPHOON_LINE_FAILED, "台风路径为空");
							} else {
								sendMsg(MESSAGE_TYPHOON_LINE_SUCCESS, data);
							}
						}

						@Override
						public void onFailed(int code, String message,
								String requestId) {
							currentLineState = REQUEST_STATE_FINISH;
							// The engine's message is forwarded when present; a null or empty one
							// is replaced by a default failure text.
							String msg = StringUtils.isNullOrEmpty(message) ? "获取当前台风路径失败"
									: message;
							sendMsg(MESSAGE_TYPHOON_LINE_FAILED, msg);

						}
					});
		}
	}

	private void requestTyphoonLine(Map<String, String> params) {
		// typhoonNo is required. A null map or a missing key fails at once, without touching
		// lineState or lineId.
		if (params == null || params.get("typhoonNo") == null) {
			sendMsg(MESSAGE_TYPHOON_LINE_FAILED, "参数错误：台风编号为空");
		} else {
			// Together with request(), a call is refused while loading if request_async is "0" or
			// "1". Any other value, including an absent key, starts a new call and replaces
			// lineId. For example, if request_async is absent during a load, lineId takes the new
			// id, and with request_last "1" the first reply is then dropped.
			if ("0".equals(params.get("request_async"))
					&& lineState == REQUEST_STATE_LOADING) {
				sendMsg(MESSAGE_TYPHOON_LINE_FAILED, "获取台风信息中，请稍后");
			} else {
				// State and id are set before the engine call, so even a callback run inside
				// getTyphoonLine leaves the state at FINISH rather than LOADING.
				lineState = REQUEST_STATE_LOADING;
				lineId = params.get("request_id");
				// requestLast is captured for each call, while lineId is a field that later calls
				// overwrite; the reply filter depends on that difference.
				final String requestLast = params
						.get("request_last");
				EngineFactory.getTyphoonEngine().getTyphoonLine(params,
						new TyphoonLineCallback() {

							@Override
							public void onSuccess(int code, String message,
									String id, TyphoonLine data) {
								// The state is set to finished before the filter, so a reply that
								// is filtered out still clears LOADING.
								lineState = REQUEST_STATE_FINISH;
								// A reply passes if request_last is not "1", or lineId is null, or
								// lineId equals the reply id. For example, call A uses id "a" and
								// call B uses id "b", both with request_last "1": A's callback
								// sees "a" ≠ "b" and sends nothing.
								if (!"1".equals(requestLast)
										|| (lineId == null || lineId
												.equals(id))) {
									if (data == null) {
										sendMsg(MESSAGE_TYPHOON_LINE_FAILED, "台风路径为空");
									} else {
										sendMsg(MESSAGE_TYPHOON_LINE_SUCCESS,
												data);
									}
								}
							}

							@Override
							public void onFailed(int code, String message,
									String requestId) {
								lineState = REQUEST_STATE_FINISH;
								if (!"1".equals(requestLast)
										|| (lineId == null || lineId
												.equals(requestId))) {
									String msg = StringUtils
											.isNullOrEmpty(message) ? "获取台风路径失败"
											: message;
									sendMsg(MESSAGE_TYPHOON_LINE_FAILED, msg);
								}
							}
						});
			}
		}
	}

	/**
	 * Uses the same parameter check, busy rule, id filter and null-data handling as
	 * requestTyphoonLine, but with areaState, areaId and the AREA message ids.
	 */
	private void requestTyphoonArea(Map<String, String> params) {
		if (params == null || params.get("typhoonNo") == null) {
			sendMsg(MESSAGE_TYPHOON_AREA_FAILED, "参数错误：台风编号为空");
		} else {
			if ("0".equals(params.get("request_async"))
					&& areaState == REQUEST_STATE_LOADING) {
				sendMsg(MESSAGE_TYPHOON_AREA_FAILED, "获取台风落区中，请稍后");
			} else {
				areaState = REQUEST_STATE_LOADING;
				areaId = params.get("request_id");
				final String requestLast = params
						.get("request_last");
				EngineFactory.getTyphoonEngine().getTyphoonArea(params,
						new TyphoonAreaCallback() {

							@Override
							public void onSuccess(int code, String message,
									String id, List<LatLon> data) {
								areaState = REQUEST_STATE_FINISH;
								if (!"1".equals(requestLast)
										|| (areaId == null || areaId
												.equals(id))) {
									// A null polygon list counts as a failure, so
									// MESSAGE_TYPHOON_AREA_SUCCESS always carries a non-null list
									// from here.
									if (data == null) {
										sendMsg(MESSAGE_TYPHOON_AREA_FAILED,
												"台风落区信息为空");
									} else {
										sendMsg(MESSAGE_TYPHOON_AREA_SUCCESS,
												data);
									}
								}
							}

							@Override
							public void onFailed(int code, String message,
									String requestId) {
								areaState = REQUEST_STATE_FINISH;
								if (!"1".equals(requestLast)
										|| (areaId == null || areaId
												.equals(requestId))) {
									String msg = StringUtils
											.isNullOrEmpty(message) ? "获取台风落区失败"
											: message;
									sendMsg(MESSAGE_TYPHOON_AREA_FAILED, msg);
								}
							}
						});
			}
		}
	}

	private void requestTyphoonLine(String region) {
		if (!StringUtils.isNullOrEmpty(region)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("typhoonNo", region);
			String requestId = UUID.randomUUID().toString();
			params.put("request_id", requestId);
			EngineFactory.getTyphoonEngine().getTyphoonLine(params,
					new TyphoonLineCallback() {

						@Override
						public void onSuccess(int code, String message,
								String id, TyphoonLine data) {

						}

						@Override
						public void onFailed(int code, String message,
								String requestId) {
							
						}
					});
		}
	}
}
