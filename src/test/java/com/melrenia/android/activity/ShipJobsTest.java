/*
 * Walks the ship-navigation screens under Robolectric against the stub server: planning a course
 * between ports, searching ports, drawing weather and sea layers on the route map, adjusting
 * points, a voyage plan with a simulated run, and ship lookup. Each test reaches the ship home
 * through home(), which first sets the device location at sea, and moves on with open(), which
 * builds the next activity from the intent the previous one started. Waiting is done by until(),
 * which advances the main looper's clock and sleeps in real time so the app's background threads
 * can answer. Much of the state is read by reflection on private fields of the activities and of
 * the map library's objects.
 */
package com.melrenia.android.activity;

import static com.melrenia.android.AppRun.click;
import static com.melrenia.android.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.TileOverlay;
import com.melrenia.android.AppRun;
import com.melrenia.android.bean.vo.SeaPort;
import com.melrenia.android.engine.LocationEngine;
import com.melrenia.android.engine.NaviDataEngine;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.test.TestShipNaviActivity;
import com.melrenia.android.util.TTSController;
import com.melrenia.android.view.ShipMainView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import stubserver.SeaRoutes;

/** Ship jobs, from TripModeActivity's "船e行" against the server in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class ShipJobsTest {

	@Before
	public void freshStart() throws Exception {
		// Each test's application is a new process: its own location client and speech; the plan
		// home starts with no points, as after the last plan screen closed.
		ReflectionHelpers.setStaticField(LocationEngine.class, "engine", null);
		// With the static cleared, init builds a new engine bound to this test's application.
		LocationEngine.init(AppRun.app());
		// The speech manager is static; clearing it keeps a previous test's instance from being
		// reused.
		TTSController.ttsManager = null;
		NaviDataEngine.needClear();
	}

	@Test
	public void planHomeKeepsPointsDefaultsAndSavedRoutes() {
		ActivityController<ShipMainActivity> ship = home();
		// The default time is the next whole hour, shown as date and hour on two lines: at 14:20
		// the screen shows that day and 15:00.
		Calendar next = Calendar.getInstance();
		next.add(Calendar.HOUR_OF_DAY, 1);
		String text = AppRun.visibleText(ship.get());
		assertTrue(text, text.contains(new SimpleDateFormat("yyyy-MM-dd\nHH:00").format(next.getTime())));
		// 20 is only the hint, so the speed field itself stays empty unless something is typed
		// into it.
		assertEquals("20", ((EditText) ship.get().findViewById(R.id.et_ship_search_speed)).getHint().toString());

		pickPort(ship, R.id.tv_start, "北仑");
		pickPort(ship, R.id.tv_end, "台州");
		// Swap exchanges the two ends, each shown with the 港 name of the port found for it.
		click(ship.get(), R.id.iv_swap);
		assertEquals("台州港", text(ship.get(), R.id.tv_start));
		assertEquals("北仑港", text(ship.get(), R.id.tv_end));
		// An unset pass is removed without asking.
		click(ship.get(), R.id.iv_add);
		ListView passes = ship.get().findViewById(R.id.lv_pass_point);
		assertEquals(1, passes.getAdapter().getCount());
		passes.getAdapter().getView(0, null, passes).findViewById(R.id.iv_remove).performClick();
		AppRun.idle();
		assertEquals(View.GONE, passes.getVisibility());

		// Tonnage and anti-wind level default to 20 and 5 for free navigation.
		click(ship.get(), R.id.tv_navi);
		// With only defaults, navigation goes straight to ShipNavigateActivity, which is asserted
		// on the line after.
		assertEquals(20f, NaviDataEngine.getShipTonnage(), 0);
		assertEquals(5f, NaviDataEngine.getShipAntiWind(), 0);
		assertEquals(ShipNavigateActivity.class.getName(), started(ship.get()));

		plan(ship);
		// Pausing and resuming makes the home refresh its saved-routes list, which must now hold
		// the planned route.
		ship.pause().resume();
		ListView saved = ship.get().findViewById(R.id.lv_ship_search);
		assertEquals(1, saved.getAdapter().getCount());
		// Opening the saved route plans again without adding a second entry.
		shadowOf(saved).performItemClick(0);
		until(() -> shadowOf(ship.get()).peekNextStartedActivity() != null);
		open(ship.get(), RouteActivity.class);
		ship.pause().resume();
		assertEquals(1, saved.getAdapter().getCount());
	}

	@Test
	public void searchFindsPortsByNameNearMeAndRefusesLandOnTheMap() {
		ActivityController<ShipMainActivity> ship = home();
		pickPort(ship, R.id.tv_start, "北仑");
		// My location (at sea, 29.9,122.1) is the nearest port.
		click(ship.get(), R.id.tv_end);
		final ActivityController<SearchActivity> search = open(ship.get(), SearchActivity.class);
		// ll_loc picks the current location; the search screen finishes itself once the nearest
		// port is found, and resuming the home reads it back.
		click(search.get(), R.id.ll_loc);
		until(() -> search.get().isFinishing());
		ship.pause().resume();
		assertEquals("定海港", text(ship.get(), R.id.tv_end));

		// The same port again is refused.
		click(ship.get(), R.id.tv_end);
		ActivityController<SearchActivity> again = open(ship.get(), SearchActivity.class);
		ListView found = searchFor(again, "北仑");
		shadowOf(found).performItemClick(0);
		assertEquals("该点已经选择，请重新选择", ShadowToast.getTextOfLatestToast());
		((EditText) again.get().findViewById(R.id.et_search)).setText("不存在的港");
		// Typing alone starts a search; a keyword without matches ends in a toast.
		until(() -> "无匹配结果".equals(ShadowToast.getTextOfLatestToast()));

		// On the map: at sea the nearest ports are listed; dragged onto land, the code's message.
		click(again.get(), R.id.ll_map);
		ActivityController<SearchMapPoiActivity> map = open(again.get(), SearchMapPoiActivity.class);
		// Half a second lets the map lay out and settle before the nearby ports are listed.
		AppRun.pass(Duration.ofMillis(500));
		until(() -> AppRun.visibleText(map.get()).contains("港"));
		// A 300-pixel horizontal drag moves the map centre; the test expects the new centre to be
		// on land.
		touch(map.get(), 10, 100, 310, 100);
		until(() -> "当前为陆地，请选择海上搜索".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void courseIsPlannedAtTheSpeedAndTimeGivenAndDrawnWithWeather() {
		ActivityController<ShipMainActivity> ship = home();
		pickPort(ship, R.id.tv_start, "北仑");
		// With the end missing, planning asks for it first.
		click(ship.get(), R.id.tv_search);
		// The started search carries searchType -2; the pickPort call after it then fills the end.
		assertEquals(-2, shadowOf(ship.get()).getNextStartedActivity().getIntExtra("searchType", 0));
		pickPort(ship, R.id.tv_end, "台州");
		click(ship.get(), R.id.iv_add);
		ListView passes = ship.get().findViewById(R.id.lv_pass_point);
		// Tapping the empty pass opens a search for it, which pickFound then completes.
		passes.getAdapter().getView(0, null, passes).findViewById(R.id.tv_pass).performClick();
		AppRun.idle();
		pickFound(ship, "石浦");
		((EditText) ship.get().findViewById(R.id.et_ship_search_speed)).setText("15");

		final RouteActivity route = plan(ship).get();
		List<SeaPort> plans = NaviDataEngine.getShipLine().getPlans();
		assertEquals(3, plans.size());
		long hour = 3600000L;
		// The first stop's time is the one set on the home's time view.
		assertEquals(((ShipMainView) ship.get().findViewById(R.id.sv_ship_search)).getTime().getTime(), plans.get(0).getTime());
		// 15 kn: the stops are the course's length in nautical miles apart, in hours.
		List<com.amap.api.maps.model.LatLng> pts = ((Polyline) field(route, "mSeaLine")).getPoints();
		// Sums the drawn course in nautical miles (1852 m each); at 15 kn the last stop comes nm /
		// 15 hours after the first, e.g. 60 nm gives 4 h, within two minutes.
		double nm = 0;
		for (int i = 1; i < pts.size(); i++) {
			nm += com.amap.api.maps.AMapUtils.calculateLineDistance(pts.get(i - 1), pts.get(i)) / 1852.0;
		}
		assertEquals(nm / 15 * hour, plans.get(2).getTime() - plans.get(0).getTime(), 120000);
		// The pass stop sits at 29.18, while the drawn line starts at 29.90 and ends at 28.66.
		assertEquals(29.18, plans.get(1).getLatitude(), 1e-6);
		assertEquals(29.90, pts.get(0).latitude, 1e-6);
		assertEquals(28.66, pts.get(pts.size() - 1).latitude, 1e-6);
		// Markers titled start, 1 and end mark the two ends and the single pass.
		for (String title : new String[]{"start", "1", "end"}) {
			assertNotNull(title, markerTitled(route, title));
		}
		// A type of -1 marks a stop whose weather is still loading; once none is left, each of the
		// three stops must be type 1.
		until(() -> !((List<?>) field(route, "mWeatherMarkerTypes")).contains(-1));
		assertEquals("[1, 1, 1]", String.valueOf((Object) field(route, "mWeatherMarkerTypes")));
	}

	@Test
	public void routeScreenShowsTyphoonSeaAreasAndWeatherOneAtATime() {
		final RouteActivity route = routeScreen("20", "北仑", "定海");
		// The sea chart is already on when the route screen opens and sits below every other
		// layer.
		assertTrue(seaChartUnder(route));

		click(route, R.id.ll_typhoon);
		until(() -> text(route, R.id.tv_route_slice_map_title).contains("号台风“云雀”"));
		assertEquals(View.VISIBLE, route.findViewById(R.id.tlv_typhoon_legend).getVisibility());
		final Object typhoon = field(route, "typhoonController");
		// The typhoon's areas are drawn asynchronously; once the polygon exists, circle7 and the
		// forecast lines must exist too.
		until(() -> field(typhoon, "typhoonPolygon") != null);
		assertNotNull(field(typhoon, "circle7"));
		assertFalse(((List<?>) field(typhoon, "forecastPolylines")).isEmpty());

		// Radar replaces the typhoon.
		click(route, R.id.ll_radar);
		until(() -> text(route, R.id.tv_route_slice_map_title).startsWith("雷达回波"));
		// Radar removes the typhoon polygon; the second click turns radar off again.
		assertEquals(null, field(typhoon, "typhoonPolygon"));
		click(route, R.id.ll_radar);

		// With no typhoon tracked, the newest typhoon is downloaded again and says so.
		SeaRoutes.setTyphoonActive(false);
		// The finally restores the stub's active typhoon, so a failure here doesn't change later
		// tests.
		try {
			click(route, R.id.ll_typhoon);
			until(() -> "当前无台风".equals(text(route, R.id.tv_route_slice_map_title)));
		} finally {
			SeaRoutes.setTyphoonActive(true);
		}

		// Turned off and on again before its areas are drawn, the sea map draws them once.
		route.findViewById(R.id.ll_sea_map).performClick();
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Runs main-looper tasks one at a time, sleeping 10 ms whenever it is idle, until
		// mSeaState is back to 0 after the first click.
		while ((int) field(route, "mSeaState") != 0) {
			if (main.isIdle()) LockSupport.parkNanos(10_000_000L); else main.runOneTask();
		}
		route.findViewById(R.id.ll_sea_map).performClick();
		route.findViewById(R.id.ll_sea_map).performClick();
		until(() -> (int) field(route, "mSeaState") == 0);
		// One marker per ocean area shows the areas were drawn once and not twice.
		assertEquals(((List<?>) field(route, "mOceanArea")).size(), ((List<?>) field(route, "mSeaMarkers")).size());
		// The fifth area's marker is brought to the camera centre so it is on screen when tapped.
		Marker area = ((List<Marker>) field(route, "mSeaMarkers")).get(4);
		((AMap) field(route, "mAMap")).moveCamera(CameraUpdateFactory.changeLatLng(area.getPosition()));
		AppRun.idle();
		tap(route, area);
		// One second for the forecast request before the dialog is awaited.
		AppRun.pass(Duration.ofSeconds(1));
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		String forecast = AppRun.visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(forecast, forecast.contains("东海北部海区天气预报"));
		assertTrue(seaChartUnder(route));
	}

	@Test
	public void adjustingAddsThePortNearestATapAtSeaAndReplans() {
		RouteActivity route = routeScreen("20", "北仑", "定海");
		click(route, R.id.tv_route_adjust);
		final ActivityController<ShipAdjustActivity> adjust = open(route, ShipAdjustActivity.class);
		// The small map loads only when a frame is drawn, so one is drawn by hand.
		frame(adjust.get());
		ListView rows = adjust.get().findViewById(R.id.lv_points);
		// Opens the first row's pass menu and picks add, so the next map tap adds a point.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.iv_adjust_point_pass).performClick();
		AppRun.idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_operator_add).performClick();
		AppRun.idle();

		// (30.0, 121.0) is refused as land, while the tap at sea at (29.93, 122.40) is answered
		// with the nearest port and its weather.
		adjust.get().onMapClick(new com.amap.api.maps.model.LatLng(30.0, 121.0));
		until(() -> "当前为陆地，请选择海上搜索".equals(ShadowToast.getTextOfLatestToast()));
		adjust.get().onMapClick(new com.amap.api.maps.model.LatLng(29.93, 122.40));
		until(() -> AppRun.visibleText(adjust.get()).contains("温度"));
		assertTrue(AppRun.visibleText(adjust.get()).contains("沈家门港"));
		click(adjust.get(), R.id.tv_adjust_finish);
		// Finishing the adjust and then the route plans again into RouteActivity, with the new
		// port as the second path point.
		click(adjust.get(), R.id.tv_route_finish);
		until(() -> shadowOf(adjust.get()).peekNextStartedActivity() != null);
		assertEquals(RouteActivity.class.getName(), started(adjust.get()));
		assertEquals("沈家门港", NaviDataEngine.getPathPoint().get(1).getTitle());
		// The plan stop takes the port's own latitude, 29.92, not the tapped 29.93.
		assertEquals(29.92, NaviDataEngine.getShipLine().getPlans().get(1).getLatitude(), 1e-6);
	}

	@Test
	public void voyagePlanGetsWeatherTakesAStayAndRunsTheSimulation() {
		RouteActivity route = routeScreen("70", "北仑", "沈家门");
		click(route, R.id.ll_ship_emulator);
		final ActivityController<ShipPlanActivity> plan = open(route, ShipPlanActivity.class);
		final ListView ports = plan.get().findViewById(R.id.lv_ship_detail);
		// The stops' weather arrives later; a temperature on the second stop shows it has come.
		until(() -> NaviDataEngine.getShipLine().getPlans().get(1).getTemperature() != null);
		String row = AppRun.visibleText(ports.getAdapter().getView(1, null, ports));
		assertTrue(row, row.contains("沈家门港") && row.contains("温度"));
		assertTrue(NaviDataEngine.getShipLine().getPlans().get(0).getWaveHeight().endsWith("米"));
		// Arrival at the second stop before any stay, kept for the comparison below.
		long arrival = NaviDataEngine.getShipLine().getPlans().get(1).getTime();

		click(plan.get(), R.id.ll_ship_modify);
		final ActivityController<ShipPlanModifyActivity> modify = open(plan.get(), ShipPlanModifyActivity.class);
		ListView list = modify.get().findViewById(R.id.lv_plan_modify);
		// Adds one hour of stay at the first stop; saving then finishes the modify screen.
		list.getAdapter().getView(0, null, list).findViewById(R.id.ll_ship_modify_hour_add).performClick();
		click(modify.get(), R.id.tv_plan_save);
		until(() -> modify.get().isFinishing());
		// Robolectric does not deliver the result by itself, so the plan screen is handed the
		// modify screen's result code and intent by hand.
		shadowOf(plan.get()).receiveResult(new Intent(plan.get(), ShipPlanModifyActivity.class),
				shadowOf(modify.get()).getResultCode(), shadowOf(modify.get()).getResultIntent());
		List<SeaPort> changed = NaviDataEngine.getShipLine().getPlans();
		// An hour's stay at the start moves the next arrival one hour later.
		assertEquals(3600000L, changed.get(0).getStay());
		assertEquals(arrival + 3600000L, changed.get(1).getTime());

		click(plan.get(), R.id.tv_ship_emulator);
		final ActivityController<TestShipNaviActivity> run = open(plan.get(), TestShipNaviActivity.class);
		// Five seconds of main-looper time lets the simulation start and speak its opening line.
		AppRun.pass(Duration.ofSeconds(5));
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertTrue(String.valueOf(shadowOf(tts).getSpokenTextList()), shadowOf(tts).getLastSpokenText().startsWith("导航开始。全程"));
		// The simulation's own timer ticks every 10 s: at 70 kn the 20 nm course ends at its second tick.
		until(() -> ShadowDialog.getLatestDialog() != null && AppRun.visibleText(
				ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("模拟导航结束"));
		until(() -> text(run.get(), R.id.tv_ahead_msg).startsWith("前方5海里"));
		String spoken = String.valueOf(shadowOf(tts).getSpokenTextList());
		assertTrue(spoken, spoken.contains("到达目的地附近") && spoken.contains("前方5海里"));
	}

	@Test
	public void shipLookupShowsTheShipAndItsWeatherAndRefusesEmptyOrUnknownNames() {
		ActivityController<ShipMainActivity> ship = home();
		// query returns the latest toast: empty text and an unknown number each give their own
		// message, and a known number a single ship marker.
		assertEquals("搜索关键字不能为空", query(ship.get(), ""));
		assertEquals("无对应船舶信息", query(ship.get(), "999999999"));
		query(ship.get(), "412123456");
		List<Marker> ships = field(ship.get(), "mShipMarkers");
		assertEquals(1, ships.size());
		assertEquals(36.80, ships.get(0).getPosition().latitude, 1e-9);
		// Tapping the ship marker makes the activity add its info marker, which is then awaited.
		tap(ship.get(), ships.get(0));
		until(() -> field(ship.get(), "mShipInfoMarker") != null);
		assertEquals(122.85, ((Marker) field(ship.get(), "mShipInfoMarker")).getPosition().longitude, 1e-9);
	}

	@Test
	public void shipSearchViewOpensWithItsLayout() {
		home();
		ShipSearchViewActivity a = AppRun.start(ShipSearchViewActivity.class, null);
		String text = AppRun.visibleText(a);
		assertTrue(text, text.contains("航线规划") && text.contains("输入起点") && text.contains("抗风等级"));
	}

	private static ActivityController<ShipMainActivity> home() {
		// The location is set at sea before the launcher starts, so location-based search finds
		// the port checked in the search test.
		AppRun.setLocation(29.9, 122.1);
		TripModeActivity trip = AppRun.start(TripModeActivity.class, null);
		click(trip, R.id.ll_ship);
		ActivityController<ShipMainActivity> ship = open(trip, ShipMainActivity.class);
		click(ship.get(), R.id.iv_route_show);
		// 300 ms after clicking iv_route_show lets the change it triggers settle before the test
		// goes on.
		AppRun.pass(Duration.ofMillis(300));
		return ship;
	}

	private static RouteActivity routeScreen(String speed, String from, String to) {
		ActivityController<ShipMainActivity> ship = home();
		((EditText) ship.get().findViewById(R.id.et_ship_search_speed)).setText(speed);
		pickPort(ship, R.id.tv_start, from);
		pickPort(ship, R.id.tv_end, to);
		return plan(ship).get();
	}

	private static ActivityController<RouteActivity> plan(final ActivityController<ShipMainActivity> ship) {
		click(ship.get(), R.id.tv_search);
		// Planning answers asynchronously, so the route screen's intent is awaited before it is
		// opened.
		until(() -> shadowOf(ship.get()).peekNextStartedActivity() != null);
		return open(ship.get(), RouteActivity.class);
	}

	private static void pickPort(ActivityController<?> from, int slotId, String keyword) {
		click(from.get(), slotId);
		pickFound(from, keyword);
	}

	/** In the SearchActivity that from opened: the first port found for keyword, back to from. */
	private static void pickFound(ActivityController<?> from, String keyword) {
		ActivityController<SearchActivity> s = open(from.get(), SearchActivity.class);
		shadowOf(searchFor(s, keyword)).performItemClick(0);
		assertTrue(s.get().isFinishing());
		// Pausing and resuming the opening screen makes it read the chosen port back.
		from.pause().resume();
	}

	private static ListView searchFor(ActivityController<SearchActivity> s, String keyword) {
		((EditText) s.get().findViewById(R.id.et_search)).setText(keyword);
		final ListView lv = s.get().findViewById(R.id.lv_poi_result);
		// Results arrive asynchronously after typing; this waits until at least one row exists.
		until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		return lv;
	}

	private static String query(final ShipMainActivity ship, String keyword) {
		ShadowToast.reset();
		click(ship, R.id.tv_query);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_query_ship)).setText(keyword);
		d.findViewById(R.id.tv_query).performClick();
		// Ends on any toast, or on a non-empty ship marker list; && binds tighter than ||.
		until(() -> ShadowToast.getLatestToast() != null || field(ship, "mShipMarkers") != null
				&& !((List<?>) field(ship, "mShipMarkers")).isEmpty());
		// Toasts were reset first, so this is null when the search produced markers without a
		// toast.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Lets the main thread's clock and the other threads run until cond holds (at most 40 s). */
	private static void until(BooleanSupplier cond) {
		// The 40 s deadline is wall-clock time; each round passes 100 ms of main-looper time, then
		// sleeps 50 ms of real time for other threads.
		long end = System.nanoTime() + 40_000_000_000L;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out waiting", System.nanoTime() < end);
			AppRun.pass(Duration.ofMillis(100));
			LockSupport.parkNanos(50_000_000L);
		}
	}

	private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
		// Takes the next started intent off the queue, so each intent can be opened only once; a
		// missing or different class fails with both names in the message.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertTrue("expected " + cls.getSimpleName() + ", got " + i,
				i != null && cls.getName().equals(i.getComponent().getClassName()));
		// setup() runs create, start and resume; idle then runs what they posted.
		ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
		AppRun.idle();
		return c;
	}

	private static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** Draws the screen once, as Android's renderer does each frame (the 2D small map loads on it). */
	private static void frame(Activity a) {
		View root = a.getWindow().getDecorView();
		// The bitmap takes the laid-out root's size; a zero width or height would make
		// createBitmap throw.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		AppRun.pass(Duration.ofMillis(100));
	}

	/** Taps the middle of a marker's icon on the map view. */
	private static void tap(Activity a, Marker m) {
		AMap map = field(a, "mAMap");
		Point p = map.getProjection().toScreenLocation(m.getPosition());
		// Anchors are fractions of the icon placed at the position: with anchor (0.5, 1) and a
		// 40×60 icon, the middle is 0 px across and 30 px above the projected point.
		float x = p.x + (0.5f - m.getAnchorU()) * m.getIcon().getWidth();
		float y = p.y + (0.5f - m.getAnchorV()) * m.getIcon().getHeight();
		touch(a, x, y, x, y);
	}

	private static void touch(Activity a, float x0, float y0, float x1, float y1) {
		View mv = field(a, "mAMapView");
		long t = SystemClock.uptimeMillis();
		// Down, move and up, 40 and 60 ms after the first, go through the map view's own touch
		// handling; equal start and end points make a tap.
		mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		mv.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x1, y1, 0));
		mv.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y1, 0));
		AppRun.idle();
	}

	private static Marker markerTitled(Activity a, String title) {
		for (Marker m : ((AMap) field(a, "mAMap")).getMapScreenMarkers()) {
			// The title is read from the marker's private field.
			if (title.equals(field(m, "title"))) {
				return m;
			}
		}
		return null;
	}

	/** The sea chart's tiles come from the server in stubs/, under every other layer. */
	private static boolean seaChartUnder(Activity a) {
		for (TileOverlay o : (List<TileOverlay>) field(field(a, "mAMap"), "tileOverlays")) {
			// The chart is recognised as a visible overlay whose first tile URL path ends in
			// wmts/ht02 and whose z-index is at most Integer.MIN_VALUE + 1, that is, below every
			// other layer.
			if (o.isVisible() && !o.getTileUrls().isEmpty() && o.getTileUrls().get(0).getPath().endsWith("wmts/ht02")
					&& (Float) field(o, "zIndex") <= Integer.MIN_VALUE + 1f) {
				return true;
			}
		}
		return false;
	}

	private static <T> T field(Object o, String name) {
		// Reads a private field by name and casts it to the caller's type; a wrong name throws.
		return ReflectionHelpers.getField(o, name);
	}
}
