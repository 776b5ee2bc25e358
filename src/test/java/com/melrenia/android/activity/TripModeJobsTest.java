/*
 * Robolectric tests that drive TripModeActivity through its tiles and through external starts
 * carrying "app_start_type" and "app_start_params", then check which screen it asked to open, the
 * trip mode left in NaviDataEngine, and the toasts for bad parameters. Each test resets the trip
 * mode first. External starts go through startWith, which waits for the first-start clearing. Then
 * opened waits for the plan to finish before taking the started intent. Params are colon-separated
 * "lat,lng" points.
 */
package com.melrenia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.melrenia.android.AppRun;
import com.melrenia.android.engine.NaviDataEngine;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The mode choice on TripModeActivity and the external start that plans at once. */
@RunWith(RobolectricTestRunner.class)
public class TripModeJobsTest {

	@Before
	public void setUp() {
		// a new process: no trip mode chosen yet
		NaviDataEngine.setTripMode(-1);
	}

	private static TripModeActivity startWith(String type, String params) {
		Intent intent = new Intent(AppRun.app(), TripModeActivity.class);
		intent.putExtra("app_start_type", type);
		intent.putExtra("app_start_params", params);
		return settled(AppRun.start(TripModeActivity.class, intent));
	}

	/** The first start clears the tables on two threads; they end before the test goes on. */
	private static TripModeActivity settled(final TripModeActivity trip) {
		// Both flags default to true when absent, so the wait ends only after each thread has
		// stored false for its own key.
		AppRun.waitFor(() -> !SPUtils.getBoolean(trip, "is_110_clear", true)
				&& !SPUtils.getBoolean(trip, "is_115_clear", true));
		return trip;
	}

	/** Waits for the plan to end and returns the screen it opened. */
	private static Intent opened(final Activity from) {
		// Peeking leaves the intent in place while the wait polls; getNextStartedActivity then
		// consumes it, so a later call sees only newer starts.
		AppRun.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	private static void assertOpens(Class<?> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void theTilesOpenTheirScreensInTheirTripMode() {
		// No start extras here, so the tiles are tried on an unplanned screen; each click's intent
		// is consumed at once, so every assertOpens reads the intent of its own click.
		TripModeActivity trip = settled(AppRun.start(TripModeActivity.class, null));
		trip.findViewById(R.id.ll_car).performClick();
		assertOpens(CarMainActivity.class, shadowOf(trip).getNextStartedActivity());
		assertEquals(1, NaviDataEngine.getTripMode());

		trip.findViewById(R.id.ll_ship).performClick();
		assertOpens(ShipMainActivity.class, shadowOf(trip).getNextStartedActivity());
		assertEquals(2, NaviDataEngine.getTripMode());
		// the ship plan starts empty
		assertNull(NaviDataEngine.getStartAddr());

		trip.findViewById(R.id.cv_icon).performClick();
		assertOpens(PersonCenterActivity.class, shadowOf(trip).getNextStartedActivity());
	}

	@Test
	public void aScreenOpenedWithoutTripModeGoesBackToTripMode() {
		SearchActivity search = AppRun.start(SearchActivity.class, null);
		Intent back = shadowOf(search).getNextStartedActivity();
		assertOpens(TripModeActivity.class, back);
		// getFlags is compared whole, so the return intent must carry exactly these two flags and
		// nothing else.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
		assertTrue(search.isFinishing());
	}

	@Test
	public void aLandStartPlansAndOpensTheRouteOrTheNavigation() {
		// Three points split into the first as start, the middle as the single pass and the last
		// as end, each stored as "(lat,lng)".
		TripModeActivity trip = startWith("land_path", "30.2592,120.1535:30.2437,120.1678:30.2906,120.2126");
		assertOpens(RouteActivity.class, opened(trip));
		assertEquals(1, NaviDataEngine.getTripMode());
		assertEquals("(30.2592,120.1535)", NaviDataEngine.getStartAddr());
		assertEquals(1, NaviDataEngine.getPasses().size());
		assertEquals("(30.2906,120.2126)", NaviDataEngine.getEndAddr());

		trip = startWith("land_navi", "30.2592,120.1535:30.2906,120.2126");
		Intent navi = opened(trip);
		assertOpens(NaviActivity.class, navi);
		// The default of true makes this fail when the extra is missing, so it proves the extra
		// was set to false.
		assertFalse(navi.getBooleanExtra("isemulator", true));
	}

	@Test
	public void aSeaStartPlansTheCourseAndOpensTheRouteOrTheNavigation() {
		TripModeActivity trip = startWith("sea_path", "30.0,122.5:29.9,122.2");
		assertOpens(RouteActivity.class, opened(trip));
		assertEquals(2, NaviDataEngine.getTripMode());
		assertTrue(NaviDataEngine.getShipLine() != null);

		trip = startWith("sea_navi", "30.0,122.5:29.9,122.2");
		assertOpens(NaviShipActivity.class, opened(trip));
	}

	@Test
	public void malformedParamsGiveTheCodesToasts() {
		TripModeActivity trip = startWith("land_path", "");
		assertEquals("参数错误:经纬度为空", ShadowToast.getTextOfLatestToast());
		trip = startWith("land_path", "30.2592,120.1535");
		assertEquals("参数错误：经纬度小于2", ShadowToast.getTextOfLatestToast());
		// The first point has no longitude, so the pair count check rejects the whole string.
		trip = startWith("land_path", "30.2592:30.2906,120.2126");
		assertEquals("参数错误:经纬度错误 ", ShadowToast.getTextOfLatestToast());
		// Only this third start is checked for having opened nothing; each startWith builds a
		// fresh activity.
		assertNull(shadowOf(trip).getNextStartedActivity());
		// a point that is no number is dropped with a toast; the rest still plans
		trip = startWith("land_path", "30.2592,120.1535:北纬,东经:30.2906,120.2126");
		assertTrue(ShadowToast.showedToast("参数错误 "));
		assertOpens(RouteActivity.class, opened(trip));
		// one point left after dropping the rest plans nothing
		trip = startWith("land_path", "31.2304,121.4737:上海,苏州");
		assertEquals("参数错误：经纬度小于2", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(trip).getNextStartedActivity());
	}
}
