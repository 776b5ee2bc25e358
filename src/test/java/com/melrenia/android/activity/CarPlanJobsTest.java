/*
 * Drives the car trip-planning screens under Robolectric as a user reaches them: from
 * TripModeActivity into CarMainActivity, then SearchActivity or SearchMapPoiActivity, and on to
 * RouteActivity. Each test begins with openCarMain, which waits for the first-start table
 * clearing, optionally sets a device fix and expands the route panel. Many points are written
 * straight into the static NaviDataEngine and DaoEngine stores, and backToCar then pauses and
 * resumes the same CarMainActivity so it shows them. Helpers build swipe, drag and long-press
 * gestures from raw touches, and results are read from view text, toasts, dialogs, started intents
 * and those stores.
 */
package com.melrenia.android.activity;

import static com.melrenia.android.AppRun.poi;
import static com.melrenia.android.AppRun.text;
import static com.melrenia.android.AppRun.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.melrenia.android.AppRun;
import com.melrenia.android.engine.DaoEngine;
import com.melrenia.android.engine.LocationEngine;
import com.melrenia.android.engine.NaviDataEngine;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The car plan home, the point search, the pick on the map and planning the route, from the start. */
@RunWith(RobolectricTestRunner.class)
public class CarPlanJobsTest {
	/**
	 * Kept so backToCar can pause and resume the very instance openCarMain built; both fields stay
	 * null until openCarMain runs.
	 */
	private ActivityController<CarMainActivity> carController;
	private CarMainActivity car;

	@Before
	public void setUp() throws Exception {
		// a new process: no trip mode yet, and the one-shot locator takes this run's device
		ReflectionHelpers.setStaticField(LocationEngine.class, "engine", null);
		LocationEngine.init(AppRun.app());
		NaviDataEngine.setTripMode(-1);
	}

	/** TripModeActivity → 车e行, with the device's fix (or none), the route panel shown. */
	private void openCarMain(double[] fix) {
		// Started with no intent; the car screen is then reached only through its ll_car tap, as
		// on a real first start.
		final TripModeActivity trip = AppRun.start(TripModeActivity.class, null);
		// the first start clears the tables on two threads
		AppRun.waitFor(() -> !SPUtils.getBoolean(trip, "is_110_clear", true)
				&& !SPUtils.getBoolean(trip, "is_115_clear", true));
		// A null fix sets no location at all, which planChecksThePointsThenOpensTheRoutes needs
		// for its location-failure toast; any fix is set before the car screen is created.
		if (fix != null) {
			AppRun.setLocation(fix[0], fix[1]);
		}
		trip.findViewById(R.id.ll_car).performClick();
		// The intent TripModeActivity started is replayed into a controller instead of going
		// through AppRun.next, so the test owns the lifecycle; setup() runs create, start and
		// resume.
		carController = Robolectric.buildActivity(CarMainActivity.class, shadowOf(trip).getNextStartedActivity()).setup();
		car = carController.get();
		AppRun.idle();
		// The route panel starts folded; the 300 ms clock advance that follows lets its posted
		// work run before tests read its views.
		car.findViewById(R.id.iv_route_show).performClick();
		AppRun.pass(Duration.ofMillis(300));
	}

	/**
	 * A pause and resume, as on return from a search, makes the screen show points put into the
	 * engines directly; idle then runs what the resume posted.
	 */
	private void backToCar() {
		carController.pause().resume();
		AppRun.idle();
	}

	/**
	 * Idle first so earlier posted work is done before the click; returns the SearchActivity that
	 * the click started.
	 */
	private SearchActivity openSearch(int id) {
		AppRun.idle();
		car.findViewById(id).performClick();
		return AppRun.next(car, SearchActivity.class);
	}

	/**
	 * Idling on both sides of setText lets the search triggered by the typed text run, so callers
	 * can read its result list at once.
	 */
	private static void type(SearchActivity search, String text) {
		AppRun.idle();
		((EditText) search.findViewById(R.id.et_search)).setText(text);
		AppRun.idle();
	}

	/** Swipes a row open and taps its one menu item. */
	private static void swipeMenu(ListView list, int row) {
		// The gesture works from the row's vertical middle: a swipe left from 10 px to 150 px
		// inside the right edge opens the menu, then a tap 40 px inside the edge hits the revealed
		// item; for a 480 px list that is down at 470, move and up at 330, tap at 440.
		View r = list.getChildAt(row);
		float y = (r.getTop() + r.getBottom()) / 2f;
		int right = list.getWidth();
		touch(list, MotionEvent.ACTION_DOWN, right - 10, y);
		touch(list, MotionEvent.ACTION_MOVE, right - 150, y);
		touch(list, MotionEvent.ACTION_UP, right - 150, y);
		touch(list, MotionEvent.ACTION_DOWN, right - 40, y);
		touch(list, MotionEvent.ACTION_UP, right - 40, y);
		AppRun.idle();
	}

	/** Drags the map so that the point comes to its centre. */
	private static void dragTo(MapView view, LatLng point) {
		// The point's current screen position is where the finger goes down; moving it to the
		// view's centre pans the map so the point ends at the centre.
		android.graphics.Point p = view.getMap().getProjection().toScreenLocation(point);
		touch(view, MotionEvent.ACTION_DOWN, p.x, p.y);
		touch(view, MotionEvent.ACTION_MOVE, view.getWidth() / 2f, view.getHeight() / 2f);
		touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
		AppRun.idle();
	}

	/**
	 * Counts only draggable markers among those on screen, so with a start, an end and one pass
	 * the count is 3.
	 */
	private static int visibleMarkers(AMap map) {
		int n = 0;
		for (Marker m : map.getMapScreenMarkers()) {
			// start, end and pass markers can be dragged, the GPS marker can't
			n += m.isDraggable() ? 1 : 0;
		}
		return n;
	}

	@Test
	public void planHomeMarksThePointsAndEditsThePasses() {
		// The fix is the one used for "my location" and for the search distances in the later
		// tests.
		openCarMain(new double[] { 30.2592, 120.1535 });
		// End and pass are set in the engine, as SearchActivity would leave them, and shown by
		// backToCar.
		NaviDataEngine.setEnds(poi("杭州东站", 30.2906, 120.2126));
		NaviDataEngine.addPass(poi("河坊街", 30.2437, 120.1678));
		backToCar();
		assertEquals("我的位置", text(car, R.id.tv_start));
		assertEquals("杭州市杭州东站", text(car, R.id.tv_end));
		// Three draggable markers: start, end and the one pass.
		assertEquals(3, visibleMarkers(((MapView) car.findViewById(R.id.mv_map)).getMap()));

		// up to four passes: the fourth hides the add button
		for (int i = 0; i < 3; i++) {
			car.findViewById(R.id.iv_add).performClick();
		}
		ListView passes = car.findViewById(R.id.lv_pass_point);
		assertEquals(4, passes.getAdapter().getCount());
		assertTrue(ShadowToast.showedToast("途径点已满"));
		assertFalse(car.findViewById(R.id.iv_add).isShown());
		AppRun.idle();
		// an empty pass goes at once, a chosen one after the confirm
		passes.getChildAt(3).findViewById(R.id.iv_remove).performClick();
		assertEquals(3, passes.getAdapter().getCount());
		assertTrue(car.findViewById(R.id.iv_add).isShown());
		passes.getChildAt(0).findViewById(R.id.iv_remove).performClick();
		assertEquals("删除该途径点?", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.tv_dialog_title));
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		// After the deletion both remaining passes are empty, which getPassAddrs reports as the
		// string "null".
		assertEquals(Arrays.asList("null", "null"), NaviDataEngine.getPassAddrs());

		// swap reverses the route, a dragged pass changes place
		NaviDataEngine.setPass(poi("雷峰塔", 30.2310, 120.1488), 0);
		NaviDataEngine.setPass(poi("灵隐寺", 30.2408, 120.1011), 1);
		backToCar();
		// Swapping exchanges start and end and reverses the pass order, as the next three asserts
		// check.
		car.findViewById(R.id.iv_swap).performClick();
		assertEquals("杭州市杭州东站", text(car, R.id.tv_start));
		assertEquals("我的位置", text(car, R.id.tv_end));
		assertEquals(Arrays.asList("杭州市灵隐寺", "杭州市雷峰塔"), NaviDataEngine.getPassAddrs());
		AppRun.idle();
		View first = passes.getChildAt(0);
		View second = passes.getChildAt(1);
		// A long press on row 0 at x = 2, held 50 ms past the system timeout, starts a drag;
		// moving to row 1's middle and releasing exchanges the two passes.
		touch(passes, MotionEvent.ACTION_DOWN, 2, (first.getTop() + first.getBottom()) / 2f);
		AppRun.pass(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
		touch(passes, MotionEvent.ACTION_MOVE, 2, (second.getTop() + second.getBottom()) / 2f);
		touch(passes, MotionEvent.ACTION_UP, 2, (second.getTop() + second.getBottom()) / 2f);
		assertEquals(Arrays.asList("杭州市雷峰塔", "杭州市灵隐寺"), NaviDataEngine.getPassAddrs());

		// at most three saved routes are listed
		for (String place : new String[] { "楼外楼", "知味观", "武林广场", "浙江图书馆" }) {
			DaoEngine.savePath(Arrays.asList(poi("六和塔", 30.1988, 120.1399), poi(place, 30.25, 120.16)));
		}
		backToCar();
		assertEquals(3, ((ListView) car.findViewById(R.id.lv_path)).getAdapter().getCount());
	}

	@Test
	public void keywordSearchSetsThePointAndRecordsIt() {
		openCarMain(new double[] { 30.2592, 120.1535 });
		// Tapping the end field opens the search for the end slot.
		SearchActivity search = openSearch(R.id.tv_end);
		type(search, "杭州东站");
		ListView pois = search.findViewById(R.id.lv_poi_result);
		assertTrue(pois.isShown());
		assertEquals("杭州东站", text(pois.getChildAt(0), R.id.tv_search_title));
		// distance from the saved fix at 断桥残雪
		assertTrue(text(pois.getChildAt(0), R.id.tv_search_distance).matches("6\\.\\d+km"));
		// Picking a result sets the end and finishes the search; the end field then shows the
		// result's address, not its title.
		shadowOf(pois).performItemClick(0);
		assertTrue(search.isFinishing());
		backToCar();
		assertEquals("杭州市天城路1号", text(car, R.id.tv_end));

		// the history offers it again; as a pass it is refused, being the end already
		car.findViewById(R.id.iv_add).performClick();
		search = openSearch(R.id.tv_pass);
		ListView history = search.findViewById(R.id.lv_result);
		assertEquals("杭州东站", text(history.getChildAt(0), R.id.tv_search_title));
		shadowOf(history).performItemClick(0);
		// The same point as the end is refused with a toast, and the search screen stays open.
		assertTrue(ShadowToast.showedToast("该点已经选择，请重新选择"));
		assertFalse(search.isFinishing());

		// A keyword with no results gives the error toast.
		type(search, "无此地方");
		assertTrue(ShadowToast.showedToast("搜索错误"));
	}

	@Test
	public void voiceInputSearchesTheSpokenWords() {
		openCarMain(new double[] { 30.2592, 120.1535 });
		SearchActivity search = openSearch(R.id.tv_end);
		// The voice button starts a recognizer; the shadow then feeds it one spoken result
		// directly.
		search.findViewById(R.id.iv_voice).performClick();
		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("雷峰塔")));
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
		// Idle runs the result handling, which fills the search box and runs the keyword search.
		AppRun.idle();
		assertEquals("雷峰塔", text(search, R.id.et_search));
		ListView pois = search.findViewById(R.id.lv_poi_result);
		assertEquals("雷峰塔", text(pois.getChildAt(0), R.id.tv_search_title));
	}

	@Test
	public void favouritesAndHistoryAreKeptAndCleared() {
		openCarMain(new double[] { 30.2592, 120.1535 });
		SearchActivity search = openSearch(R.id.tv_end);
		// With no favourites yet the favourites button only toasts.
		search.findViewById(R.id.ll_restore).performClick();
		assertTrue(ShadowToast.showedToast("当前没有收藏点"));
		type(search, "雷峰塔");
		ListView pois = search.findViewById(R.id.lv_poi_result);
		// The first swipe on result row 0 stars it; the second is refused as a duplicate.
		swipeMenu(pois, 0);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		swipeMenu(pois, 0);
		assertEquals("该点已收藏", ShadowToast.getTextOfLatestToast());

		search.findViewById(R.id.ll_restore).performClick();
		// The 500 ms advance lets the favourites list show before it is checked.
		AppRun.pass(Duration.ofMillis(500));
		ListView favourites = search.findViewById(R.id.lv_restore);
		assertTrue(favourites.isShown());
		assertEquals(1, favourites.getAdapter().getCount());
		// The swipe menu on a favourite deletes it, emptying the list.
		swipeMenu(favourites, 0);
		assertEquals(0, favourites.getAdapter().getCount());
		search.findViewById(R.id.tv_cancel).performClick();
		AppRun.pass(Duration.ofMillis(500));

		// the picked result went to the history, which the footer clears after the confirm
		shadowOf(pois).performItemClick(0);
		search = openSearch(R.id.tv_end);
		ListView history = search.findViewById(R.id.lv_result);
		// One data row besides the footer; child 1 is that footer, which asks to clear the
		// history.
		assertEquals(1, history.getAdapter().getCount() - history.getFooterViewsCount());
		history.getChildAt(1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		assertTrue(DaoEngine.getSearch().isEmpty());
		assertFalse(history.isShown());
	}

	@Test
	public void myLocationTakesTheSlot() {
		openCarMain(new double[] { 30.2592, 120.1535 });
		SearchActivity search = openSearch(R.id.tv_end);
		// The my-location choice puts "my location" into the slot being searched, here the end.
		search.findViewById(R.id.ll_loc).performClick();
		assertTrue(search.isFinishing());
		backToCar();
		// my location moves to the end and leaves the start empty
		assertEquals("输入起点", text(car, R.id.tv_start));
		assertEquals("我的位置", text(car, R.id.tv_end));
	}

	@Test
	public void pickOnTheMapListsThePlacesAroundAndSetsOne() {
		openCarMain(new double[] { 30.2592, 120.1535 });
		// A pass is added first so tv_pass has a slot to search for.
		car.findViewById(R.id.iv_add).performClick();
		SearchActivity search = openSearch(R.id.tv_pass);
		search.findViewById(R.id.ll_map).performClick();
		SearchMapPoiActivity map = AppRun.next(search, SearchMapPoiActivity.class);
		MapView view = map.findViewById(R.id.mv_map);
		// The address text first comes from the device fix set by openCarMain.
		assertEquals("浙江省杭州市拱墅区", text(map, R.id.tv_map_content));

		// out at sea nothing can be set
		dragTo(view, new LatLng(30.2727, 122.0));
		assertEquals("地图指定位置", text(map, R.id.tv_map_content));
		assertFalse(map.findViewById(R.id.tv_map_set).isShown());

		dragTo(view, new LatLng(30.2727, 120.1648));
		assertTrue(text(map, R.id.tv_map_content).startsWith("浙江省杭州市拱墅区"));
		ListView near = map.findViewById(R.id.lv_map_result);
		assertTrue(near.isShown());
		assertEquals("武林广场", text(near.getChildAt(0), R.id.tv_map_title));
		// Setting the place starts CarMainActivity with clear-top and single-top, so the existing
		// car screen is reused, and stores the place as the pass.
		near.getChildAt(0).findViewById(R.id.tv_map_set).performClick();
		Intent back = shadowOf(map).getNextStartedActivity();
		assertEquals(CarMainActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
		assertEquals(Arrays.asList("杭州市武林广场"), NaviDataEngine.getPassAddrs());
		// Setting the same place again is refused.
		near.getChildAt(0).findViewById(R.id.tv_map_set).performClick();
		assertTrue(ShadowToast.showedToast("已选择该点，请重新选择"));
	}

	@Test
	public void planChecksThePointsThenOpensTheRoutes() {
		// No fix, so planning can reach the location-failure branch.
		openCarMain(null);
		// an empty end is asked for first
		car.findViewById(R.id.tv_search).performClick();
		Intent ask = shadowOf(car).getNextStartedActivity();
		assertEquals(-2, ask.getIntExtra("searchType", 0));

		NaviDataEngine.setEnds(poi("杭州东站", 30.2906, 120.2126));
		backToCar();
		car.findViewById(R.id.tv_search).performClick();
		AppRun.waitFor(() -> ShadowToast.showedToast("获取我的位置信息失败"));

		// A fix equal to the end gives the overlap toast instead of a route.
		AppRun.setLocation(30.2906, 120.2126);
		car.findViewById(R.id.tv_search).performClick();
		AppRun.waitFor(() -> ShadowToast.showedToast("选择点与当前位置重合，请重新选择"));

		// A distinct fix lets planning reach RouteActivity and save the route once.
		AppRun.setLocation(30.2592, 120.1535);
		car.findViewById(R.id.tv_search).performClick();
		AppRun.waitFor(() -> shadowOf(car).peekNextStartedActivity() != null);
		assertEquals(RouteActivity.class.getName(), shadowOf(car).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, DaoEngine.getTripModePaths().size());

		// a history row's navi icon plans from my location to it
		SearchActivity search = openSearch(R.id.tv_end);
		type(search, "雷峰塔");
		shadowOf((ListView) search.findViewById(R.id.lv_poi_result)).performItemClick(0);
		search = openSearch(R.id.tv_end);
		// The fix moves after the search opened; the navi icon must plan from this new fix, as the
		// start latitude check shows.
		AppRun.setLocation(30.2741, 120.1551); // moved while the search is open
		((ListView) search.findViewById(R.id.lv_result)).getChildAt(0).findViewById(R.id.iv_search_navi).performClick();
		final SearchActivity s = search;
		AppRun.waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
		assertEquals(RouteActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		assertEquals("雷峰塔", NaviDataEngine.getPathPoint().get(1).getTitle());
		assertEquals(30.2741, NaviDataEngine.getStarts().get(0).getLatitude(), 1e-6);
		// The second plan saved a second route.
		assertEquals(2, DaoEngine.getTripModePaths().size());

		// the saved route plans again and is not saved twice
		backToCar();
		ListView lines = car.findViewById(R.id.lv_path);
		// Planning from a saved route opens RouteActivity without saving it again.
		shadowOf(lines).performItemClick(0);
		AppRun.waitFor(() -> shadowOf(car).peekNextStartedActivity() != null);
		assertEquals(RouteActivity.class.getName(), shadowOf(car).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, DaoEngine.getTripModePaths().size());
	}

	@Test
	public void screensNoJobReachesOpenWithTheirLayouts() {
		// A trip mode is set first, since these screens are opened directly rather than through
		// the chooser.
		NaviDataEngine.setTripMode(1);
		SearchViewActivity view = AppRun.start(SearchViewActivity.class, null);
		assertNotNull(view.findViewById(R.id.mv_map));
		// Opening the screen starts no other activity.
		assertNull(shadowOf(view).getNextStartedActivity());
		AddPoiActivity add = AppRun.start(AddPoiActivity.class, null);
		assertNotNull(add.findViewById(R.id.mv_map));
		assertFalse(add.isFinishing());
	}
}
