/*
 * Turns the GPS fix held by Robolectric's location manager into a PoiItem through LocationEngine's
 * listener. setUp resets the engine's static client and initialises it with this test's
 * application, so it reads this test's location manager. Each request idles the main looper so its
 * callbacks have run before the asserts. With no fix the request fails with a tip; after a fix it
 * gives one item with the coordinates and the city and province of the place.
 */
package com.melrenia.android.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.melrenia.android.bean.po.PoiItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** "My location" as a point: one GPS fix per request, with the city of the place it is at. */
@RunWith(RobolectricTestRunner.class)
public class LocationEngineTest {

	private LocationManager mLocationManager;
	/**
	 * Items and tips are gathered across both requests, so the counts after the second request
	 * still include the first.
	 */
	private final List<PoiItem> mItems = new ArrayList<>();
	private final List<String> mFails = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// LocationEngine keeps one client per process; each test's application is a new process.
		ReflectionHelpers.setStaticField(LocationEngine.class, "engine", null);
		Context ctx = RuntimeEnvironment.getApplication();
		mLocationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		LocationEngine.init(ctx);
	}

	@Test
	public void givesTheGpsFixOrFails() {
		request();
		// With no fix the only outcome is one tip; the list's toString gives the bracketed form
		// compared here.
		assertEquals("[定位失败]", mFails.toString());
		assertTrue(mItems.isEmpty());

		// West Lake, Hangzhou.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.2592);
		fix.setLongitude(120.1535);
		fix.setTime(System.currentTimeMillis());
		// The fix becomes the manager's GPS location before the second request.
		shadowOf(mLocationManager).simulateLocation(fix);
		request();
		assertEquals(1, mItems.size());
		PoiItem item = mItems.get(0);
		assertEquals(30.2592, item.getLat(), 1e-9);
		assertEquals(120.1535, item.getLng(), 1e-9);
		assertEquals("杭州市", item.getCityName());
		// The title is the city name.
		assertEquals("杭州市", item.getTitle());
		assertEquals("浙江省", item.getProvinceName());
		// Still one tip: the second request added no new failure.
		assertEquals(1, mFails.size());
	}

	private void request() {
		LocationEngine.getLocPoiItem(new LocationEngine.OnLocChangedListener() {
			@Override
			public void onChanged(PoiItem poiItem) {
				mItems.add(poiItem);
			}

			@Override
			public void onFail(String tip) {
				mFails.add(tip);
			}
		});
		// Runs the posted callbacks before request returns.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
