package com.melrenia.android.activity;

import static com.melrenia.android.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.navi.AMapNaviView;
import com.melrenia.android.AppRun;
import com.melrenia.android.engine.NaviDataEngine;
import com.melrenia.android.engine.RouteEngine;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.serve.ServeConfig;
import com.melrenia.android.util.NumberUtil;
import com.melrenia.android.util.StringUtils;
import com.melrenia.android.util.TTSController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Car jobs: navigating a planned route (NaviActivity, GPS and emulator), free drive
 * (CarNavigateActivity) and measuring distance (DistanceActivity), against the server in stubs/.
 * The weather the server answers follows the clock, so each check compares with its answer.
 */
@RunWith(RobolectricTestRunner.class)
public class CarNaviJobsTest {

	private static final LatLng START = new LatLng(30.27, 120.16);
	private static final LatLng END = new LatLng(30.30, 120.20);

	/** The navigation screens opened, closed after the test so that their timers stop. */
	private final List<Activity> screens = new ArrayList<>();

	/** The speech queue and the navigation engine are singletons: each test starts them afresh. */
	@Before
	public void freshSingletons() throws Exception {
		TTSController.ttsManager = null;
		RouteEngine route = ReflectionHelpers.getStaticField(RouteEngine.class, "mRouteService");
		if (route != null) {
			route.getAMapNavi().destroy();
			ReflectionHelpers.setStaticField(RouteEngine.class, "mRouteService", null);
		}
	}

	@After
	public void closeScreens() {
		Instrumentation in = ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getActivityThread(), "getInstrumentation");
		for (Activity a : screens) {
			in.callActivityOnPause(a);
			in.callActivityOnDestroy(a);
		}
		AppRun.idle();
	}

	private <T extends Activity> T screen(T a) {
		screens.add(a);
		return a;
	}

	/** GPS navigation: an external start plans the route and navigates it by the fixes, to the arrival. */
	@Test
	public void navigateRouteByGpsFromExternalStart() throws Exception {
		TripModeActivity trip = planFromExternalStart();
		NaviActivity navi = screen(AppRun.next(trip, NaviActivity.class));
		assertEquals(View.VISIBLE, navi.findViewById(R.id.nv_navi_bottom).getVisibility());
		assertEquals(View.GONE, navi.findViewById(R.id.ev_navi_bottom).getVisibility());

		// no fix yet: the 30 km forecast ahead of the start (heading north) is spoken and shown in
		// the banner, its icons on the small map
		JSONObject ahead = ask("remind/GetNearbyDisaster?longitude=120.16&latitude=30.27&angle=0");
		hear(ahead.getString("Forecast"));
		assertEquals("开始导航，全程5.1公里，预计4分钟", spoken().get(0));
		AppRun.waitFor(() -> field(navi.findViewById(R.id.smv_map), "mDisasterMarker", List.class).size()
				== ahead.getJSONArray("Disasters").size());
		assertTrue(AppRun.visibleText(navi.findViewById(R.id.nv_navi_top))
				.startsWith("前方30公里\n" + ahead.getString("Forecast")));

		// road closures are marked on the navigation map
		AMap map = ((AMapNaviView) navi.findViewById(R.id.simplenavimap)).getMap();
		JSONArray closures = ask("Remind/GetRoadCloseInfo").getJSONArray("incidents");
		if (closures.isEmpty()) {
			assertEquals("无封道信息", ShadowToast.getTextOfLatestToast());
		}
		for (int i = 0; i < closures.size(); i++) {
			JSONObject c = closures.getJSONObject(i);
			LatLng p = new LatLng(c.getDoubleValue("lat"), c.getDoubleValue("lon"));
			assertTrue("closure " + p, markersAt(map, p) > 0);
		}

		// halfway: the remaining distance follows the fix; overview frames the route for 5 s
		AppRun.setLocation(30.285, 120.18);
		AppRun.pass(Duration.ofSeconds(1));
		int left = Math.round(AMapUtils.calculateLineDistance(new LatLng(30.285, 120.18), END));
		assertEquals(NumberUtil.getDistance(left), text(navi, R.id.tv_navi_distance));
		navi.findViewById(R.id.iv_navi_overview).performClick();
		assertTrue(map.getCameraPosition().zoom < 17);
		AppRun.pass(Duration.ofSeconds(5));
		assertEquals(17f, map.getCameraPosition().zoom, 0.01);

		// the small map closes and opens again
		navi.findViewById(R.id.iv_map_close).performClick();
		AppRun.pass(Duration.ofSeconds(1));
		assertEquals(View.GONE, navi.findViewById(R.id.smv_map).getVisibility());
		navi.findViewById(R.id.iv_small_map).performClick();
		AppRun.pass(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, navi.findViewById(R.id.smv_map).getVisibility());

		// back asks first; cancelled, the navigation goes on to the arrival and its dialog
		navi.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("确认要退出实时导航?", dialogText(R.id.tv_dialog_title));
		click(R.id.tv_cancel);
		AppRun.setLocation(END.latitude, END.longitude);
		AppRun.pass(Duration.ofSeconds(1));
		assertEquals("实时导航结束,退出实时导航(10s)", dialogText(R.id.tv_dialog_title));
		AppRun.pass(Duration.ofSeconds(30));
		assertTrue(spoken().contains("到达目的地"));
		assertTrue(navi.isFinishing());
	}

	/** Emulated navigation: the planned route is walked at the chosen speed, paused, resumed, to its end. */
	@Test
	public void emulatedNavigationWalksThePlannedRoute() {
		planFromExternalStart(); // the emulator entry of the route screen is hidden: opened with its extra
		NaviActivity navi = screen(AppRun.start(NaviActivity.class,
				new Intent(AppRun.app(), NaviActivity.class).putExtra("isemulator", true)));
		AMap map = ((AMapNaviView) navi.findViewById(R.id.simplenavimap)).getMap();
		assertEquals(View.VISIBLE, navi.findViewById(R.id.ev_navi_bottom).getVisibility());
		assertEquals("200\nkm/h\n高速", AppRun.visibleText(navi.findViewById(R.id.ll_navi_sp)) + "\n"
				+ text(navi.findViewById(R.id.ev_navi_bottom), R.id.tv_navi_speed));

		// one speed step: 120 km/h, about 33 m a second
		navi.findViewById(R.id.ll_navi_speed).performClick();
		assertEquals("120", text(navi, R.id.tv_navi_speed));
		LatLng from = map.getCameraPosition().target;
		AppRun.pass(Duration.ofSeconds(10));
		assertEquals(333, AMapUtils.calculateLineDistance(from, map.getCameraPosition().target), 40);

		// covered and shown again: the car drove on meanwhile, from where it was
		Instrumentation in = ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getActivityThread(), "getInstrumentation");
		in.callActivityOnPause(navi);
		in.callActivityOnStop(navi);
		AppRun.pass(Duration.ofSeconds(10));
		in.callActivityOnRestart(navi);
		in.callActivityOnStart(navi);
		in.callActivityOnResume(navi);
		AppRun.pass(Duration.ofSeconds(1));
		assertTrue(AMapUtils.calculateLineDistance(from, map.getCameraPosition().target) > 550);

		// paused, the car stays; resumed, it drives on to the end of the route
		navi.findViewById(R.id.iv_navi_pause).performClick();
		LatLng paused = map.getCameraPosition().target;
		AppRun.pass(Duration.ofSeconds(20));
		assertEquals(paused, map.getCameraPosition().target);
		navi.findViewById(R.id.iv_navi_pause).performClick();
		while (ShadowDialog.getLatestDialog() == null) {
			AppRun.pass(Duration.ofSeconds(1));
		}
		assertEquals("模拟导航结束,退出模拟导航(10s)", dialogText(R.id.tv_dialog_title));
		click(R.id.tv_cancel);
		AppRun.pass(Duration.ofSeconds(120));
		assertTrue(spoken().containsAll(java.util.Arrays.asList("到达目的地，模拟导航结束", "导航结束")));
		assertFalse(navi.isFinishing());

		// exit asks first
		navi.findViewById(R.id.ev_navi_bottom).findViewById(R.id.iv_navi_exit).performClick();
		assertEquals("确认要退出模拟导航?", dialogText(R.id.tv_dialog_title));
		click(R.id.tv_confirm);
		assertTrue(navi.isFinishing());
	}

	/** Free drive from the car home: highway weather lines, closures, track and reminders. */
	@Test
	public void freeDriveFromCarHome() throws Exception {
		AppRun.setLocation(START.latitude, START.longitude);
		TripModeActivity trip = AppRun.start(TripModeActivity.class, null);
		trip.findViewById(R.id.ll_car).performClick();
		CarMainActivity car = AppRun.next(trip, CarMainActivity.class);
		car.findViewById(R.id.tv_navi).performClick();
		CarNavigateActivity nav = screen(AppRun.next(car, CarNavigateActivity.class));
		MapView mapView = nav.findViewById(R.id.mv_map);
		AMap map = mapView.getMap();

		// the 5 km reminder for the first fix is spoken and shown in the banner
		JSONObject remind = ask("Remind/GetRemind?longitude=120.16&latitude=30.27&angle=0&performance=1&length=5");
		hear(remind.getString("Real"));
		assertEquals("前方5公里\n" + remind.getString("Real"), AppRun.visibleText(nav.findViewById(R.id.nt_navigate_car_top)));

		// the highway weather lines with their legend; the highway view looks at them
		AppRun.waitFor(() -> nav.findViewById(R.id.ll_batches).getVisibility() == View.VISIBLE);
		AppRun.waitFor(() -> {
			nav.findViewById(R.id.tv_navi_highway).performClick();
			return map.getCameraPosition().zoom == 8;
		});
		assertFalse(AppRun.visibleText(nav.findViewById(R.id.ll_batches)).isEmpty());

		// closures: framed by the closure view; a tap on one shows its bubble, a tap on that hides it
		JSONArray closures = ask("Remind/GetRoadCloseInfo").getJSONArray("incidents");
		nav.findViewById(R.id.tv_navi_block).performClick();
		if (closures.isEmpty()) {
			assertEquals("当前无道路封道", ShadowToast.getTextOfLatestToast());
		} else {
			AppRun.idle();
			LatLng c = new LatLng(closures.getJSONObject(0).getDoubleValue("lat"), closures.getJSONObject(0).getDoubleValue("lon"));
			Point p = map.getProjection().toScreenLocation(c);
			tap(mapView, p.x, p.y - 5);
			Marker bubble = field(nav, "mBlockInfoMarker", Marker.class);
			assertTrue(bubble.isVisible());
			p = map.getProjection().toScreenLocation(c); // the camera moved to the closure
			tap(mapView, p.x, p.y - 5);
			assertFalse(bubble.isVisible());
		}

		// the track from the fixes: steps of 10 m or less and jumps over 1 km don't count; after a jump it goes on
		LatLng a = new LatLng(30.271, 120.161);
		LatLng b = new LatLng(30.272, 120.163);
		LatLng near = new LatLng(30.27103, 120.16103);
		LatLng far = new LatLng(30.28, 120.2), farOn = new LatLng(30.281, 120.2);
		drive(a, 10);
		drive(far, 10);
		drive(farOn, 10);
		drive(near, 10);
		Thread.sleep(1100); // the time shown runs on the wall clock
		drive(b, 80);
		assertEquals(60, field(nav, "mAngle", Float.class), 5); // the heading: north-east, from the fix before
		float km = AMapUtils.calculateLineDistance(START, a) + AMapUtils.calculateLineDistance(far, farOn)
				+ AMapUtils.calculateLineDistance(near, b);
		assertEquals(StringUtils.getDistance((int) km), text(nav, R.id.tv_navi_distance));
		assertEquals(3, field(nav.findViewById(R.id.snmv_map), "mPolylines", List.class).size()); // the dotted track
		assertEquals("36", text(nav, R.id.tv_navi_speed));
		assertTrue(text(nav, R.id.tv_navi_time).matches("\\d+秒"));
		nav.findViewById(R.id.tv_navi_loc).performClick();
		AppRun.idle();
		assertEquals(b, map.getCameraPosition().target);
		assertEquals(18f, map.getCameraPosition().zoom, 0.01);

		// exit asks first
		nav.findViewById(R.id.iv_navi_exit).performClick();
		assertEquals("确认要退出实时导航?", dialogText(R.id.tv_dialog_title));
		click(R.id.tv_confirm);
		assertTrue(nav.isFinishing());
	}

	/** Free drive without the network: back leaves; the settings and a network then load the lines. */
	@Test
	public void freeDriveWithoutNetworkOffersTheSettings() {
		ConnectivityManager cm = (ConnectivityManager) AppRun.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		NaviDataEngine.setTripMode(1);
		CarNavigateActivity nav = screen(AppRun.start(CarNavigateActivity.class, null));
		assertEquals("网络连接不可用,去设置", dialogText(R.id.tv_dialog_title));
		click(R.id.tv_cancel);
		assertTrue(nav.isFinishing());

		CarNavigateActivity again = screen(AppRun.start(CarNavigateActivity.class, null));
		click(R.id.tv_confirm);
		Intent settings = shadowOf(again).getNextStartedActivity();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.getAction());
		shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				android.net.NetworkInfo.State.CONNECTED));
		shadowOf(again).receiveResult(settings, Activity.RESULT_OK, null);
		AppRun.waitFor(() -> again.findViewById(R.id.ll_batches).getVisibility() == View.VISIBLE);
	}

	/** Distance: points tapped on the map add up; undo, redo, clear, locate and the scale bar. */
	@Test
	public void measureDistanceFromPersonCentre() {
		TripModeActivity trip = AppRun.start(TripModeActivity.class, null);
		trip.findViewById(R.id.cv_icon).performClick();
		PersonCenterActivity person = AppRun.next(trip, PersonCenterActivity.class);
		person.findViewById(R.id.tv_person_distance).performClick();
		DistanceActivity d = AppRun.next(person, DistanceActivity.class);
		MapView mapView = d.findViewById(R.id.mv_map);
		AMap map = mapView.getMap();
		// the first settled camera zooms in three levels; the scale bar follows
		assertEquals(13f, map.getCameraPosition().zoom, 0.01);
		assertEquals("1公里", text(d, R.id.tv_scale_title));

		LatLng p1 = tap(mapView, 60, 100);
		LatLng p2 = tap(mapView, 250, 100);
		assertEquals(View.VISIBLE, d.findViewById(R.id.ll_distance_menu).getVisibility());
		LatLng p3 = tap(mapView, 250, 350);
		assertEquals(AMapUtils.calculateLineDistance(p1, p2) + AMapUtils.calculateLineDistance(p2, p3), total(d), 0.5);
		assertEquals(4, map.getMapScreenMarkers().size()); // red, green, red and the total

		// cleared, the next points start a new measure that undo and redo step through
		d.findViewById(R.id.tv_distance_clear).performClick();
		assertEquals(0, map.getMapScreenMarkers().size());
		LatLng q1 = tap(mapView, 100, 250);
		LatLng q2 = tap(mapView, 150, 300);
		float d12 = AMapUtils.calculateLineDistance(q1, q2);
		assertEquals(d12, total(d), 0.5);
		d.findViewById(R.id.tv_distance_undo).performClick();
		assertEquals(1, map.getMapScreenMarkers().size());
		assertEquals(0, total(d), 0.5);
		d.findViewById(R.id.tv_distance_redo).performClick();
		assertEquals(3, map.getMapScreenMarkers().size());
		assertEquals(d12, total(d), 0.5);

		// locate centres the map on the fix
		AppRun.setLocation(30.0, 120.58);
		d.findViewById(R.id.iv_distance_loc).performClick();
		AppRun.idle();
		assertEquals(new LatLng(30.0, 120.58), map.getCameraPosition().target);
	}

	// ------------------------------------------------------------------ helpers

	/** An external start "land_navi" from START to END: the app plans the route, then opens NaviActivity. */
	private static TripModeActivity planFromExternalStart() {
		Intent start = new Intent(AppRun.app(), TripModeActivity.class).putExtra("app_start_type", "land_navi")
				.putExtra("app_start_params", "30.27,120.16:30.30,120.20");
		TripModeActivity trip = AppRun.start(TripModeActivity.class, start);
		AppRun.waitFor(() -> shadowOf(trip).peekNextStartedActivity() != null);
		return trip;
	}

	private static List<String> spoken() {
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		return shadowOf(tts).getSpokenTextList();
	}

	/** Waits for the text to be spoken, the clock running on for the queue of speech. */
	private static void hear(String text) {
		AppRun.waitFor(() -> {
			AppRun.pass(Duration.ofSeconds(1));
			return spoken().contains(text);
		});
	}

	/** The server's answer (its result) to a GET, as the test's own check. */
	private static JSONObject ask(String path) throws Exception {
		try (InputStream in = new URL(ServeConfig.SERVER_URL + path).openStream()) {
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("result");
		}
	}

	/** A GPS fix with a speed (m/s), ten seconds after the last one. */
	private static void drive(LatLng p, float speed) {
		LocationManager lm = (LocationManager) AppRun.app().getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(p.latitude);
		l.setLongitude(p.longitude);
		l.setSpeed(speed);
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(l);
		AppRun.pass(Duration.ofSeconds(10));
	}

	/** Taps the map view at a point and gives the place tapped. */
	private static LatLng tap(MapView v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		AppRun.idle();
		return v.getMap().getProjection().fromScreenLocation(new Point(Math.round(x), Math.round(y)));
	}

	/** The markers exactly at p, with the camera moved there. */
	private static int markersAt(AMap map, LatLng p) {
		map.moveCamera(CameraUpdateFactory.changeLatLng(p));
		int n = 0;
		for (Marker m : map.getMapScreenMarkers()) {
			n += p.equals(m.getPosition()) ? 1 : 0;
		}
		return n;
	}

	/** The running total the distance label shows. */
	private static float total(DistanceActivity d) {
		return field(d, "mDistance", Float.class);
	}

	private static <T> T field(Object o, String name, Class<T> type) {
		return type.cast(ReflectionHelpers.getField(o, name));
	}

	private static String dialogText(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static void click(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		AppRun.idle();
	}
}
