package com.melrenia.android.common;

import android.graphics.Bitmap;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.melrenia.android.bean.vo.Disaster;
import com.melrenia.android.serve.ServeConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 加载灾害天气图标（universal-image-loader）
 */
public class ImageLoaderHelper {

	public interface LoadCallback {
		/**
		 * @param latLng the disaster's position
		 * @param bitmap its icon
		 */
		void onSucceed(LatLng latLng, Bitmap bitmap);

		void onFailed(String msg);
	}

	/**
	 * Loads the disaster's icon (its Icon path on the server, SERVER_URL + Icon) and hands it over
	 * with the disaster's position, on the main thread.
	 */
	public void load(final Disaster disaster, final LoadCallback callback) {
		String url = ServeConfig.SERVER_URL + disaster.getIcon();
		ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage == null) {
					callback.onFailed("图片加载失败");
				} else {
					callback.onSucceed(new LatLng(disaster.getLatitude(), disaster.getLongitude()), loadedImage);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				callback.onFailed(failReason == null || failReason.getCause() == null ? "图片加载失败"
						: failReason.getCause().getMessage());
			}
		});
	}
}
