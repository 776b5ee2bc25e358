/*
 * Stand-in for the AMap search SDK's POI search (com.amap.api.services.poisearch.PoiSearch), whose
 * service can't be had here: keyword search (in a city or country-wide, paged) and bound search (places
 * within a radius of a centre, of the given types), answered from the stand-in's place table
 * (core.PlaceTable, stubs/data/places.csv). The answer arrives on the main thread with code 1000.
 */
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceTable;
import com.amap.api.services.core.PlaceTable.Place;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PoiSearch {
	private final Query mQuery;
	private SearchBound mBound;
	private OnPoiSearchListener mListener;

	public PoiSearch(Context context, Query query) {
		mQuery = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		mListener = listener;
	}

	public void setBound(SearchBound bound) {
		mBound = bound;
	}

	/** Searches now and hands the answer to the listener set at the time it arrives. */
	public void searchPOIAsyn() {
		final List<Place> places = PlaceTable.places();
		final PoiResult result = places == null ? null : search(places, mQuery, mBound);
		PlaceTable.deliver(new Runnable() {
			@Override
			public void run() {
				OnPoiSearchListener listener = mListener;
				if (listener != null) {
					listener.onPoiSearched(result, result == null ? PlaceTable.CODE_NO_DATA : PlaceTable.CODE_SUCCESS);
				}
			}
		});
	}

	private static PoiResult search(List<Place> places, Query query, final SearchBound bound) {
		final String keyword = query.keyword == null ? "" : query.keyword.trim();
		String[] types = query.category == null ? new String[0] : query.category.split("\\|");
		List<Place> found = new ArrayList<Place>();
		Set<String> otherCities = new LinkedHashSet<String>();
		for (Place p : places) {
			if (!matchesType(p, types)) {
				continue;
			}
			if (bound != null) {
				// a bound search ignores the city; an empty keyword takes every place in the bound
				if (bound.center == null
						|| p.distanceTo(bound.center.getLatitude(), bound.center.getLongitude()) > bound.radius
						|| (!keyword.isEmpty() && matchRank(p, keyword) < 0)) {
					continue;
				}
			} else if (keyword.isEmpty() || matchRank(p, keyword) < 0) {
				continue;
			} else if (!PlaceTable.inCity(p, query.city)) {
				otherCities.add(p.city);
				continue;
			}
			found.add(p);
		}
		if (bound != null && bound.distanceSort) {
			Collections.sort(found, new Comparator<Place>() {
				@Override
				public int compare(Place a, Place b) {
					return Double.compare(a.distanceTo(bound.center.getLatitude(), bound.center.getLongitude()),
							b.distanceTo(bound.center.getLatitude(), bound.center.getLongitude()));
				}
			});
		} else if (!keyword.isEmpty()) {
			Collections.sort(found, new Comparator<Place>() {
				@Override
				public int compare(Place a, Place b) {
					return matchRank(a, keyword) - matchRank(b, keyword);
				}
			});
		}
		// pages are counted from 0, as the app does
		int size = query.pageSize > 0 ? query.pageSize : 20;
		int from = Math.max(query.pageNum, 0) * size;
		ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
		for (int i = from; i < found.size() && i < from + size; i++) {
			pois.add(found.get(i).toPoiItem());
		}
		List<SuggestionCity> suggestions = new ArrayList<SuggestionCity>();
		if (found.isEmpty()) {
			for (String city : otherCities) {
				suggestions.add(new SuggestionCity(city));
			}
		}
		return new PoiResult(query, pois, suggestions);
	}

	private static boolean matchesType(Place p, String[] types) {
		boolean any = false;
		for (String t : types) {
			if (t.trim().isEmpty()) {
				continue;
			}
			any = true;
			if (p.type.contains(t.trim())) {
				return true;
			}
		}
		return !any;
	}

	/** 0 same name, 1 name starts with the keyword, 2 name contains it, 3 address or type does; -1 no match. */
	private static int matchRank(Place p, String keyword) {
		String k = keyword.toLowerCase();
		String name = p.name.toLowerCase();
		if (name.equals(k)) {
			return 0;
		}
		if (name.startsWith(k)) {
			return 1;
		}
		if (name.contains(k)) {
			return 2;
		}
		if (p.address.toLowerCase().contains(k) || p.type.contains(keyword)) {
			return 3;
		}
		return -1;
	}

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemSearched(PoiItem item, int rCode);
	}

	/** A search: keyword, types ("a|b"), city (name or area code; "" for the whole country) and page. */
	public static class Query {
		private final String keyword;
		private final String category;
		private final String city;
		private int pageNum = 0;
		private int pageSize = 20;

		public Query(String keyword, String category, String city) {
			this.keyword = keyword;
			this.category = category;
			this.city = city;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (!(o instanceof Query)) {
				return false;
			}
			Query q = (Query) o;
			return pageNum == q.pageNum && pageSize == q.pageSize && same(keyword, q.keyword)
					&& same(category, q.category) && same(city, q.city);
		}

		@Override
		public int hashCode() {
			return (keyword + "|" + category + "|" + city).hashCode() * 31 + pageNum * 7 + pageSize;
		}

		private static boolean same(String a, String b) {
			return a == null ? b == null : a.equals(b);
		}
	}

	/** Places within radius metres of centre, nearest first when distanceSort. */
	public static class SearchBound {
		private final LatLonPoint center;
		private final int radius;
		private final boolean distanceSort;

		public SearchBound(LatLonPoint center, int radius, boolean distanceSort) {
			this.center = center;
			this.radius = radius;
			this.distanceSort = distanceSort;
		}
	}
}
