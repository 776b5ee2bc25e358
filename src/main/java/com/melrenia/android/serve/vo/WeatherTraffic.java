/*
 * Holds four URL strings for weather-related traffic data, each stored and returned by a plain
 * getter and setter pair with no checks, so any value, including null, is kept exactly as given.
 */
package com.melrenia.android.serve.vo;

/**
 * 气象影响下交通信息类
 */
public class WeatherTraffic {

	private String binUrl; // 二进制数据
	private String gridUrl;// 网格数据
	private String stationUrl; // 站点数据
	private String rainbowUrl; // 彩虹风数据

	public String getBinUrl() {
		return binUrl;
	}

	public void setBinUrl(String binUrl) {
		this.binUrl = binUrl;
	}

	public String getGridUrl() {
		return gridUrl;
	}

	public void setGridUrl(String gridUrl) {
		this.gridUrl = gridUrl;
	}

	public String getStationUrl() {
		return stationUrl;
	}

	public void setStationUrl(String stationUrl) {
		this.stationUrl = stationUrl;
	}

	public String getRainbowUrl() {
		return rainbowUrl;
	}

	public void setRainbowUrl(String rainbowUrl) {
		this.rainbowUrl = rainbowUrl;
	}

}
