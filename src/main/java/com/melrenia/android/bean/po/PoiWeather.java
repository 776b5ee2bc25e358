/*
 * Plain bean for one weather reading at a place, one row of poi_weather. The place is linked by
 * poiId, and item is an optional in-memory PoiItem. The readings are kept as unparsed strings, so
 * their units and formats are whatever the source wrote.
 */
package com.melrenia.android.bean.po;

/**
 * 地点天气（poi_weather 表）
 * item is the point it belongs to; rows read back from the database carry only poiId.
 */
public class PoiWeather {
	private int id;
	/**
	 * Foreign key to the PoiItem's id and the link that survives a database round trip; when item
	 * is null, look the place up by this id.
	 */
	private int poiId;
	/**
	 * Not kept in sync with poiId: setting item leaves poiId unchanged, and the reverse also
	 * holds.
	 */
	private PoiItem item;
	/**
	 * A long time value; this class enforces no unit for it.
	 */
	private long time;
	/**
	 * Every reading from wind to wave is a String, so a missing value is null and any number must
	 * be parsed by the caller.
	 */
	private String wind;
	private String pm;
	private String aqi;
	private String vis;
	private String temp;
	private String rain;
	private String humi;
	private String weather;
	private String pressure;
	private String wave;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPoiId() {
		return poiId;
	}

	public void setPoiId(int poiId) {
		this.poiId = poiId;
	}

	public PoiItem getItem() {
		return item;
	}

	public void setItem(PoiItem item) {
		this.item = item;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getWind() {
		return wind;
	}

	public void setWind(String wind) {
		this.wind = wind;
	}

	public String getPm() {
		return pm;
	}

	public void setPm(String pm) {
		this.pm = pm;
	}

	public String getAqi() {
		return aqi;
	}

	public void setAqi(String aqi) {
		this.aqi = aqi;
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

	public String getRain() {
		return rain;
	}

	public void setRain(String rain) {
		this.rain = rain;
	}

	public String getHumi() {
		return humi;
	}

	public void setHumi(String humi) {
		this.humi = humi;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public String getPressure() {
		return pressure;
	}

	public void setPressure(String pressure) {
		this.pressure = pressure;
	}

	public String getWave() {
		return wave;
	}

	public void setWave(String wave) {
		this.wave = wave;
	}
}
