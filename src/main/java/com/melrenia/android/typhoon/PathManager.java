/*
 * Builds the app's storage directories from one root path and makes sure each one exists before
 * returning it. Every public getter appends a fixed relative folder to getRootPath() and passes
 * the result through getDirPath. Storage state is therefore checked again on each call, and the
 * root can switch between external storage and the data directory at runtime.
 */
package com.melrenia.android.typhoon;

import android.os.Environment;

import java.io.File;

public class PathManager {

	/* 内部存储数据目录下的包名 */
	private static final String OWN_DATAPATH = "com.melrenia.android.safenavigate";

	/* 应用路径 */
	private static final String APP_SRC = "melrenia/safenavigate";

	private static final String DOWNLOAD_FILE = "download/";// 下载文件
	private static final String APK_FILE = "apk/";// APK文件
	private static final String MAIN = "main/";// 运维用户路径
	private static final String PHOTO = "photo/";// 拍照保存路径
	/**
	 * Nested folders such as photo/satellite/ and contour/bin/ sit under their parent folder, and
	 * mkdirs creates the parent too when needed.
	 */
	private static final String PHOTO_SATELLITE = "photo/satellite/";
	private static final String PHOTO_RADAR = "photo/radar/";
	private static final String PDF = "pdf/";
	private static final String PHOTO_PDF = "pdf/photo/";
	private static final String CONTOUR = "contour/";// 等值面
	private static final String CONTOUR_BIN = "contour/bin/";// 等值面bin文件
	private static final String STATION = "station/";
	private static final String STATION_BIN = "station/bin/";// 站点信息bin文件
	private static final String GRID = "grid/";// 格点信息bin文件
	private static final String TYPHOON = "typhoon/";// 台风

	private static final String CACHE_WEATHER = "weather/";
	private static final String CACHE_MAP = "map/";
	private static final String CACHE_USER = "user/";

	private static final String PHOPO_WALLS = "photoWalls/";// 照片墙

	/**
	 * Uses external storage when it is mounted, otherwise the app data directory. The result
	 * always ends with melrenia/safenavigate/ and a separator.
	 */
	private static String getRootPath() {
		String rootPath = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)
				? Environment.getExternalStorageDirectory().getPath()
				: Environment.getDataDirectory() + "/data/" + OWN_DATAPATH;
		// Example: with external storage at /storage/emulated/0 the root is
		// /storage/emulated/0/melrenia/safenavigate/. Otherwise the root is the data directory
		// plus /data/, the package string and that same suffix.
		return rootPath + File.separator + APP_SRC + File.separator;
	}

	/**
	 * 获得确保存在的目录路径
	 * 
	 * @param path
	 * @return
	 */
	private static String getDirPath(String path) {
		// mkdirs creates every missing folder in the chain. Its boolean result is not checked, so
		// the path string is returned whether or not the folder now exists.
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return path;
	}

	/**
	 * 获得运维人员的私有路径
	 * 
	 * @return
	 */
	public static String getMainPath() {
		// Each getter returns a string ending with a separator, so callers can append a file name
		// directly.
		String path = getRootPath() + MAIN;
		return getDirPath(path);
	}

	/**
	 * 获得拍照存储路径 path/photo/
	 * 
	 * @return
	 */
	public static String getPhotoPath() {
		String path = getRootPath() + PHOTO;
		return getDirPath(path);
	}

	/**
	 * 获得雷达拍照路径 path/photo/radar
	 * 
	 * @return
	 */
	public static String getRadarPhotoPath() {
		// Example: the radar path resolves to <root>melrenia/safenavigate/photo/radar/.
		String path = getRootPath() + PHOTO_RADAR;
		return getDirPath(path);
	}

	/**
	 * 获得卫星拍照路径 path/photo/satellite
	 * 
	 * @return
	 */
	public static String getSatellitePhotoPath() {
		String path = getRootPath() + PHOTO_SATELLITE;
		return getDirPath(path);
	}

	/**
	 * 获得地图缓存路径
	 * 
	 * @return
	 */
	public static String getMapCachePath() {
		String path = getRootPath() + CACHE_MAP;
		return getDirPath(path);
	}

	/**
	 * 获得用户缓存路径,存储用户头像
	 * 
	 * @return
	 */
	public static String getUserCachePath() {
		String path = getRootPath() + CACHE_USER;
		return getDirPath(path);
	}

	/**
	 * 获得天气缓存路径,存储周边天气
	 * 
	 * @return
	 */
	public static String getWeatherCachePath() {
		String path = getRootPath() + CACHE_WEATHER;
		return getDirPath(path);
	}

	/**
	 * 站点数据缓存路径
	 * 
	 * @return
	 */
	public static String getStationCachePath() {
		String path = getRootPath() + STATION;
		return getDirPath(path);
	}

	/**
	 * 站点数据 bin文件需侧路径
	 * 
	 * @return
	 */
	public static String getStationBinCachePath() {
		String path = getRootPath() + STATION_BIN;
		return getDirPath(path);
	}

	/**
	 * 格点数据存储路径
	 * 
	 * @return
	 */
	public static String getGridCachePath() {
		String path = getRootPath() + GRID;
		return getDirPath(path);
	}

	/**
	 * 等值面缓存路径
	 * 
	 * @return
	 */
	public static String getContourCachePath() {
		String path = getRootPath() + CONTOUR;
		return getDirPath(path);
	}

	/**
	 * 等值面bin路径
	 * 
	 * @return
	 */
	public static String getContourBinCachePath() {
		String path = getRootPath() + CONTOUR_BIN;
		return getDirPath(path);
	}

	/**
	 * pdf缓存路径
	 * 
	 * @return
	 */
	public static String getPdfCachePath() {
		String path = getRootPath() + PDF;
		return getDirPath(path);
	}

	/**
	 * PDF证件照缓存路径
	 * 
	 * @return
	 */
	public static String getPdfPhotoCachePath() {
		String path = getRootPath() + PHOTO_PDF;
		return getDirPath(path);
	}

	/**
	 * 船舶照片墙路径
	 * 
	 * @return
	 */
	public static String getPhotoWallCachePath() {
		// Resolves to the photoWalls/ folder under the app root.
		String path = getRootPath() + PHOPO_WALLS;
		return getDirPath(path);
	}

	/**
	 * 下载文件
	 * 
	 * @return
	 */
	public static String getDownloadFile() {
		// Despite the name, this returns a directory path, not a file.
		String path = getRootPath() + DOWNLOAD_FILE;
		return getDirPath(path);
	}

	/**
	 * APK文件
	 * 
	 * @return
	 */
	public static String getAPKFile() {
		String path = getRootPath() + APK_FILE;
		return getDirPath(path);
	}

	/**
	 * Typhoon data directory, for example <root>/melrenia/safenavigate/typhoon/.
	 */
	public static String getTyphoonFile() {
		String path = getRootPath() + TYPHOON;
		return getDirPath(path);
	}
}
