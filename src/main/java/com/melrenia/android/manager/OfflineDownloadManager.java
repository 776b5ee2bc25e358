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
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 离线图片下载管理
 * <p>
 * Images are downloaded one after another into BasePathManager.getOfflineImagePath(), each under
 * the part of its address after the last "/", the name OfflineDownloadActivity looks for. A file
 * first goes to a ".tmp" name and is renamed when complete, so a file under the final name is
 * always whole.
 */
public class OfflineDownloadManager {
	private static volatile OfflineDownloadManager instance;

	/** 等待下载的图片地址（相对地址） */
	private final LinkedList<String> mQueue = new LinkedList<String>();
	/** 已在队列中或正在下载的文件名 */
	private final Set<String> mPending = new HashSet<String>();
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
	 * @param urls addresses relative to ServeConfig.SERVER_URL; images already on disk or
	 *             already queued are skipped
	 */
	public synchronized void addImages(List<String> urls) {
		if (urls == null) {
			return;
		}
		for (String url : urls) {
			if (StringUtils.isNullOrEmpty(url)) {
				continue;
			}
			String name = getFileName(url);
			if (mPending.contains(name) || new File(BasePathManager.getOfflineImagePath() + name).exists()) {
				continue;
			}
			mPending.add(name);
			mQueue.add(url);
		}
		next();
	}

	private static String getFileName(String url) {
		return url.substring(url.lastIndexOf("/") + 1);
	}

	private synchronized void next() {
		if (isDownloading || mQueue.isEmpty()) {
			return;
		}
		isDownloading = true;
		final String url = mQueue.poll();
		final String name = getFileName(url);
		final File target = new File(BasePathManager.getOfflineImagePath() + name);
		final File temp = new File(target.getAbsolutePath() + ".tmp");
		if (temp.exists()) {
			temp.delete();
		}
		Logger.d("离线图片下载:" + url);
		new HttpUtils().download(ServeConfig.SERVER_URL + url, temp.getAbsolutePath(), new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				if (!temp.renameTo(target)) {
					Logger.d("离线图片保存失败:" + target.getAbsolutePath());
				}
				finish(name);
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				Logger.d("离线图片下载失败:" + url + "," + msg);
				temp.delete();
				finish(name);
			}
		});
	}

	private synchronized void finish(String name) {
		mPending.remove(name);
		isDownloading = false;
		next();
	}
}
