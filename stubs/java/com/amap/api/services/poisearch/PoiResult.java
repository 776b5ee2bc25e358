/*
 * Stand-in for the AMap search SDK's POI answer (com.amap.api.services.poisearch.PoiResult): one page of
 * places from the stand-in's place table, the query it answers, and the cities where an unmatched
 * keyword does have places.
 */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;
import java.util.List;

public class PoiResult {
	private final PoiSearch.Query query;
	private final ArrayList<PoiItem> pois;
	private final List<SuggestionCity> suggestionCities;

	PoiResult(PoiSearch.Query query, ArrayList<PoiItem> pois, List<SuggestionCity> suggestionCities) {
		this.query = query;
		this.pois = pois;
		this.suggestionCities = suggestionCities;
	}

	public ArrayList<PoiItem> getPois() {
		return pois;
	}

	/** The very query object the search was made with. */
	public PoiSearch.Query getQuery() {
		return query;
	}

	public List<SuggestionCity> getSearchSuggestionCitys() {
		return suggestionCities;
	}
}
