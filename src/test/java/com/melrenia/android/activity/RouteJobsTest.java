package com.melrenia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.TileOverlay;
import com.melrenia.android.AppRun;
import com.melrenia.android.ServerTests;
import com.melrenia.android.bean.RouteDetailInfo;
import com.melrenia.android.bean.po.PoiItem;
import com.melrenia.android.bean.vo.MultiMapPath;
import com.melrenia.android.engine.NaviDataEngine;
import com.melrenia.android.engine.RouteEngine;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.serve.MeteorologyRequestService;
import com.melrenia.android.view.RouteBottomView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import stubserver.StubServer;

/** The car route screen, its weather layers and adjusting its points. */
@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
public class RouteJobsTest {

	private static final LatLng BRIDGE = new LatLng(30.2592, 120.1535);

	@Before
	public void setUp() throws Exception {
		ServerTests.start();
		AppRun.grantStartPermissions();
		AppRun.setLocation(BRIDGE.latitude, BRIDGE.longitude);
		// what the last route screen's onDestroy leaves
		MeteorologyRequestService.getInstance().removeTownCache();
	}

	/** From the start: plan on CarMainActivity, then the routes, their rows, steps and weather. */
	@Test
	public void routeScreenFromTheStart() {
		NaviDataEngine.init(); // the points of a fresh start
		TripModeActivity t = AppRun.start(TripModeActivity.class, null);
		t.findViewById(R.id.ll_car).performClick();
		CarMainActivity c = AppRun.next(t, CarMainActivity.class);
		// what SearchActivity leaves for the end and a pass; the start stays "my location"
		NaviDataEngine.setEnds(poi("杭州东站", 30.2906, 120.2126));
		NaviDataEngine.addPass(poi("雷峰塔", 30.2310, 120.1488));
		c.findViewById(R.id.iv_route_show).performClick();
		AppRun.pass(Duration.ofMillis(300));
		c.findViewById(R.id.tv_search).performClick();
		AppRun.waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
		RouteActivity r = AppRun.next(c, RouteActivity.class);
		List<MultiMapPath> paths = RouteEngine.getInstance(r).getMMPaths();
		assertEquals(3, paths.size());
		assertEquals(3, ((List<?>) field(r, "mOverLays")).size());
		awaitBubbles(r);
		Map<Integer, Integer> lineStates = field(r, "mTrafficLineRequestStates");
		AppRun.waitFor(() -> lineStates.get(0) == 2);
		String text = AppRun.visibleText(r);
		assertTrue(text, text.contains("前往途经点1→前往终点") && text.contains("过路费6元  红绿灯0个"));
		assertTrue(text, text.contains("畅通") && text.contains("很差"));
		assertTrue(visibleLines(r, 0) > 0);
		AppRun.waitFor(() -> pageList(r, 1).getAdapter().getCount() > 0);
		assertEquals(2, pageList(r, 0).getAdapter().getCount());

		// a bubble hides on a tap and comes back on a tap of its point (the end lies farthest north)
		MapView map = r.findViewById(R.id.mv_map);
		Marker bubble = ((List<Marker>) field(r, "mWeatherMarkers")).get(2);
		tap(map, bubble.getPosition(), bubble.getIcon().getHeight() - 2);
		assertFalse(bubble.isVisible());
		tap(map, bubble.getPosition(), 2);
		assertTrue(bubble.isVisible());

		// the detail view expands and the back key folds it
		RouteBottomView bottom = r.findViewById(R.id.rv_route_bottom);
		r.findViewById(R.id.ll_route_up_click).performClick();
		AppRun.pass(Duration.ofMillis(500));
		assertTrue(bottom.isShow());
		assertEquals(View.VISIBLE, r.findViewById(R.id.v_map_mask).getVisibility());
		r.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppRun.pass(Duration.ofMillis(500));
		assertFalse(bottom.isShow());
		assertEquals(View.GONE, r.findViewById(R.id.cpdv_car_detail).getVisibility());

		// the toll-free route: its tolls, its steps, its weather-level lines and its towns
		r.findViewById(R.id.ll_line_third).performClick();
		assertEquals(0, pageList(r, 1).getAdapter().getCount());
		AppRun.waitFor(() -> pageList(r, 1).getAdapter().getCount() > 0);
		assertEquals(paths.get(2).getPath(), RouteEngine.getInstance(r).getAMapNavi().getNaviPath());
		assertTrue(AppRun.visibleText(r).contains("过路费0元"));
		AppRun.waitFor(() -> lineStates.get(2) == 2 && visibleLines(r, 2) > 0);
		assertEquals(0, visibleLines(r, 0));
		assertEquals(RouteEngine.getInstance(r).getAMapNavi().getNaviGuideList().get(0).getLength(),
				((RouteDetailInfo) pageList(r, 0).getAdapter().getItem(0)).getLength());

		// left and shown again, the screen keeps the chosen route's towns
		Object town = pageList(r, 1).getAdapter().getItem(0);
		Instrumentation in = ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getActivityThread(), "getInstrumentation");
		in.callActivityOnPause(r);
		in.callActivityOnResume(r);
		AppRun.idle();
		assertSame(town, pageList(r, 1).getAdapter().getItem(0));
	}

	/** Route errors: a failed point weather is fetched again from its point, failed towns offer a retry. */
	@Test
	public void failedWeatherRetries() throws Exception {
		RouteActivity r;
		try (AutoCloseable down = replaced(q -> q.fail("气象服务暂停"),
				"Remind/GetWeatherLocation", "LandNavigation/GetOnthewayWeather")) {
			r = openRoute(poi("雷峰塔", 30.2310, 120.1488)).get();
			AppRun.waitFor(() -> "气象服务暂停".equals(ShadowToast.getTextOfLatestToast()));
			r.findViewById(R.id.ll_route_up_click).performClick();
			AppRun.pass(Duration.ofMillis(500));
			View retry = page(r, 1).findViewById(R.id.ll_cal_path_retry);
			AppRun.waitFor(() -> retry.getVisibility() == View.VISIBLE);
			assertEquals(-1, (int) ((List<Integer>) field(r, "mWeatherMarkerTypes")).get(0));
		}
		page(r, 1).findViewById(R.id.ll_cal_path_retry).performClick();
		AppRun.waitFor(() -> pageList(r, 1).getAdapter() != null && pageList(r, 1).getAdapter().getCount() > 0);
		// a tap on the end point asks for its weather again
		tap(r.findViewById(R.id.mv_map), ((List<LatLng>) field(r, "mPoints")).get(2), 2);
		AppRun.waitFor(() -> ((List<Integer>) field(r, "mWeatherMarkerTypes")).get(2) == 1);
	}

	/** Radar, satellite and weather, one at a time, with their slice, title and legend. */
	@Test
	public void weatherLayersOneAtATime() {
		RouteActivity r = openRoute().get();
		MapView map = r.findViewById(R.id.mv_map);
		float routeZoom = map.getMap().getCameraPosition().zoom;
		TileOverlay radar = showLayer(r, R.id.ll_radar, "mRadarTileOverlay");
		assertTrue(radar.getTileUrls().get(0).toString().matches(".*Type=Radar&File=RADAR_\\d{12}\\.latlon&.*"));
		assertTrue(title(r).startsWith("雷达回波 "));
		assertTrue(AppRun.visibleText(r.findViewById(R.id.ll_batches)).contains("暴雨"));
		// the bubbles are off; a tap on a point asks for its bubble, which stays under the layer
		List<Marker> bubbles = field(r, "mWeatherMarkers");
		assertNull(bubbles.get(0));
		tap(map, ((List<LatLng>) field(r, "mPoints")).get(0), 2);
		AppRun.waitFor(() -> bubbles.get(0) != null);
		assertFalse(bubbles.get(0).isVisible());
		TileOverlay weather = showLayer(r, R.id.ll_weather, "mWeatherTileOverlay");
		assertFalse(radar.isVisible());
		assertTrue(weather.getTileUrls().get(0).toString().contains("File=data/3012/wt/WT_"));
		AppRun.waitFor(() -> AppRun.visibleText(r.findViewById(R.id.ll_batches)).contains("雷阵雨"));
		TileOverlay satellite = showLayer(r, R.id.ll_satellite, "mSatelliteTileOverlay");
		assertFalse(weather.isVisible());
		assertEquals(View.GONE, r.findViewById(R.id.ll_batches).getVisibility());
		assertTrue(satellite.getTileUrls().get(0).toString().contains("Type=fy2-ir2&File=FY2_IR2_"));
		assertTrue(title(r).startsWith("红外云图 "));
		assertEquals(6f, map.getMap().getCameraPosition().zoom, 0.01);
		// a second tap hides it and frames the route again, with its bubbles
		r.findViewById(R.id.ll_satellite).performClick();
		AppRun.idle();
		assertFalse(satellite.isVisible());
		assertEquals(View.GONE, r.findViewById(R.id.tv_route_slice_map_title).getVisibility());
		assertEquals(routeZoom, map.getMap().getCameraPosition().zoom, 0.01);
		awaitBubbles(r);
	}

	/** Layer error: no current slice gives the code's toast and no layer; a later tap loads it. */
	@Test
	public void noSliceGivesToast() throws Exception {
		RouteActivity r = openRoute().get();
		try (AutoCloseable none = replaced(q -> q.ok(new Object[0]), "RealData/GetRadarSatData")) {
			r.findViewById(R.id.ll_weather).performClick();
			AppRun.waitFor(() -> "当前没有综合天气信息".equals(ShadowToast.getTextOfLatestToast()));
		}
		assertNull(field(r, "mWeatherTileOverlay"));
		assertEquals(View.GONE, r.findViewById(R.id.tv_route_slice_map_title).getVisibility());
		showLayer(r, R.id.ll_weather, "mWeatherTileOverlay");
		assertTrue(title(r).startsWith("天气 "));
	}

	/** Point operations on AdjustActivity, then the route is planned again with the new points. */
	@Test
	public void adjustPointsAndPlanAgain() {
		ActivityController<RouteActivity> rc = openRoute(poi("雷峰塔", 30.2310, 120.1488),
				poi("浙江图书馆", 30.2740, 120.1410));
		RouteActivity r = rc.get();
		AdjustActivity a = openAdjust(rc);
		ListView rows = a.findViewById(R.id.lv_points);
		List<PoiItem> pois = field(a, "pois");
		PoiItem first = pois.get(1), second = pois.get(2);
		// pass 1 of 4 points: drag, down, add, delete and cancel; down swaps it with pass 2
		assertEquals("修改途径点\n移动\n下移\n添加\n删除\n取消", operate(rows, 1, R.id.tv_operator_cancel));
		operate(rows, 1, R.id.ll_operator_down);
		confirm();
		assertEquals(second, pois.get(1));
		assertEquals(first, pois.get(2));
		// delete pass 2
		operate(rows, 2, R.id.ll_operator_remove);
		confirm();
		assertEquals(3, pois.size());
		// add after the start: a tap on the map, its place, nearby places and weather
		operate(rows, 0, R.id.ll_operator_add);
		MapView map = a.findViewById(R.id.mv_map);
		// a tap at sea can't be reached; the screen goes on
		tap(map, new LatLng(30.60, 123.20), 0);
		AppRun.waitFor(() -> a.findViewById(R.id.tv_map_unreach).getVisibility() == View.VISIBLE);
		tap(map, new LatLng(30.2437, 120.1678), 0);
		awaitSearch(a);
		a.findViewById(R.id.tv_adjust_finish).performClick();
		assertEquals(4, pois.size());
		assertEquals(1, pois.get(1).getType());
		// drag the start and take the first place nearby
		operate(rows, 0, R.id.ll_operator_drag);
		Marker start = ((List<Marker>) field(a, "mMarkers")).get(0);
		drag(map, start, 40, 30);
		awaitSearch(a);
		ListView nearby = a.findViewById(R.id.lv_map_result);
		PoiItem place = (PoiItem) nearby.getAdapter().getItem(0);
		nearby.getChildAt(0).findViewById(R.id.tv_map_set).performClick();
		assertEquals(place.getLat(), start.getPosition().latitude, 1e-9);
		a.findViewById(R.id.tv_adjust_finish).performClick();
		assertEquals(place, pois.get(0));

		a.findViewById(R.id.tv_route_finish).performClick();
		AppRun.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent back = shadowOf(a).getNextStartedActivity();
		assertEquals(RouteActivity.class.getName(), back.getComponent().getClassName());
		rc.restart().newIntent(back).resume();
		List<LatLng> points = field(r, "mPoints");
		assertEquals(4, points.size());
		assertEquals(place.getLat(), points.get(0).latitude, 1e-9);
		List<MultiMapPath> paths = field(r, "mPaths");
		assertEquals(place.getLng(), paths.get(0).getPath().getStartPoint().getLongitude(), 1e-6);
		awaitBubbles(r);
	}

	/** Adjusting with no change goes straight back; a cancelled drag puts the point back. */
	@Test
	public void unchangedAdjustGoesStraightBack() {
		ActivityController<RouteActivity> rc = openRoute(poi("雷峰塔", 30.2310, 120.1488));
		AdjustActivity a = openAdjust(rc);
		operate(a.findViewById(R.id.lv_points), 1, R.id.ll_operator_drag);
		Marker pass = ((List<Marker>) field(a, "mMarkers")).get(1);
		LatLng before = pass.getPosition();
		drag(a.findViewById(R.id.mv_map), pass, 50, 0);
		awaitSearch(a);
		assertNotEquals(before, pass.getPosition());
		a.findViewById(R.id.tv_adjust_cancel).performClick();
		assertEquals(before, pass.getPosition());
		a.findViewById(R.id.tv_route_finish).performClick();
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	// ------------------------------------------------------------------ the app's own calls

	private static PoiItem poi(String title, double lat, double lng) {
		PoiItem p = new PoiItem();
		p.setTitle(title);
		p.setDetail(title);
		p.setLat(lat);
		p.setLng(lng);
		return p;
	}

	/** Plans as CarMainActivity does (start 断桥残雪, end 杭州东站) and opens RouteActivity. */
	private static ActivityController<RouteActivity> openRoute(PoiItem... passes) {
		NaviDataEngine.setTripMode(1);
		NaviDataEngine.setStart(poi("断桥残雪", BRIDGE.latitude, BRIDGE.longitude));
		NaviDataEngine.clearPasses();
		for (PoiItem pass : passes) {
			NaviDataEngine.addPass(pass);
		}
		NaviDataEngine.setEnds(poi("杭州东站", 30.2906, 120.2126));
		RouteEngine engine = RouteEngine.getInstance(AppRun.app());
		CountDownLatch planned = new CountDownLatch(1);
		engine.setOnRouteCalListener(new RouteEngine.OnRouteCalListener() {
			@Override
			public void onMultiRoutesSuccess(int[] ids) {
				planned.countDown();
			}

			@Override
			public void onFail(int code) {
			}
		});
		assertEquals(1, engine.multiRouteCal());
		try {
			ServerTests.await(planned);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		engine.removeRouteCalListener();
		ActivityController<RouteActivity> rc = Robolectric.buildActivity(RouteActivity.class).setup();
		AppRun.idle();
		return rc;
	}

	/** tv_route_adjust, with the screen drawn once so the small 2D map loads. */
	private static AdjustActivity openAdjust(ActivityController<RouteActivity> rc) {
		rc.get().findViewById(R.id.tv_route_adjust).performClick();
		rc.pause().stop();
		AdjustActivity a = AppRun.next(rc.get(), AdjustActivity.class);
		View decor = a.getWindow().getDecorView();
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		AppRun.waitFor(() -> ((List<?>) field(a.findViewById(R.id.asm_map), "mDots")).size() > 0);
		return a;
	}

	/** Taps an operation in the operator dialog of a point; returns the dialog's text. */
	private static String operate(ListView rows, int position, int operation) {
		rows.getChildAt(position).findViewById(R.id.iv_adjust_point_pass).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		String text = AppRun.visibleText(d.getWindow().getDecorView());
		d.findViewById(operation).performClick();
		AppRun.pass(Duration.ofMillis(500));
		return text;
	}

	private static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		AppRun.pass(Duration.ofMillis(500));
	}

	private static void awaitSearch(AdjustActivity a) {
		TextView weather = a.findViewById(R.id.tv_map_weather);
		AppRun.waitFor(() -> weather.getVisibility() == View.VISIBLE && weather.getText().toString().contains("温度")
				&& a.findViewById(R.id.ll_map_loading).getVisibility() == View.GONE);
		AppRun.pass(Duration.ofMillis(500));
	}

	private static void awaitBubbles(RouteActivity r) {
		List<Integer> types = field(r, "mWeatherMarkerTypes");
		List<Marker> markers = field(r, "mWeatherMarkers");
		AppRun.waitFor(() -> !types.contains(-1) && !markers.contains(null));
		assertFalse(types.contains(4));
	}

	private static TileOverlay showLayer(RouteActivity r, int button, String overlay) {
		r.findViewById(button).performClick();
		AppRun.waitFor(() -> {
			AppRun.pass(Duration.ofMillis(100));
			TileOverlay o = field(r, overlay);
			return o != null && o.isVisible() && !o.getTileUrls().isEmpty();
		});
		return field(r, overlay);
	}

	private static String title(RouteActivity r) {
		return ((TextView) r.findViewById(R.id.tv_route_slice_map_title)).getText().toString();
	}
	private static int visibleLines(RouteActivity r, int route) {
		List<Polyline> lines = ((Map<Integer, List<Polyline>>) field(r, "mTrafficLineCache")).get(route);
		int n = 0;
		for (int i = 0; lines != null && i < lines.size(); i++) {
			n += lines.get(i).isVisible() ? 1 : 0;
		}
		return n;
	}

	private static <T> T field(Object o, String name) {
		return ReflectionHelpers.getField(o, name);
	}

	/** A tap on the map this many pixels above a place. */
	private static void tap(MapView map, LatLng at, float above) {
		Point p = map.getMap().getProjection().toScreenLocation(at);
		touch(map, MotionEvent.ACTION_DOWN, p.x, p.y - above);
		touch(map, MotionEvent.ACTION_UP, p.x, p.y - above);
	}

	/** The detail pager's list: page 0 the steps, page 1 the towns. */
	private static ListView pageList(RouteActivity r, int page) {
		return field(page(r, page), page == 0 ? "lvRoute" : "lvWeather");
	}

	private static View page(RouteActivity r, int page) {
		return ((View[]) field(r.findViewById(R.id.cpdv_car_detail), "mPagerViews"))[page];
	}

	private static void drag(MapView map, Marker m, int dx, int dy) {
		Point p = map.getMap().getProjection().toScreenLocation(m.getPosition());
		touch(map, MotionEvent.ACTION_DOWN, p.x, p.y - 3);
		touch(map, MotionEvent.ACTION_MOVE, p.x + dx / 2, p.y + dy / 2 - 3);
		touch(map, MotionEvent.ACTION_UP, p.x + dx, p.y + dy - 3);
	}

	private static void touch(View v, int action, float x, float y) {
		AppRun.touch(v, action, x, y);
		AppRun.idle();
	}

	/** The server in stubs/ answering the given paths with h until closed. */
	private static AutoCloseable replaced(StubServer.Handler h, String... paths) throws Exception {
		StubServer server = ServerTests.start();
		Map<String, StubServer.Handler> routes = field(server, "routes");
		Map<String, StubServer.Handler> saved = new HashMap<>();
		for (String p : paths) {
			saved.put(p, routes.get(p.toLowerCase()));
			server.route(p, h);
		}
		return () -> saved.forEach(server::route);
	}
}
