/*
 * Downloads offline images one at a time from ServeConfig.SERVER_URL plus a relative address into
 * the offline image folder. addImages fills a queue and calls next. next starts a download only
 * when none is running, and each callback calls finish, which clears the flag and calls next again
 * until the queue is empty. The queue and the flag are shared state, and they are touched only
 * inside methods synchronized on the instance.
 */
package com.melrenia.android.manager;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.melrenia.android.serve.ServeConfig;
import com.melrenia.android.slicemap.BasePathManager;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.StringUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * 离线图片下载管理
 * <p>
 * Images are downloaded one after another into BasePathManager.getOfflineImagePath(), each under
 * the part of its address after the last "/", the name OfflineDownloadActivity looks for.
 */
public class OfflineDownloadManager {
	private static volatile OfflineDownloadManager instance;

	/** 等待下载的图片地址（相对地址） */
	private final LinkedList<String> mQueue = new LinkedList<String>();
	/**
	 * True from the moment next starts a download until its callback reaches finish; while it is
	 * set, next returns at once, so at most one download runs at a time.
	 */
	private boolean isDownloading = false;

	private OfflineDownloadManager() {

	}

	public static OfflineDownloadManager getInstance() {
		if (instance == null) {
			synchronized (OfflineDownloadManager.class) {
				if (instance == null) {
					instance = new OfflineDownloadManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 添加需要离线的图片
	 *
	 * @param urls addresses relative to ServeConfig.SERVER_URL; images already on disk are
	 *             skipped
	 */
	public synchronized void addImages(List<String> urls) {
		if (urls == null) {
			return;
		}
		for (String url : urls) {
			if (StringUtils.isNullOrEmpty(url)) {
				continue;
			}
			// Existence is checked when an address is queued, using the same file name that next
			// writes to.
			if (new File(BasePathManager.getOfflineImagePath() + getFileName(url)).exists()) {
				continue;
			}
			mQueue.add(url);
		}
		// Called even when nothing was added; next returns at once if a download is running or the
		// queue is empty.
		next();
	}

	private static String getFileName(String url) {
		// Keeps the text after the last "/": "img/port/a.png" gives "a.png"; with no "/",
		// lastIndexOf is -1, so the whole address is kept.
		return url.substring(url.lastIndexOf("/") + 1);
	}

	private synchronized void next() {
		if (isDownloading || mQueue.isEmpty()) {
			return;
		}
		isDownloading = true;
		final String url = mQueue.poll();
		final File target = new File(BasePathManager.getOfflineImagePath() + getFileName(url));
		Logger.d("离线图片下载:" + url);
		new HttpUtils().download(ServeConfig.SERVER_URL + url, target.getAbsolutePath(), new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				finish();
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				Logger.d("离线图片下载失败:" + url + "," + msg);
				// Deletes any partly written file, so a later addImages does not skip this image
				// as already on disk.
				target.delete();
				finish();
			}
		});
	}

	private synchronized void finish() {
		isDownloading = false;
		// Chains to the next queued address, so one addImages call drains the whole queue.
		next();
	}
}
