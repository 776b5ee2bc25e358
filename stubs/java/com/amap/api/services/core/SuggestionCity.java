/*
 * Stand-in for the AMap search SDK's suggested city (com.amap.api.services.core.SuggestionCity): a city
 * in which a keyword that found nothing in the requested city does have places. The app only checks
 * whether such suggestions exist.
 */
package com.amap.api.services.core;

public class SuggestionCity {
	private final String cityName;

	public SuggestionCity(String cityName) {
		this.cityName = cityName;
	}
}
