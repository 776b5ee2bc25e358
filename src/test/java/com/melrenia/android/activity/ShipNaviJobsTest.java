package com.melrenia.android.activity;

import static com.melrenia.android.AppRun.click;
import static com.melrenia.android.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.melrenia.android.AppRun;
import com.melrenia.android.ServerTests;
import com.melrenia.android.engine.NaviDataEngine;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.util.TTSController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Navigating the planned course, free navigation with port information, the demo voyage. */
@RunWith(RobolectricTestRunner.class)
public class ShipNaviJobsTest {

	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void serverAndFreshSpeech() throws Exception {
		ServerTests.start();
		AppRun.grantStartPermissions();
		TTSController.ttsManager = null;
	}

	/** Closes the screens opened, as leaving them would: their timers stop and say nothing more. */
	@After
	public void closeScreens() {
		for (ActivityController<?> c : opened) {
			c.pause().stop().destroy();
		}
	}

	private <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> c = (intent == null ? Robolectric.buildActivity(cls) : Robolectric.buildActivity(cls, intent)).setup();
		opened.add(c);
		AppRun.idle();
		return c.get();
	}

	/** Opens the screen that from started last, with its intent. */
	private <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return open(cls, i);
	}

	@Test
	public void navigateTheCourseFromAnExternalStart() {
		AppRun.setLocation(29.20, 122.30);
		Intent start = new Intent();
		start.putExtra("app_start_type", "sea_navi");
		start.putExtra("app_start_params", "29.20,122.30:28.66,121.62");
		TripModeActivity trip = AppRun.start(TripModeActivity.class, start);
		AppRun.waitFor(() -> shadowOf(trip).peekNextStartedActivity() != null);
		NaviShipActivity navi = next(trip, NaviShipActivity.class);

		// The bottom bar holds the course's length (about 48.2 nm) and time; both are spoken at the start.
		String distance = text(navi, R.id.tv_navi_distance);
		assertEquals(48.2, Double.parseDouble(distance.replace("海里", "")), 0.3);
		awaitSpoken("导航开始。全程" + distance + "大约需要" + text(navi, R.id.tv_navi_time));

		// A fix at sea along the course: the camera, the direction marker and the small map follow it.
		MapView map = navi.findViewById(R.id.mv_map);
		double[] p = { 29.146, 122.232 };
		fix(p);
		AppRun.waitFor(() -> at(map.getMap().getCameraPosition().target, p));
		assertNotNull(shownAt(map, p));
		com.amap.api.maps2d.MapView small = navi.findViewById(R.id.mv_2d_map);
		assertEquals(p[0], small.getMap().getCameraPosition().target.latitude, 1e-5);

		// The weather ahead is spoken and shown in the top banner.
		AppRun.waitFor(() -> {
			AppRun.pass(Duration.ofSeconds(1));
			return spoken().contains(text(navi, R.id.tv_ahead_msg));
		});
		assertTrue(text(navi, R.id.tv_navi_line_title).matches("前方(10|50)海里"));

		// Within 1 km of the last point the ship has arrived: the GPS marker replaces the direction marker.
		double[] end = { 28.665, 121.62 };
		fix(end);
		AppRun.waitFor(() -> at(map.getMap().getCameraPosition().target, end));
		Marker direction = shownAt(map, end);
		fix(end);
		assertFalse(direction.isVisible());
		assertNotNull(shownAt(map, end));

		float zoom = map.getMap().getCameraPosition().zoom;
		click(navi, R.id.tv_navi_scale_sub);
		assertEquals(zoom - 1, map.getMap().getCameraPosition().zoom, 1e-3);
		click(navi, R.id.iv_navi_exit);
		assertTrue(AppRun.visibleText(dialogView()).contains("确认要退出实时导航?"));
		dialogView().findViewById(R.id.tv_cancel).performClick();
		assertFalse(navi.isFinishing());
		click(navi, R.id.tv_navi_demo);
		assertEquals(ShipDemoActivity.class.getName(), shadowOf(navi).getNextStartedActivity().getComponent().getClassName());
		assertTrue(navi.isFinishing());
	}

	@Test
	public void navigateFreelyFromShipMainAndOpenAPort() {
		AppRun.setLocation(29.20, 122.30);
		TripModeActivity trip = AppRun.start(TripModeActivity.class, null);
		click(trip, R.id.ll_ship);
		ShipMainActivity main = next(trip, ShipMainActivity.class);
		click(main, R.id.tv_navi);
		ShipNavigateActivity nav = next(main, ShipNavigateActivity.class);
		MapView map = nav.findViewById(R.id.mv_map);

		// The ship's three markers stand on each fix; the track adds up in nautical miles.
		fix(new double[] { 29.204, 122.30 });
		double[] p = { 29.208, 122.30 };
		fix(p);
		assertEquals(3, shownAt(map, p, 3).size());
		assertEquals("0.480海里", text(nav, R.id.tv_navi_distance));

		// The weather 10 nm ahead is spoken and shown in the banner with its range.
		String ahead = awaitSpoken("前方10海里");
		assertEquals(ahead, text(nav, R.id.tv_ahead_msg));
		assertEquals("前方10海里", text(nav, R.id.tv_navi_line_title));

		// The port view shows the ports that don't overlap at its scale; zooming in shows hidden ones.
		double[] taizhou = { 28.68, 121.45 }, beilun = { 29.93, 121.87 };
		AppRun.waitFor(() -> {
			click(nav, R.id.tv_navi_port);
			return shownAt(map, taizhou) != null;
		});
		assertNull(shownAt(map, beilun));
		map.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(beilun[0], beilun[1]), 9));
		AppRun.idle();
		assertNotNull(shownAt(map, beilun));
		click(nav, R.id.tv_navi_loc);
		assertTrue(at(map.getMap().getCameraPosition().target, p));

		// A port tapped opens its information: name, description, channel, weather now and forecast.
		click(nav, R.id.tv_navi_port);
		tap(map, shownAt(map, taizhou));
		PortInfoActivity info = next(nav, PortInfoActivity.class);
		ViewGroup forecasts = info.findViewById(R.id.ll_forecast_holder);
		AppRun.waitFor(() -> forecasts.getChildCount() > 0);
		String shown = AppRun.visibleText(info);
		assertTrue(shown, shown.contains("台州港") && shown.contains("椒江口的地区性港口") && shown.contains("椒江口进港航道"));
		assertTrue(shown, shown.matches("(?s).*温度:\\s*-?[0-9.]+℃.*浪高.*"));
		assertEquals(3, ((ViewGroup) info.findViewById(R.id.ll_real_holder)).getChildCount());
		assertEquals(5, forecasts.getChildCount());

		// A jump of over 1 km is not counted; the track goes on from there.
		fix(new double[] { 29.30, 122.30 });
		fix(new double[] { 29.304, 122.30 });
		assertEquals("0.720海里", text(nav, R.id.tv_navi_distance));
	}

	@Test
	public void freeNavigationOfflineAsksForSettingsAndOnLandTellsInlandMode() {
		NaviDataEngine.setTripMode(2);
		ConnectivityManager cm = (ConnectivityManager) AppRun.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		AppRun.setLocation(29.20, 122.30);
		ShipNavigateActivity offline = open(ShipNavigateActivity.class, null);
		assertTrue(AppRun.visibleText(dialogView()).contains("网络连接不可用,去设置"));
		dialogView().findViewById(R.id.tv_cancel).performClick();
		assertTrue(offline.isFinishing());

		shadowOf(cm).setActiveNetworkInfo(online);
		AppRun.setLocation(30.27, 120.15);
		open(ShipNavigateActivity.class, null);
		AppRun.waitFor(() -> "进入内河导航模式".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void portInformationTellsWhenItsWeatherCannotBeHad() {
		// The service refuses latitudes below 0.1 that the screen lets through: the failures are
		// retried, then told.
		Intent i = new Intent();
		i.putExtra("port_name", "南港");
		i.putExtra("port_lat", -8.5);
		i.putExtra("port_lng", 115.2);
		PortInfoActivity info = open(PortInfoActivity.class, i);
		assertEquals("请求参数错误", ShadowToast.getTextOfLatestToast());
		assertTrue(AppRun.visibleText(info).contains("南港"));
	}

	@Test
	public void demoVoyageRunsItsRouteToTheEnd() throws Exception {
		NaviDataEngine.setTripMode(2);
		ShipDemoActivity demo = open(ShipDemoActivity.class, null);
		MapView map = demo.findViewById(R.id.mv_map);
		double[] first = { 27.780785, 120.847209 };
		awaitSpoken("导航开始。全程");
		awaitSpoken("开始导航");

		// The timer sails on at 20 kn: the ship leaves the first point and the remaining distance drops.
		String total = text(demo, R.id.tv_navi_distance);
		AppRun.waitFor(() -> !text(demo, R.id.tv_navi_distance).equals(total));
		assertTrue(miles(text(demo, R.id.tv_navi_distance)) < miles(total));
		assertFalse(at(map.getMap().getCameraPosition().target, first));

		// Its ports view shows port markers besides the ship's three; the locate view goes back to the ship.
		AppRun.waitFor(() -> {
			click(demo, R.id.tv_navi_port);
			return map.getMap().getCameraPosition().zoom < 8;
		});
		assertTrue(map.getMap().getMapScreenMarkers().size() > 3);
		click(demo, R.id.tv_navi_loc);
		assertEquals(18, map.getMap().getCameraPosition().zoom, 1e-3);

		// The demo sails by the wall clock (hours at 20 kn): its start is moved back to reach the end.
		long started = ReflectionHelpers.getField(demo, "mStartTime");
		ReflectionHelpers.setField(demo, "mStartTime", started - 6 * 3600 * 1000L);
		AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && AppRun.visibleText(dialogView()).contains("导航结束,退出导航"));
		awaitSpoken("导航结束");
		dialogView().findViewById(R.id.tv_confirm).performClick();
		assertTrue(demo.isFinishing());
	}

	// ------------------------------------------------------------------ helpers

	/** A GPS fix, handed to the screen at the next 10 s location tick. */
	private static void fix(double[] p) {
		AppRun.setLocation(p[0], p[1]);
		AppRun.pass(Duration.ofSeconds(10));
	}

	private static double miles(String text) {
		return Double.parseDouble(text.replace("海里", ""));
	}

	private static boolean at(LatLng l, double[] p) {
		return Math.abs(l.latitude - p[0]) < 1e-5 && Math.abs(l.longitude - p[1]) < 1e-5;
	}

	private static List<Marker> shownAt(MapView map, double[] p, int max) {
		List<Marker> found = new ArrayList<Marker>();
		for (Marker m : map.getMap().getMapScreenMarkers()) {
			if (at(m.getPosition(), p) && found.size() < max) {
				found.add(m);
			}
		}
		return found;
	}

	/** The marker shown at a point, or null. */
	private static Marker shownAt(MapView map, double[] p) {
		List<Marker> found = shownAt(map, p, 1);
		return found.isEmpty() ? null : found.get(0);
	}

	private static void tap(MapView map, Marker m) {
		Point p = map.getMap().getProjection().toScreenLocation(m.getPosition());
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 3, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 3, 0));
		AppRun.idle();
	}

	private static android.view.View dialogView() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d.getWindow().getDecorView();
	}

	/** What the app has said so far, through Android's speech engine. */
	private static List<String> spoken() {
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		return tts == null ? new ArrayList<String>() : shadowOf(tts).getSpokenTextList();
	}

	/** Lets the clock run until a spoken text starts with the words; returns that text. */
	private static String awaitSpoken(String words) {
		String[] found = new String[1];
		AppRun.waitFor(() -> {
			AppRun.pass(Duration.ofSeconds(1));
			for (String s : spoken()) {
				if (s.startsWith(words)) {
					found[0] = s;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}
}
