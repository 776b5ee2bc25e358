/*
 * Stand-in for the AMap search SDK's suggested city (com.amap.api.services.core.SuggestionCity): a city
 * in which a keyword that found nothing in the requested city does have places. The app only checks
 * whether such suggestions exist, so the city's name is not kept.
 */
package com.amap.api.services.core;

public class SuggestionCity {
	public SuggestionCity(String cityName) {
	}
}
