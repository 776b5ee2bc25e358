/*
 * Holds one tile-map entry's file name, title and current-time flag through plain accessors.
 */
package com.melrenia.android.slicemap.vo;

/**
 * 瓦片图数据（RealData/GetRadarSatData 的条目）：文件名、标题与是否为当前时次
 */
public class SliceMapInfo {
	private String fileName;
	private String title;
	/**
	 * Defaults to false, so an entry is not the current one unless setIsNow(true) is called.
	 */
	private boolean isNow;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isNow() {
		return isNow;
	}

	public void setIsNow(boolean isNow) {
		this.isNow = isNow;
	}
}
