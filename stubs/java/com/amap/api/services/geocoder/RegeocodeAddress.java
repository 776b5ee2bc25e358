/*
 * Stand-in for the AMap search SDK's reverse-geocode address (com.amap.api.services.geocoder.RegeocodeAddress).
 * Every field is a string, "" where nothing is known (at sea all of them are "").
 */
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
	private final String formatAddress;
	private final String province;
	private final String city;
	private final String district;
	private final String township;
	private final String building;

	RegeocodeAddress(String formatAddress, String province, String city, String district, String township,
			String building) {
		this.formatAddress = formatAddress;
		this.province = province;
		this.city = city;
		this.district = district;
		this.township = township;
		this.building = building;
	}

	public String getFormatAddress() {
		return formatAddress;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getTownship() {
		return township;
	}

	public String getBuilding() {
		return building;
	}
}
