/*
 * Plain bean for one saved route that sorts newest-modified first through compareTo. Its points
 * are referenced by id through the pois string rather than held as objects, so loading the points
 * is the caller's job. The type field chooses between driving and boat.
 */
package com.melrenia.android.bean.po;

/**
 * 收藏路线
 * <p>
 * type: 1 驾车, 2 乘船. pois holds the ids of its points in order, joined by ':' (e.g. "12:15").
 * Sorting puts the most recently modified route first (stick to top sets modifyTime to now).
 */
public class PathPlanning implements Comparable<PathPlanning> {
	private int id;
	private String name;
	private String desc;
	private String remark;
	private String label;
	/**
	 * Place of the route in the user's list. compareTo does not use it and orders by modifyTime
	 * alone.
	 */
	private int position;
	private int type;
	/**
	 * Splitting on ':' gives the point ids in route order; a route with a single point has no
	 * separator.
	 */
	private String pois;
	private long createTime;
	private long modifyTime;
	private int userId;

	/**
	 * 是否为空路线（占位）
	 */
	public boolean isNull() {
		return false;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPois() {
		return pois;
	}

	public void setPois(String pois) {
		this.pois = pois;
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
	public int compareTo(PathPlanning another) {
		// The arguments are swapped so that the larger modifyTime sorts first: 200 against 100
		// gives Long.compare(100, 200) = -1, which puts the 200 route ahead. Long.compare avoids
		// the overflow that a subtraction cast to int could hit. Equal times compare as 0, so ties
		// keep their order only under a stable sort.
		return Long.compare(another.modifyTime, modifyTime);
	}
}
