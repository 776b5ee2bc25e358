/*
 * Stand-in for the AMap search SDK's place result (com.amap.api.services.core.PoiItem): one row of the
 * place table in stubs/data/places.csv (see PlaceTable), as POI searches return it.
 */
package com.amap.api.services.core;

public class PoiItem {
	private final LatLonPoint point;
	private final String title;
	private final String snippet;
	private String provinceName;
	private String cityName;

	public PoiItem(LatLonPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getTitle() {
		return title;
	}

	/** The place's address. */
	public String getSnippet() {
		return snippet;
	}

	public String getCityName() {
		return cityName;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}
}
