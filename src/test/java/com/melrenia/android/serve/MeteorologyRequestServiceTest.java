/*
 * Asks MeteorologyRequestService for the weather of the towns along a route and checks both the
 * reply and its cache. The first call gives the route as semicolon-separated lat,lng pairs with a
 * comma list of matching times and is awaited through a latch. The second call passes only the
 * same first argument, 7, and a callback, and must be answered before it returns from what the
 * first stored. removeTownCache empties that cache at the end.
 */
package com.melrenia.android.serve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melrenia.android.ServerTests;
import com.melrenia.android.serve.callback.TownWeatherCallback;
import com.melrenia.android.server.TownshipWeather;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The town weather along a route (RouteActivity's second page), from the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MeteorologyRequestServiceTest {

	@Before
	public void startServer() throws Exception {
		// A local server is started before each test.
		ServerTests.start();
	}

	@Test
	public void townsAlongTheRouteComeInOrderAndAreKept() throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		// Holds the town list or the failure message, so a failed assert can print the message.
		final Object[] got = new Object[1];
		TownWeatherCallback callback = new TownWeatherCallback() {
			@Override
			public void onSuccess(int status, String msg, String requestId, List<TownshipWeather> result) {
				got[0] = result;
				done.countDown();
			}

			@Override
			public void onFailed(int status, String msg, String requestId) {
				got[0] = msg;
				done.countDown();
			}
		};
		// Hangzhou, Shaoxing, Ningbo: the start and the ends of the sampled steps, and their times.
		MeteorologyRequestService.getInstance().getTownWeather(7, "30.27,120.16;30.0,120.58;29.87,121.55",
				"0,2400,5400", callback);
		ServerTests.await(done);
		assertTrue(String.valueOf(got[0]), got[0] instanceof List);
		@SuppressWarnings("unchecked")
		List<TownshipWeather> towns = (List<TownshipWeather>) got[0];
		// Three route points give three towns, in route order.
		assertEquals(3, towns.size());
		assertEquals("杭州", towns.get(0).getName());
		assertEquals("绍兴", towns.get(1).getName());
		assertEquals("宁波", towns.get(2).getName());
		assertTrue(towns.get(2).getTemp().endsWith("℃"));

		// A second ask for the same route is answered from the cache, at once.
		final Object[] cached = new Object[1];
		// No latch here: cached must already be set when the call returns, so the cached answer is
		// given at once.
		MeteorologyRequestService.getInstance().getTownWeather(7, new TownWeatherCallback() {
			@Override
			public void onSuccess(int status, String msg, String requestId, List<TownshipWeather> result) {
				cached[0] = result;
			}

			@Override
			public void onFailed(int status, String msg, String requestId) {
				cached[0] = msg;
			}
		});
		// The lists are compared element by element against the first answer.
		assertEquals(towns, cached[0]);
		MeteorologyRequestService.getInstance().removeTownCache();
	}
}
