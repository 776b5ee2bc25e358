/*
 * Plain bean for one place, used for start, end and waypoints, search history and favourites; its
 * type code says which list it belongs to. It can point at a saved route both through pathId and
 * through a PathPlanning reference. compareTo sorts newest-modified first, and toString prints
 * title, detail, type and coordinates.
 */
package com.melrenia.android.bean.po;

/**
 * 地点（起点、终点、途经点、搜索历史与收藏点）
 * <p>
 * type: 1/2 调整选点(车/船), 3/4 搜索历史, 5/6 收藏, 7/8 地图选点, 9/10 我的位置。
 * Sorting puts the most recently modified point first (stick to top sets modifyTime to now).
 */
public class PoiItem implements Comparable<PoiItem> {
	private int id;
	/**
	 * The code is stored as a plain int, and nothing here keeps it within the listed range of 1 to
	 * 10.
	 */
	private int type;
	private int position;
	private String nickname;
	private String provinceName;
	private String cityName;
	private String title;
	private String detail;
	private double lat;
	private double lng;
	/**
	 * pathId and plan both refer to a route, and setting one does not update the other, so a
	 * caller that fills plan must keep pathId in step.
	 */
	private int pathId;
	private PathPlanning plan;
	private long createTime;
	/**
	 * compareTo reads only this field; createTime and position play no part in ordering.
	 */
	private long modifyTime;
	private int userId;

	/**
	 * 是否为空点（占位）
	 */
	public boolean isNull() {
		return false;
	}

	/**
	 * 是否为我的位置
	 */
	public boolean isLoc() {
		return false;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public int getPathId() {
		return pathId;
	}

	public void setPathId(int pathId) {
		this.pathId = pathId;
	}

	public PathPlanning getPlan() {
		return plan;
	}

	public void setPlan(PathPlanning plan) {
		this.plan = plan;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * 按修改时间倒序：修改时间越新越靠前
	 */
	@Override
	public int compareTo(PoiItem another) {
		// Same newest-first order as PathPlanning: modifyTime 300 against 100 gives
		// Long.compare(100, 300) = -1, so the newer point sorts first.
		return Long.compare(another.modifyTime, modifyTime);
	}

	@Override
	public String toString() {
		// A null title or detail prints as "null", because StringBuilder.append writes that text
		// for a null String.
		StringBuilder buffer = new StringBuilder();
		buffer.append("地点:{名称:").append(title).append(",");
		buffer.append("详细地址:").append(detail).append(",");
		buffer.append("类型:").append(type).append(",");
		// Coordinates print latitude first, then longitude, separated by a comma, followed by the
		// closing brace.
		buffer.append("坐标:").append(lat).append(",").append(lng).append("}");
		return buffer.toString();
	}
}
