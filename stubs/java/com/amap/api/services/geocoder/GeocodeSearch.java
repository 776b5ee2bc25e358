/*
 * Stand-in for the AMap search SDK's geocoder (com.amap.api.services.geocoder.GeocodeSearch), whose service
 * can't be had here, answered from the stand-in's place table (core.PlaceTable, stubs/data/places.csv):
 * - geocode: the places whose name or address matches the text, in the given city, best first;
 * - reverse geocode: province, city and district of the nearest place within LAND_RANGE (the table is
 *   sparse, so that range stands for "on land, in that district"), its township when it lies within
 *   TOWN_RANGE, and the building when it lies within the query's radius. Farther than LAND_RANGE from
 *   every place (at sea) every field, the formatted address too, is "".
 * Answers arrive on the main thread with code 1000.
 */
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceTable;
import com.amap.api.services.core.PlaceTable.Place;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GeocodeSearch {
	/** Within this many metres of a place a point counts as on land in the place's district. */
	public static final double LAND_RANGE = 25000;
	/** Within this many metres of a place a point lies in the place's township. */
	public static final double TOWN_RANGE = 3000;

	private OnGeocodeSearchListener mListener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		mListener = listener;
	}

	public void getFromLocationNameAsyn(final GeocodeQuery query) {
		List<Place> places = PlaceTable.places();
		final GeocodeResult result = places == null ? null : geocode(places, query);
		PlaceTable.deliver(new Runnable() {
			@Override
			public void run() {
				OnGeocodeSearchListener listener = mListener;
				if (listener != null) {
					listener.onGeocodeSearched(result, result == null ? PlaceTable.CODE_NO_DATA : PlaceTable.CODE_SUCCESS);
				}
			}
		});
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		List<Place> places = PlaceTable.places();
		final RegeocodeResult result = places == null ? null : regeocode(places, query);
		PlaceTable.deliver(new Runnable() {
			@Override
			public void run() {
				OnGeocodeSearchListener listener = mListener;
				if (listener != null) {
					listener.onRegeocodeSearched(result, result == null ? PlaceTable.CODE_NO_DATA : PlaceTable.CODE_SUCCESS);
				}
			}
		});
	}

	private static GeocodeResult geocode(List<Place> places, GeocodeQuery query) {
		final String text = query.getLocationName() == null ? "" : query.getLocationName().trim();
		List<Place> found = new ArrayList<Place>();
		if (!text.isEmpty()) {
			for (Place p : places) {
				if (rank(p, text) >= 0 && PlaceTable.inCity(p, query.city())) {
					found.add(p);
				}
			}
		}
		Collections.sort(found, new Comparator<Place>() {
			@Override
			public int compare(Place a, Place b) {
				return rank(a, text) - rank(b, text);
			}
		});
		List<GeocodeAddress> addresses = new ArrayList<GeocodeAddress>();
		for (Place p : found) {
			addresses.add(new GeocodeAddress(p.adminAddress() + p.address + p.name, new LatLonPoint(p.lat, p.lng)));
		}
		return new GeocodeResult(query, addresses);
	}

	/** 0 same name, 1 the text holds the name (a full address), 2 the name holds the text, 3 the address does; -1 none. */
	private static int rank(Place p, String text) {
		if (p.name.equals(text)) {
			return 0;
		}
		if (text.contains(p.name)) {
			return 1;
		}
		if (p.name.contains(text)) {
			return 2;
		}
		return p.address.contains(text) ? 3 : -1;
	}

	private static RegeocodeResult regeocode(List<Place> places, RegeocodeQuery query) {
		LatLonPoint point = query.getPoint();
		Place nearest = null;
		double best = Double.MAX_VALUE;
		if (point != null) {
			for (Place p : places) {
				double d = p.distanceTo(point.getLatitude(), point.getLongitude());
				if (d < best) {
					best = d;
					nearest = p;
				}
			}
		}
		RegeocodeAddress address;
		if (nearest == null || best > LAND_RANGE) {
			address = new RegeocodeAddress("", "", "", "", "", "");
		} else {
			String township = best <= TOWN_RANGE ? nearest.township() : "";
			String building = best <= query.radius() ? nearest.name : "";
			String format = nearest.adminAddress()
					+ (building.isEmpty() ? township : nearest.address + nearest.name);
			address = new RegeocodeAddress(format, nearest.province, nearest.city, nearest.district, township, building);
		}
		return new RegeocodeResult(query, address);
	}

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}
}
