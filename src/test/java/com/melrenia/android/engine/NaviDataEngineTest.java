/*
 * Exercises NaviDataEngine's static car plan: the start slot (-1), the end slot (-2), numbered
 * passes, which slot holds my location, and checkPois, which reports one code through the
 * listener. setUp sets trip mode 1 and initialises the plan, then resets LocationEngine's client
 * and inits it with this test's application, so checkPois can read the fix that fix() feeds. check
 * runs checkPois, idles the main looper and demands exactly one code. Codes seen: 2 with no end, 1
 * when my location has no fix, 5 when the fix equals the end, 0 when the plan is ready.
 */
package com.melrenia.android.engine;

import static com.melrenia.android.AppRun.poi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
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
import java.util.Arrays;
import java.util.List;

/** The points of a car plan: start (-1), end (-2) and passes, my location among them, and the check before planning. */
@RunWith(RobolectricTestRunner.class)
public class NaviDataEngineTest {
	/**
	 * Each onCheck code is queued; check takes them one at a time.
	 */
	private final List<Integer> codes = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		NaviDataEngine.setTripMode(1);
		NaviDataEngine.init();
		NaviDataEngine.getInstance();
		// LocationEngine keeps the client of the first context it saw; each test has a new one
		ReflectionHelpers.setStaticField(LocationEngine.class, "engine", null);
		LocationEngine.init(RuntimeEnvironment.getApplication());
		NaviDataEngine.setOnCheckPoiListener(new NaviDataEngine.OnCheckPoiListener() {
			@Override
			public void onCheck(int code, List<PoiItem> items) {
				codes.add(code);
			}
		});
	}

	/**
	 * Puts a GPS location into the shadow location manager, for LocationEngine to read when
	 * checkPois needs my location.
	 */
	private static void fix(double lat, double lng) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(location);
	}

	private int check() {
		NaviDataEngine.checkPois();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, codes.size());
		return codes.remove(0);
	}

	@Test
	public void emptySlotsAreFilledPassesFirstThenStartThenEnd() {
		// getSearchType gives the slot the next search fills: -2 while the end is empty, as my
		// location holds the start; 0 once an empty pass is added; 100 once pass and end are both
		// set and no slot is empty.
		assertEquals(-2, NaviDataEngine.getSearchType());
		NaviDataEngine.addPass(null);
		assertEquals(0, NaviDataEngine.getSearchType());
		NaviDataEngine.setPass(poi("河坊街", 30.2437, 120.1678), 0);
		NaviDataEngine.setEnds(poi("杭州东站", 30.2906, 120.2126));
		assertEquals(100, NaviDataEngine.getSearchType());

		// my location moves to the end; the start it leaves is empty
		NaviDataEngine.setLoc(-2);
		assertEquals(-2, NaviDataEngine.getLoc());
		assertEquals(-1, NaviDataEngine.getSearchType());
		// With my location at the end, the end address shows the my-location label.
		assertEquals("我的位置", NaviDataEngine.getEndAddr());
	}

	@Test
	public void swapReversesTheRouteAndMyLocationFollows() {
		PoiItem a = poi("河坊街", 30.2437, 120.1678);
		PoiItem b = poi("雷峰塔", 30.2310, 120.1488);
		PoiItem end = poi("杭州东站", 30.2906, 120.2126);
		NaviDataEngine.addPass(a);
		NaviDataEngine.addPass(b);
		NaviDataEngine.setEnds(end);

		// swap reverses start, passes and end, and the marker moves too: LOC_POI goes from start
		// to end, so getLoc is -2 and the list reads end, b, a, LOC_POI.
		NaviDataEngine.swap();
		assertEquals(-2, NaviDataEngine.getLoc());
		assertEquals(Arrays.asList(end, b, a, NaviDataEngine.LOC_POI), NaviDataEngine.getPathPoint());

		// Indexes count passes only: passes 0 and 1, b and a, trade places, giving end, a, b,
		// LOC_POI.
		NaviDataEngine.changePosition(0, 1);
		assertEquals(Arrays.asList(end, a, b, NaviDataEngine.LOC_POI), NaviDataEngine.getPathPoint());
	}

	@Test
	public void checkReportsEmptyPointsLocationFailureAndDuplicates() {
		// A fresh plan has no end, so the code is 2.
		assertEquals(2, check());

		NaviDataEngine.setEnds(poi("杭州东站", 30.2906, 120.2126));
		// End set, but my location has no fix yet, so the code is 1.
		assertEquals(1, check());

		fix(30.2906, 120.2126);
		// A fix at the end's own coordinates gives 5, start and end coinciding.
		assertEquals(5, check());

		fix(30.2592, 120.1535);
		assertEquals(0, check());
		// A fix elsewhere gives 0, and checkPois has written its coordinates into the start.
		assertEquals(30.2592, NaviDataEngine.getStarts().get(0).getLatitude(), 1e-9);
	}

	@Test
	public void checkWithoutMyLocationNeedsNoFix() {
		PoiItem start = poi("雷峰塔", 30.2310, 120.1488);
		// Two loaded points become start and end with no passes, and my location is neither, so
		// the check needs no fix and gives 0.
		NaviDataEngine.setData(Arrays.asList(start, poi("杭州东站", 30.2906, 120.2126)));
		assertSame(start, NaviDataEngine.getPathPoint().get(0));
		assertNull(NaviDataEngine.getPasses());
		assertEquals(0, check());
		// my location then chosen for the end keeps the loaded start; a loaded list marks it where it is
		NaviDataEngine.setLoc(-2);
		assertSame(start, NaviDataEngine.getPathPoint().get(0));
		NaviDataEngine.setData(Arrays.asList(NaviDataEngine.LOC_POI, start));
		// A loaded list that starts with LOC_POI puts my location at the start, -1.
		assertEquals(-1, NaviDataEngine.getLoc());
	}
}
