/*
 * Fetches the weather at a coordinate and the road-level data from a local server through
 * WeatherService. getWeather answers with a list of titled items, temperature, visibility, then
 * wind. getWeatherTraffic reports on two callbacks, the roads and a colour legend, each with its
 * own latch; onFailed releases both so neither wait hangs. The test needs five roads, each with a
 * level from 1 to 5 and at least one point array, and four legend entries.
 */
package com.melrenia.android.serve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.melrenia.android.ServerTests;
import com.melrenia.android.bean.RoadInfo;
import com.melrenia.android.bean.RoadPoint;
import com.melrenia.android.serve.callback.WeatherCallback;
import com.melrenia.android.serve.callback.WeatherTrafficCallback;
import com.melrenia.android.serve.vo.KeyValue;
import com.melrenia.android.slicemap.vo.ColorBatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The weather at a point and the road-level file, from the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class WeatherServiceTest {

	@Before
	public void startServer() throws Exception {
		// A local server is started before each test.
		ServerTests.start();
	}

	@Test
	public void weatherAtAPointComesAsTitledItems() throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		// Holds the item list or the failure message.
		final Object[] got = new Object[1];
		WeatherService.getInstance().getWeather(30.27, 120.16, new WeatherCallback() {
			@Override
			public void onSuccess(int status, String msg, String requestId, List<KeyValue> result) {
				got[0] = result;
				done.countDown();
			}

			@Override
			public void onFailed(int status, String msg, String requestId) {
				got[0] = msg;
				done.countDown();
			}
		});
		ServerTests.await(done);
		assertTrue(String.valueOf(got[0]), got[0] instanceof List);
		@SuppressWarnings("unchecked")
		List<KeyValue> items = (List<KeyValue>) got[0];
		// The items come in a fixed order: temperature, visibility, then wind force and direction.
		assertEquals("温度", items.get(0).getTitle());
		assertTrue(items.get(0).getValue().endsWith("℃"));
		assertEquals("能见度", items.get(1).getTitle());
		assertEquals("风力风向", items.get(2).getTitle());
	}

	@Test
	public void roadLevelFileIsDownloadedUnzippedAndRead() throws Exception {
		final CountDownLatch roads = new CountDownLatch(1), legend = new CountDownLatch(1);
		// Slot 0 takes the roads, slot 1 the legend; a failure puts its message in both.
		final Object[] got = new Object[2];
		WeatherService.getInstance().getWeatherTraffic(new WeatherTrafficCallback() {
			@Override
			public void onRainbow(int status, String message, String requestId, List<ColorBatch> list) {
				got[1] = list;
				legend.countDown();
			}

			@Override
			public void onWeatherTraffic(int status, String message, String requestId, List<RoadInfo> list) {
				got[0] = list;
				roads.countDown();
			}

			@Override
			public void onFailed(int status, String message, String requestId) {
				got[0] = got[1] = message;
				roads.countDown();
				legend.countDown();
			}
		});
		// Both latches are awaited, so the two callbacks may come in either order.
		ServerTests.await(roads);
		ServerTests.await(legend);
		assertTrue(String.valueOf(got[0]), got[0] instanceof List);
		@SuppressWarnings("unchecked")
		List<RoadInfo> list = (List<RoadInfo>) got[0];
		assertEquals(5, list.size());
		RoadInfo g60 = list.get(0);
		assertEquals("沪昆高速", g60.getName());
		assertEquals("G60", g60.getCode());
		// A road's list holds arrays of points; this is the first point of its first array.
		RoadPoint first = g60.getList().get(0)[0];
		// Coordinates are matched within 0.001 degrees.
		assertEquals(31.2, first.getLatitude(), 0.001);
		assertEquals(121.45, first.getLongitude(), 0.001);
		for (RoadInfo road : list) {
			// Every road's level lies from 1 to 5, and every road has points.
			assertTrue(road.getiLevel() >= 1 && road.getiLevel() <= 5);
			assertFalse(road.getList().isEmpty());
		}
		// The legend has four colour entries.
		assertEquals(4, ((List<?>) got[1]).size());
		assertNotNull(g60.getWeatherType());
	}
}
