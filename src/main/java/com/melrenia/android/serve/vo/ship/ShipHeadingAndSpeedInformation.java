/*
 * Holds one heading and speed record for a vessel. It pairs a generic measurement of type code,
 * value and unit with separate course, heading, speed and rate-of-turn strings. All fields are
 * independent Strings with plain accessors, so nothing keeps the measurement consistent with the
 * named fields.
 */
package com.melrenia.android.serve.vo.ship;

/**
 * 航向航速信息
 */
public class ShipHeadingAndSpeedInformation {

	/**
	 * Type code for the measurement held in the value and unit fields below; no codes are defined
	 * or checked here.
	 */
	private String MeasurementAttributeTypeCode;
	// 测量
	private String MeasurementValue;
	// 测量单位
	private String MeasurementUnitCode;
	/**
	 * 航向
	 */
	private String Course;

	/**
	 * 船首向
	 */
	private String Heading;

	/**
	 * 航速
	 */
	private String Speed;

	/**
	 * 转向率
	 */
	private String Rot;

	public String getMeasurementAttributeTypeCode() {
		return MeasurementAttributeTypeCode;
	}

	public void setMeasurementAttributeTypeCode(
			String measurementAttributeTypeCode) {
		this.MeasurementAttributeTypeCode = measurementAttributeTypeCode;
	}

	public String getMeasurementValue() {
		return MeasurementValue;
	}

	public void setMeasurementValue(String measurementValue) {
		this.MeasurementValue = measurementValue;
	}

	public String getMeasurementUnitCode() {
		return MeasurementUnitCode;
	}

	public void setMeasurementUnitCode(String measurementUnitCode) {
		this.MeasurementUnitCode = measurementUnitCode;
	}

	public String getCourse() {
		return Course;
	}

	public void setCourse(String course) {
		this.Course = course;
	}

	public String getHeading() {
		return Heading;
	}

	public void setHeading(String heading) {
		this.Heading = heading;
	}

	public String getSpeed() {
		return Speed;
	}

	public void setSpeed(String speed) {
		this.Speed = speed;
	}

	public String getRot() {
		return Rot;
	}

	public void setRot(String rot) {
		this.Rot = rot;
	}

}
