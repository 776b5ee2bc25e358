/*
 * Defines the base server URLs, each passed through ServeConfig.url, and the update and plugin
 * addresses built on them. It adds helpers that map remote URLs and offline images onto paths
 * under FileUtil.getAppRootPath(). PathManager extends it.
 */
package com.melrenia.android.slicemap;

import com.melrenia.android.serve.ServeConfig;

import java.io.File;

public class BasePathManager {
	/**
	 * api的根目录。
	 */
	public static final String API_ROOT = ServeConfig.url("http://203.0.113.10:81/");

	public static final String JAVA_WEBAPI_ROOT = ServeConfig.url("http://203.0.113.10:8088/weather-web/api/");

	/**
	 * java服务端的链接地址
	 */
	public static final String JAVA_API_ROOT_STRING = ServeConfig.url("http://203.0.113.10:8088/weather-web/");

	public static final String PLUGIN_DOWNLOAD_URL_STRING = JAVA_API_ROOT_STRING + "upload/";
	public static final String ZJMB_GOV_ROOT = "http://www.bureau.example";


	public static final String UPDATE_APK_URL = API_ROOT + "APKupdate/update.txt";
	public static final String PLUGIN_URL = API_ROOT + "apkupdate/plugin/";


	/**
	 * 根据url获取本地文件路径
	 * @param url
	 * @return
	 */
	public static String getLocalPathByUrl(String url) {
		int index = url.lastIndexOf(":");
		String tempUrl = url.substring(index + 1);
		tempUrl = tempUrl.replace("?","");
		tempUrl = tempUrl.replace("=","");
		String localPath = FileUtil.getAppRootPath() + tempUrl;
		File localFile = new File(localPath);
		if (localFile.exists()) {
			return localPath;
		} else {
			return localPath;
		}
	}
	/**
	 * 离线包图片的路径
	 */

	public static String getOfflineImagePath() {
		String path = FileUtil.getAppRootPath() + "offline" + File.separator + "images" + File.separator;
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return path;
	}


	public static String getMyWeatherMenu() {
		return JAVA_API_ROOT_STRING + "menu/menu.xml";
	}
}
