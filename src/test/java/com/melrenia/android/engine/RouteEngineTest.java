/*
 * Plans car routes through RouteEngine's navigation object and checks how the replies become
 * MultiMapPath items. setUp sets trip mode 1, initialises NaviDataEngine and registers a listener
 * that keeps the route ids and releases a one-shot latch on success or failure; tearDown removes
 * the listener again. multiRouteCal returns a code at once, 1 when planning starts, 6 without an
 * end, 3 without a start, and the routes arrive later on the listener.
 */
package com.melrenia.android.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melrenia.android.bean.po.PoiItem;
import com.melrenia.android.bean.vo.MultiMapPath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Multi-route planning of a car plan through the navi stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RouteEngineTest {
	private RouteEngine engine;
	/**
	 * Success and failure both count down, so the wait ends either way; on failure ids stays null
	 * and the size check fails.
	 */
	private final CountDownLatch done = new CountDownLatch(1);
	private int[] ids;

	@Before
	public void setUp() {
		NaviDataEngine.setTripMode(1);
		NaviDataEngine.init();
		engine = RouteEngine.getInstance(RuntimeEnvironment.getApplication());
		engine.setOnRouteCalListener(new RouteEngine.OnRouteCalListener() {
			@Override
			public void onMultiRoutesSuccess(int[] routeIds) {
				ids = routeIds;
				done.countDown();
			}

			@Override
			public void onFail(int errorCode) {
				done.countDown();
			}
		});
	}

	@After
	public void tearDown() {
		engine.removeRouteCalListener();
	}

	/**
	 * Titles each point with its coordinates, e.g. 30.2310 and 120.1488 give "30.231,120.1488".
	 */
	private static PoiItem poi(double lat, double lng) {
		PoiItem item = new PoiItem();
		item.setTitle(lat + "," + lng);
		item.setLat(lat);
		item.setLng(lng);
		return item;
	}

	/**
	 * Idles the main looper so posted callbacks run, then waits up to five seconds, failing if no
	 * callback came.
	 */
	private void await() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void everyRouteBecomesOneMultiMapPath() throws Exception {
		NaviDataEngine.setData(Arrays.asList(poi(30.2310, 120.1488), poi(30.2437, 120.1678), poi(30.2906, 120.2126)));
		assertEquals(1, engine.multiRouteCal());
		await();

		List<MultiMapPath> paths = engine.getMMPaths();
		// Each id maps, in the same order, to one MultiMapPath holding the very path object the
		// navigation keeps under that id.
		assertEquals(ids.length, paths.size());
		for (int i = 0; i < ids.length; i++) {
			assertEquals(ids[i], paths.get(i).getRouteId());
			assertSame(engine.getAMapNavi().getNaviPaths().get(ids[i]), paths.get(i).getPath());
		}
	}

	@Test
	public void missingPointsAreRefused() throws Exception {
		NaviDataEngine.setData(Arrays.asList(poi(30.2310, 120.1488), poi(30.2906, 120.2126)));
		NaviDataEngine.setNoneEnds();
		assertEquals(6, engine.multiRouteCal());
		NaviDataEngine.setNoneStarts();
		// With start and end both missing the code is 3, so the missing start is reported before
		// the missing end.
		assertEquals(3, engine.multiRouteCal());
	}
}
