/*
 * Part of the stand-in for the AMap search SDK (com.amap.api.services), whose search service can't be
 * had here: the small table of places that answers every POI search, geocode and reverse geocode. It is
 * read once from places.csv in the directory named by the system property "safenavi.stubs.data"
 * (default "stubs/data", relative to the working directory); columns: name, type, province, city,
 * district, address, lat, lng. Also the distance, city matching and main-thread delivery that the search
 * classes share.
 */
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PlaceTable {
	/** Result code of a search that was answered. */
	public static final int CODE_SUCCESS = 1000;
	/** Result code when the place table can't be read. */
	public static final int CODE_NO_DATA = 1900;

	/** The directory of the stand-ins' data files. */
	public static final String DATA_PROPERTY = "safenavi.stubs.data";

	private static final double EARTH_RADIUS = 6371008.8;
	/** The township is the part of an address up to its 街道 / 镇 / 乡. */
	private static final Pattern TOWNSHIP = Pattern.compile("^(.+?(街道|镇|乡))");

	/** Telephone area codes of the cities in the table (the app names Hangzhou as "0571"). */
	private static final Map<String, String> CITY_CODES = new HashMap<String, String>();

	static {
		CITY_CODES.put("0571", "杭州市");
		CITY_CODES.put("0573", "嘉兴市");
		CITY_CODES.put("0575", "绍兴市");
		CITY_CODES.put("0574", "宁波市");
		CITY_CODES.put("0580", "舟山市");
		CITY_CODES.put("021", "上海市");
		CITY_CODES.put("0512", "苏州市");
		CITY_CODES.put("025", "南京市");
		CITY_CODES.put("010", "北京市");
		CITY_CODES.put("022", "天津市");
		CITY_CODES.put("0532", "青岛市");
		CITY_CODES.put("0411", "大连市");
		CITY_CODES.put("0592", "厦门市");
		CITY_CODES.put("020", "广州市");
		CITY_CODES.put("0755", "深圳市");
	}

	private static List<Place> sPlaces;

	private PlaceTable() {
	}

	/** One row of the table. */
	public static final class Place {
		public final String name;
		public final String type;
		public final String province;
		public final String city;
		public final String district;
		public final String address;
		public final double lat;
		public final double lng;

		Place(String[] f) {
			name = f[0].trim();
			type = f[1].trim();
			province = f[2].trim();
			city = f[3].trim();
			district = f[4].trim();
			address = f[5].trim();
			lat = Double.parseDouble(f[6].trim());
			lng = Double.parseDouble(f[7].trim());
		}

		/** The township (街道 / 镇 / 乡) the address starts with, or "". */
		public String township() {
			Matcher m = TOWNSHIP.matcher(address);
			return m.find() ? m.group(1) : "";
		}

		/** Province, city (when it differs, as for the municipalities) and district. */
		public String adminAddress() {
			return province + (city.equals(province) ? "" : city) + district;
		}

		public double distanceTo(double latitude, double longitude) {
			return distance(lat, lng, latitude, longitude);
		}

		public PoiItem toPoiItem() {
			PoiItem item = new PoiItem(new LatLonPoint(lat, lng), name, address);
			item.setProvinceName(province);
			item.setCityName(city);
			return item;
		}
	}

	/** All places, or null when the table can't be read. */
	public static synchronized List<Place> places() {
		if (sPlaces == null) {
			File file = new File(System.getProperty(DATA_PROPERTY, "stubs/data"), "places.csv");
			List<Place> places = new ArrayList<Place>();
			try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file),
					StandardCharsets.UTF_8))) {
				String line = in.readLine(); // header
				while ((line = in.readLine()) != null) {
					String[] f = line.split(",");
					if (f.length >= 8) {
						places.add(new Place(f));
					}
				}
			} catch (IOException | NumberFormatException e) {
				System.err.println("PlaceTable: can't read " + file.getAbsolutePath() + ": " + e);
				return null;
			}
			sPlaces = Collections.unmodifiableList(places);
		}
		return sPlaces;
	}

	/** Great-circle distance in metres. */
	public static double distance(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1);
		double p2 = Math.toRadians(lat2);
		double dp = p2 - p1;
		double dl = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	/**
	 * Whether a place lies in the city given as a search asks for it: blank means the whole country,
	 * else a city name (with or without 市) or its area code.
	 */
	public static boolean inCity(Place place, String city) {
		if (city == null || city.trim().isEmpty()) {
			return true;
		}
		String c = city.trim();
		String byCode = CITY_CODES.get(c);
		if (byCode != null) {
			return byCode.equals(place.city);
		}
		return place.city.equals(c) || place.city.equals(c + "市");
	}

	/** Hands a search answer to the main thread, where the SDK's callbacks arrive. */
	public static void deliver(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
