/*
 * Keeps three lists of image address strings (wive, rain and wind) in memory, mirrors each into
 * its own shared-preferences key as one comma-joined string, and refreshes them from
 * OfflineService. The single instance comes from double-checked getInstance, and its constructor
 * loads the stored lists through read(). Each getX call returns an OfflineResult built at once
 * from the held list. When the network is available and that kind has not yet succeeded, it also
 * requests type 0, 1 or 2. The callback replaces or clears the list, rewrites the stored string,
 * passes new addresses to OfflineDownloadManager and fills in the same result for the listener.
 * Each kind has a net-state field, and nothing in this class sets it back to LOADING, so once a
 * kind succeeds it is not fetched again by this instance.
 */
package com.melrenia.android.manager;

import com.melrenia.android.serve.OfflineService;
import com.melrenia.android.serve.callback.OfflineImageCallback;
import com.melrenia.android.util.ContextHelper;
import com.melrenia.android.util.NetUtil;
import com.melrenia.android.util.SPUtils;
import com.melrenia.android.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Offline Manager<br>
 * 离线缓存图片地址管理<br>
 * 包括三个图片数据：叶水势（wives）、降水（rains）、风矢（winds）
 */
public class OfflineManager {
	/**
	 * Per-kind request states: LOADING means no answer yet, FAILED lets the next get call retry,
	 * and SUCCESS stops further fetches for that kind.
	 */
	private static final int REQUEST_LOADING = 0;
	private static final int REQUEST_SUCCESS = 1;
	private static final int REQUEST_FAILED = 2;
	/**
	 * volatile so that a thread passing the unlocked null check in getInstance sees a fully
	 * constructed manager.
	 */
	private static volatile OfflineManager offlineManager;
	// 离线图片数据
	private List<String> mWives;
	/**
	 * The getters hand these list objects to OfflineResult by reference, not as copies. A later
	 * clear() therefore empties results already returned, while replacing the field with a server
	 * list does not reach them.
	 */
	private List<String> mRains;
	private List<String> mWinds;
	// 请求状态
	private int mWiveNetState;
	/**
	 * Each state is written by its own service callback and read by its own getter, so the three
	 * kinds advance independently.
	 */
	private int mRainNetState;
	private int mWindNetState;

	/**
	 * All kinds start at LOADING so that the first get call made with a network triggers a fetch;
	 * the stored lists are loaded last.
	 */
	private OfflineManager() {
		mWives = new ArrayList<String>();
		mRains = new ArrayList<String>();
		mWinds = new ArrayList<String>();
		mWiveNetState = REQUEST_LOADING;
		mRainNetState = REQUEST_LOADING;
		mWindNetState = REQUEST_LOADING;
		init();
	}

	/**
	 * 获取单例Offline Manager
	 * 
	 * @return OfflineManager
	 */
	public static OfflineManager getInstance() {
		// The outer check skips locking once the instance exists, and the inner check under the
		// lock stops two racing threads from both constructing one.
		if (offlineManager == null) {
			synchronized (OfflineManager.class) {
				if (offlineManager == null) {
					offlineManager = new OfflineManager();
				}
			}
		}
		return offlineManager;
	}

	/**
	 * Runs from the constructor, so stored addresses are available before any getter is called.
	 */
	private void init() {
		read();
	}

	/**
	 * 读取本地图片地址数据
	 */
	public void read() {
		// A missing key falls back to "", which leaves the list empty. Example: a stored "a,,b"
		// splits into ["a","","b"], the empty piece is skipped, and the list becomes [a, b].
		String wives = SPUtils.getString(ContextHelper.getContext(),
				"offline_wive", "");
		// Clearing first makes a repeated read() replace the list instead of appending duplicates.
		mWives.clear();
		if (!StringUtils.isNullOrEmpty(wives)) {
			String[] wiveArray = wives.split(",");
			for (String item : wiveArray) {
				if (!StringUtils.isNullOrEmpty(item)) {
					mWives.add(item);
				}
			}
		}
		// Same parsing as above, under the rain key.
		String rains = SPUtils.getString(ContextHelper.getContext(),
				"offline_rain", "");
		mRains.clear();
		if (!StringUtils.isNullOrEmpty(rains)) {
			String[] rainArray = rains.split(",");
			for (String item : rainArray) {
				if (!StringUtils.isNullOrEmpty(item)) {
					mRains.add(item);
				}
			}
		}
		// Same parsing as above, under the wind key.
		String winds = SPUtils.getString(ContextHelper.getContext(),
				"offline_wind", "");
		mWinds.clear();
		if (!StringUtils.isNullOrEmpty(winds)) {
			String[] windArray = winds.split(",");
			for (String item : windArray) {
				if (!StringUtils.isNullOrEmpty(item)) {
					mWinds.add(item);
				}
			}
		}
	}

	/**
	 * 写入叶水势地址数据
	 */
	private void writeWive() {
		// Each non-empty item is followed by a comma, and the last comma is then dropped. Example:
		// [a, b] builds "a,b," and is stored as "a,b". An empty or null list stores "", which
		// read() turns back into an empty list.
		if (mWives != null && !mWives.isEmpty()) {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < mWives.size(); i++) {
				if (!StringUtils.isNullOrEmpty(mWives.get(i))) {
					builder.append(mWives.get(i)).append(",");
				}
			}
			// 去除最后一个逗号
			builder.deleteCharAt(builder.length() - 1);
			SPUtils.setString(ContextHelper.getContext(), "offline_wive",
					builder.toString());
		} else {
			SPUtils.setString(ContextHelper.getContext(), "offline_wive", "");
		}
	}

	/**
	 * 写入降雨地址数据
	 */
	private void writeRain() {
		// Same joining as writeWive, stored under the offline_rain key.
		if (mRains != null && !mRains.isEmpty()) {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < mRains.size(); i++) {
				if (!StringUtils.isNullOrEmpty(mRains.get(i))) {
					builder.append(mRains.get(i)).append(",");
				}
			}
			// 去除最后一个逗号
			builder.deleteCharAt(builder.length() - 1);
			SPUtils.setString(ContextHelper.getContext(), "offline_rain",
					builder.toString());
		} else {
			SPUtils.setString(ContextHelper.getContext(), "offline_rain", "");
		}
	}

	/**
	 * 写入风矢地址数据
	 */
	private void writeWind() {
		// Same joining as writeWive, stored under the offline_wind key.
		if (mWinds != null && !mWinds.isEmpty()) {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < mWinds.size(); i++) {
				if (!StringUtils.isNullOrEmpty(mWinds.get(i))) {
					builder.append(mWinds.get(i)).append(",");
				}
			}
			// 去除最后一个逗号
			builder.deleteCharAt(builder.length() - 1);
			SPUtils.setString(ContextHelper.getContext(), "offline_wind",
					builder.toString());
		} else {
			SPUtils.setString(ContextHelper.getContext(), "offline_wind", "");
		}
	}

	/**
	 * 获取叶水势相关地址数据(如果网络状态可用，将缓存数据，供离线使用)
	 * 
	 * @param listener
	 *            事件回调
	 * @return OfflineResult 存有本地图片地址数据
	 */
	public OfflineResult getWives(final OnLoadListener listener) {
		// Final because the service callback fills in this same object later.
		final OfflineResult result = new OfflineResult();

		// 设置请求结果数据
		if ((mWives != null && !mWives.isEmpty())|| (mWiveNetState != REQUEST_LOADING && mWiveNetState != REQUEST_FAILED )) {
			// FINISH is set when stored addresses exist or a fetch has already succeeded, even if
			// that fetch returned nothing. Otherwise the state is LOADING, and the caller waits
			// for the listener.
			result.setState(OfflineResult.STATE_FINISH);
			result.setImages(mWives);
		} else {
			result.setState(OfflineResult.STATE_LOADING);
		}

		// 判断当前联网状态，从服务器拉取数据
		if (NetUtil.isNetworkAvailable(ContextHelper.getContext())) {
			// A request is sent only while the kind is LOADING or FAILED, so a succeeded kind is
			// served from memory alone.
			if (mWiveNetState == REQUEST_LOADING
					|| mWiveNetState == REQUEST_FAILED) {
				// Type 0 is the value this method sends; getRains sends 1 and getWinds sends 2.
				OfflineService.getInstance().getImages(0,
						new OfflineImageCallback() {
							@Override
							public void onSuccess(int type, String message,
									String serviceId, List<String> mImages) {
								// Success is recorded before the data is checked, so an empty
								// answer also stops refetching and makes later calls report FINISH
								// with an empty list.
								mWiveNetState = REQUEST_SUCCESS;

								// 设置返回数据
								if (mImages != null && !mImages.isEmpty()) {
									// The server's list becomes the held list, is written to
									// preferences, and is then queued for download.
									mWives = mImages;
									writeWive();
									// 写入离线数据
									OfflineDownloadManager.getInstance()
											.addImages(mWives);
								} else {
									// A null or empty answer clears the held list and stores "",
									// which also empties results handed out earlier.
									mWives.clear();
									writeWive();
								}

								// The returned result is only updated when a listener is given;
								// with a null listener it keeps its earlier state and list.
								if (listener != null) {
									result.setState(OfflineResult.STATE_FINISH);
									result.setImages(mWives);
									listener.onLoadSuccess(result);
								}
							}

							@Override
							public void onFailed(int type, String message,
									String serviceId) {
								// FAILED leaves the held list untouched and lets the next getWives
								// call with a network try again.
								mWiveNetState = REQUEST_FAILED;
								if (listener != null) {
									listener.onLoadFailed();
								}
							}
						});
			}
		}

		// Carries the state chosen above; if the callback runs later, it updates this same object
		// before passing it to the listener.
		return result;
	}

	/**
	 * 获取降水相关地址数据(如果网络状态可用，将缓存数据，供离线使用)
	 * 
	 * @param listener
	 *            事件回调
	 * @return OfflineResult 存有本地图片地址数据
	 */
	public OfflineResult getRains(final OnLoadListener listener) {
		// Same flow as getWives, using the rain list, rain state, type 1 and writeRain.
		final OfflineResult result = new OfflineResult();

		// 设置请求结果数据
		if ((mRains != null && !mRains.isEmpty())
				|| (mRainNetState != REQUEST_LOADING && mRainNetState != REQUEST_FAILED)) {
			result.setState(OfflineResult.STATE_FINISH);
			result.setImages(mRains);
		} else {
			result.setState(OfflineResult.STATE_LOADING);
		}

		// 判断当前联网状态，从服务器拉取数据
		if (NetUtil.isNetworkAvailable(ContextHelper.getContext())) {
			if (mRainNetState == REQUEST_LOADING
					|| mRainNetState == REQUEST_FAILED) {
				OfflineService.getInstance().getImages(1,
						new OfflineImageCallback() {
							@Override
							public void onSuccess(int type, String message,
									String serviceId, List<String> mImages) {
								// Recorded before the data check, as in getWives, so an empty
								// answer still ends fetching for rain.
								mRainNetState = REQUEST_SUCCESS;

								// 设置返回数据
								if (mImages != null && !mImages.isEmpty()) {
									mRains = mImages;
									writeRain();
									// 写入离线数据
									OfflineDownloadManager.getInstance()
											.addImages(mRains);
								} else {
									mRains.clear();
									writeRain();
								}

								if (listener != null) {
									result.setState(OfflineResult.STATE_FINISH);
									result.setImages(mRains);
									listener.onLoadSuccess(result);
								}
							}

							@Override
							public void onFailed(int type, String message,
									String serviceId) {
								// A failed rain request is retried on the next getRains call made
								// while the network is available.
								mRainNetState = REQUEST_FAILED;
								if (listener != null) {
									listener.onLoadFailed();
								}
							}
						});
			}
		}

		return result;
	}

	/**
	 * 获取风矢图相关地址数据(如果网络状态可用，将缓存数据，供离线使用)
	 * 
	 * @param listener
	 *            事件回调
	 * @return OfflineResult 存有本地图片地址数据
	 */
	public OfflineResult getWinds(final OnLoadListener listener) {
		// Same flow as getWives, using the wind list, wind state, type 2 and writeWind.
		final OfflineResult result = new OfflineResult();

		// 设置请求结果数据
		if ((mWinds != null && !mWinds.isEmpty())
				|| (mWindNetState != REQUEST_LOADING && mWindNetState != REQUEST_FAILED)) {
			result.setState(OfflineResult.STATE_FINISH);
			result.setImages(mWinds);
		} else {
			result.setState(OfflineResult.STATE_LOADING);
		}

		// 判断当前联网状态，从服务器拉取数据
		if (NetUtil.isNetworkAvailable(ContextHelper.getContext())) {
			if (mWindNetState == REQUEST_LOADING
					|| mWindNetState == REQUEST_FAILED) {
				OfflineService.getInstance().getImages(2,
						new OfflineImageCallback() {
							@Override
							public void onSuccess(int type, String message,
									String serviceId, List<String> mImages) {
								// Recorded before the data check, as in getWives, so an empty
								// answer still ends fetching for wind.
								mWindNetState = REQUEST_SUCCESS;

								// 设置返回数据
								if (mImages != null && !mImages.isEmpty()) {
									mWinds = mImages;
									writeWind();
									// 写入离线数据
									OfflineDownloadManager.getInstance()
											.addImages(mWinds);
								} else {
									mWinds.clear();
									writeWind();
								}

								if (listener != null) {
									result.setState(OfflineResult.STATE_FINISH);
									result.setImages(mWinds);
									listener.onLoadSuccess(result);
								}
							}

							@Override
							public void onFailed(int type, String message,
									String serviceId) {
								// A failed wind request is retried on the next getWinds call made
								// while the network is available.
								mWindNetState = REQUEST_FAILED;
								if (listener != null) {
									listener.onLoadFailed();
								}
							}
						});
			}
		}

		return result;
	}

	/**
	 * Offline Result<br>
	 * 离线地址数据和当前状态
	 */
	public class OfflineResult {
		/**
		 * A new result defaults to state 1, the same value as STATE_LOADING, until a getter sets
		 * it.
		 */
		public static final int STATE_LOADING = 1;
		public static final int STATE_FINISH = 2;
		private List<String> images;
		private int state = 1;

		public List<String> getImages() {
			return images;
		}

		public void setImages(List<String> images) {
			this.images = images;
		}

		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}
	}

	/**
	 * Offline Listener<br>
	 * 离线数据加载事件回调
	 */
	public interface OnLoadListener {
		/**
		 * Receives the same OfflineResult the getter returned, now FINISH and holding the held
		 * list.
		 */
		void onLoadSuccess(OfflineResult result);

		/**
		 * Called without a result; the held list and the returned result stay as they were.
		 */
		void onLoadFailed();
	}
}
