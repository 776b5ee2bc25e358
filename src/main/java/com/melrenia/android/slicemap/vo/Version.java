/*
 * Holds the version information returned by an update check: server version, update and
 * force-update flags, download URL and notes. It also keeps two client-side fields, the last time
 * a prompt was shown and whether the user cancelled. All fields are plain get/set pairs.
 */
package com.melrenia.android.slicemap.vo;

/**
 * 服务器端更新请求返回的版本实体类
 */
public class Version {

	/**
	 * Evaluates to 604,800,000, which is seven days if read as milliseconds (86,400,000 per day),
	 * and still fits in an int.
	 */
	public static final int MAX_TIMES = 86400000 * 7;

	private String version;// 服务器版本号
	private boolean isUpdate;// 是否 有更新
	private String downloadUrl;// 下载地址
	private boolean forceUpdate; // 是否强制更新
	private String notes;// 版本的备注

	private long lastShowTime;
	private boolean isCancel = false;// 用户点击取消更新，置取消更新为真

	public boolean isUpdate() {
		return isUpdate;
	}

	public void setIsUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}

	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public boolean isCancel() {
		return isCancel;
	}

	public void setIsCancel(boolean isCancel) {
		this.isCancel = isCancel;
	}

	public long getLastShowTime() {
		return lastShowTime;
	}

	public void setLastShowTime(long lastShowTime) {
		this.lastShowTime = lastShowTime;
	}

	/**
	 * Prints only the version, the update flag and the force-update flag; the download URL, notes,
	 * show time and cancel flag are left out.
	 */
	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();
		sb.append("{version:").append(this.version).append(",");
		sb.append("{isUpdate:").append(this.isUpdate).append(",");
		sb.append("{foreUpdate:").append(this.forceUpdate).append("}");

		return sb.toString();
	}

}
