/*
 * Holds one vessel's identifiers, dimensions, reference distances, movement report and update
 * metadata. Scalar values are Strings stored as given, and the nested ShipDynamicInformation
 * carries the movement data with its own heading and speed list. A ShipBizResult's vessel list
 * therefore forms a tree: vessel, then movement report, then heading and speed records. No
 * accessor validates, parses or copies its value.
 */
package com.melrenia.android.serve.vo.ship;

/**
 * 船细信息
 */
public class ShipVesselInformation {
	/**
	 * IMO编码
	 */
	private String IMONumber;

	/**
	 * 呼号
	 */
	private String VesselCallNumber;

	/**
	 * MMSI编码
	 */
	private String MMSINumber;

	/**
	 * 船英文名称
	 */
	private String VesselEnglishName;

	/**
	 * 船舶类型
	 */
	private String VesselType;

	/**
	 * 全长,单位：m
	 */
	private String VesselLength;

	/**
	 * 船宽,单位：m
	 */
	private String VesselMouldedBreadth;

	/**
	 * 船舶位置到船左侧距离，单位：m
	 */
	private String LeftReference;

	/**
	 * 船舶位置到船尾侧距离，单位：m
	 */
	private String TrailReference;

	/**
	 * 动态信息
	 */
	private ShipDynamicInformation DynamicInformation;

	/**
	 * 时区标识
	 */
	private String TimeZoneIdentifier;

	/**
	 * 更新时间,yyyy-MM-dd HH:mm:ss
	 */
	private String UpdateDateTime;

	

	public String getIMONumber() {
		return IMONumber;
	}

	public void setIMONumber(String imoNumber) {
		this.IMONumber = imoNumber;
	}

	public String getVesselCallNumber() {
		return VesselCallNumber;
	}

	public void setVesselCallNumber(String vesselCallNumber) {
		this.VesselCallNumber = vesselCallNumber;
	}

	public String getMMSINumber() {
		return MMSINumber;
	}

	public void setMMSINumber(String mmsiNumber) {
		this.MMSINumber = mmsiNumber;
	}

	public String getVesselEnglishName() {
		return VesselEnglishName;
	}

	public void setVesselEnglishName(String vesselEnglishName) {
		this.VesselEnglishName = vesselEnglishName;
	}

	public String getVesselType() {
		return VesselType;
	}

	public void setVesselType(String vesselType) {
		this.VesselType = vesselType;
	}

	/**
	 * Length and breadth stay as text, so callers must parse them before doing arithmetic, and a
	 * missing value is null.
	 */
	public String getVesselLength() {
		return VesselLength;
	}

	public void setVesselLength(String vesselLength) {
		this.VesselLength = vesselLength;
	}

	public String getVesselMouldedBreadth() {
		return VesselMouldedBreadth;
	}

	public void setVesselMouldedBreadth(String vesselMouldedBreadth) {
		this.VesselMouldedBreadth = vesselMouldedBreadth;
	}

	public String getLeftReference() {
		return LeftReference;
	}

	public void setLeftReference(String leftReference) {
		this.LeftReference = leftReference;
	}

	public String getTrailReference() {
		return TrailReference;
	}

	public void setTrailReference(String trailReference) {
		this.TrailReference = trailReference;
	}

	/**
	 * Returns the nested object itself, so editing what it returns changes this vessel's movement
	 * data; null until set.
	 */
	public ShipDynamicInformation getDynamicInformation() {
		return DynamicInformation;
	}

	public void setDynamicInformation(
			ShipDynamicInformation dynamicInformation) {
		this.DynamicInformation = dynamicInformation;
	}

	public String getTimeZoneIdentifier() {
		return TimeZoneIdentifier;
	}

	public void setTimeZoneIdentifier(String timeZoneIdentifier) {
		this.TimeZoneIdentifier = timeZoneIdentifier;
	}

	/**
	 * The stored text is not checked against the documented pattern, so parsing it can fail if
	 * another form was set.
	 */
	public String getUpdateDateTime() {
		return UpdateDateTime;
	}

	public void setUpdateDateTime(String updateDateTime) {
		this.UpdateDateTime = updateDateTime;
	}

}
