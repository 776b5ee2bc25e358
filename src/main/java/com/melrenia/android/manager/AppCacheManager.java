/*
 * Clears the image loader's memory and disk caches, then empties the app's internal and external
 * cache directories, all on a fresh background thread. The single shared instance is created
 * lazily with double-checked locking, and it holds no other state.
 */
package com.melrenia.android.manager;

import android.content.Context;

import com.melrenia.android.slicemap.FileUtil;
import com.melrenia.android.util.ContextHelper;
import com.melrenia.android.util.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 应用缓存管理
 */
public class AppCacheManager {
	/**
	 * volatile, so the double-checked locking in getInstance never hands out a half-built
	 * instance.
	 */
	private static volatile AppCacheManager instance;

	private AppCacheManager() {

	}

	public static AppCacheManager getInstance() {
		if (instance == null) {
			synchronized (AppCacheManager.class) {
				if (instance == null) {
					instance = new AppCacheManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 清除缓存：图片缓存（内存与磁盘）和应用的缓存目录
	 * <p>
	 * Runs on its own thread; the listener is called on that thread once everything is deleted.
	 */
	public void clearCache(final OnClearListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					// The image caches are cleared only after the loader has been initialised, so
					// calling this early does not touch an unready loader.
					if (ImageLoader.getInstance().isInited()) {
						ImageLoader.getInstance().clearMemoryCache();
						ImageLoader.getInstance().clearDiskCache();
					}
					Context context = ContextHelper.getContext();
					deleteContents(context.getCacheDir());
					deleteContents(context.getExternalCacheDir());
				} catch (Exception e) {
					Logger.d(e);
				}
				// Reached even when a step above threw, so the listener is always told the clear
				// has ended, whether or not it succeeded.
				if (listener != null) {
					listener.onFinish();
				}
			}
		}.start();
	}

	private static void deleteContents(File dir) {
		// getExternalCacheDir can return null, and listFiles returns null for a missing or
		// unreadable directory; both cases leave nothing to delete.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			FileUtil.deleteFile(file);
		}
	}

	public interface OnClearListener {
		/**
		 * 清除完成
		 */
		void onFinish();
	}
}
