/*
 * Runs GeoEngine's searches and collects every listener delivery, result objects and failure codes
 * alike, into one list. answer idles the main looper, then requires exactly one delivery and
 * removes it, so each search must end in a single callback. The tests check that a keyword gives a
 * result from another city or FAIL_NO_RESULT, and that of two quick reverse geocodes only the
 * latest is reported.
 */
package com.melrenia.android.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The search engine's rules on replies: the country-wide retry and stale reverse geocodes. */
@RunWith(RobolectricTestRunner.class)
public class GeoEngineTest {
	private GeoEngine engine;
	/**
	 * Failure codes are stored boxed, so answer can be compared with FAIL_NO_RESULT by
	 * assertEquals.
	 */
	private final List<Object> results = new ArrayList<>();

	@Before
	public void setUp() {
		engine = new GeoEngine(RuntimeEnvironment.getApplication());
		engine.setOnGeoResultListener(new GeoEngine.OnGeoResultListener() {
			@Override
			public void onRegeocodeSearched(RegeocodeResult result) {
				results.add(result);
			}

			@Override
			public void onPoiSearched(PoiResult result) {
				results.add(result);
			}

			@Override
			public void onGeocodeSearched(GeocodeResult result) {
				results.add(result);
			}

			@Override
			public void onFail(int code) {
				results.add(code);
			}
		});
	}

	/**
	 * Exactly one delivery is allowed, so a search that reported both a first try and a retry
	 * would fail here.
	 */
	private Object answer() {
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, results.size());
		return results.remove(0);
	}

	@Test
	public void keywordMissingInTheCityIsSearchedCountryWideOnce() {
		engine.poiSearch("外滩");
		// The result is in Shanghai, found beyond the search's own city.
		assertEquals("上海市", ((PoiResult) answer()).getPois().get(0).getCityName());

		engine.poiSearch("没有这个地方");
		// A keyword with no match anywhere ends in one failure code, not a further retry.
		assertEquals(GeoEngine.FAIL_NO_RESULT, answer());
	}

	@Test
	public void onlyTheLatestReverseGeocodeIsDelivered() {
		engine.reSearch(new LatLonPoint(30.2312, 120.1490), 200);
		LatLonPoint latest = new LatLonPoint(30.2906, 120.2126);
		// The first request's reply is never delivered; the one result must belong to this query
		// and point object.
		engine.reSearch(latest, 200);
		RegeocodeResult result = (RegeocodeResult) answer();
		assertSame(latest, result.getRegeocodeQuery().getPoint());
		assertEquals("杭州东站", result.getRegeocodeAddress().getBuilding());
	}
}
