/*
 * Holds a vessel's latest movement report: draught, destination, expected arrival, navigation
 * status, position, report time and a list of heading and speed records. Every value, including
 * the numeric ones, is kept as a String, so callers must do any parsing or unit handling. No
 * accessor checks or converts its input.
 */
package com.melrenia.android.serve.vo.ship;

import java.util.List;

/**
 * 动态信息
 * 
 */
public class ShipDynamicInformation {

	/**
	 * 最大吃水，单位：m
	 */
	private String Draught;

	/**
	 * 目的地名称
	 */
	private String CountryOfDestination;

	/**
	 * 预计到达时间
	 */
	private String EstimatedArrivalDateTime;

	/**
	 * 航行状态
	 */
	private String Navistatus;

	/**
	 * 纬度,NorOSou：N为北纬，S为南纬
	 */
	private String LatitudeDegree;

	/**
	 * 经度,EorWest：E为东经，W为西经
	 */
	private String LongitudeDegree;

	/**
	 * 最近上报时间
	 */
	private String PostTime;

	/**
	 * 航向航速信息
	 */
	private List<ShipHeadingAndSpeedInformation> HeadingAndSpeedInformation;

	public String getDraught() {
		return Draught;
	}

	public void setDraught(String draught) {
		this.Draught = draught;
	}

	public String getCountryOfDestination() {
		return CountryOfDestination;
	}

	public void setCountryOfDestination(String countryOfDestination) {
		this.CountryOfDestination = countryOfDestination;
	}

	public String getEstimatedArrivalDateTime() {
		return EstimatedArrivalDateTime;
	}

	public void setEstimatedArrivalDateTime(String estimatedArrivalDateTime) {
		this.EstimatedArrivalDateTime = estimatedArrivalDateTime;
	}

	public String getNavistatus() {
		return Navistatus;
	}

	public void setNavistatus(String navistatus) {
		this.Navistatus = navistatus;
	}

	/**
	 * Latitude and longitude are stored as given; nothing here splits off a hemisphere letter or
	 * converts the text to a number.
	 */
	public String getLatitudeDegree() {
		return LatitudeDegree;
	}

	public void setLatitudeDegree(String latitudeDegree) {
		this.LatitudeDegree = latitudeDegree;
	}

	public String getLongitudeDegree() {
		return LongitudeDegree;
	}

	public void setLongitudeDegree(String longitudeDegree) {
		this.LongitudeDegree = longitudeDegree;
	}

	public String getPostTime() {
		return PostTime;
	}

	public void setPostTime(String postTime) {
		this.PostTime = postTime;
	}

	/**
	 * Returns the stored list itself, so callers that edit it change this record; null until set.
	 */
	public List<ShipHeadingAndSpeedInformation> getHeadingAndSpeedInformation() {
		return HeadingAndSpeedInformation;
	}

	public void setHeadingAndSpeedInformation(
			List<ShipHeadingAndSpeedInformation> headingAndSpeedInformation) {
		this.HeadingAndSpeedInformation = headingAndSpeedInformation;
	}

}
