/*
 * Holds one township's weather along the route as four independent strings, set and read through
 * plain accessors; nothing is parsed or checked, so each stays null until set.
 */
package com.melrenia.android.server;

/**
 * 沿途乡镇天气（LandNavigation/GetOnthewayWeather 的 Datas 条目）：乡镇名、天气、能见度、温度
 */
public class TownshipWeather {
	private String name;
	private String weather;
	/**
	 * Visibility and temperature are text, not numbers, so any numeric use is left to whoever
	 * reads them.
	 */
	private String vis;
	private String temp;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public String getVis() {
		return vis;
	}

	public void setVis(String vis) {
		this.vis = vis;
	}

	public String getTemp() {
		return temp;
	}

	public void setTemp(String temp) {
		this.temp = temp;
	}
}
