/*
 * Asks EngineFactory's typhoon engine for the newest typhoon track, then asks for that track's
 * forecast area using its number, both answered by the server ServerTests starts. Each callback
 * stores the result, or on failure the message String, in a one-slot array and releases a latch
 * that the test waits on before asserting. A failure thus shows up as the message in the
 * instanceof check. The track must have 13 live points six hours apart at the end, and every
 * forecast must carry the last live point's time.
 */
package com.melrenia.android.typhoon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melrenia.android.ServerTests;
import com.melrenia.android.typhoon.bean.LatLon;
import com.melrenia.android.typhoon.bean.TyphoonItem;
import com.melrenia.android.typhoon.bean.TyphoonLine;
import com.melrenia.android.typhoon.callback.TyphoonAreaCallback;
import com.melrenia.android.typhoon.callback.TyphoonLineCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The newest typhoon and its forecast area, downloaded from the replacement server and parsed. */
@RunWith(RobolectricTestRunner.class)
public class TyphoonFileEngineTest {

	@Before
	public void startServer() throws Exception {
		ServerTests.start();
	}

	@Test
	public void newestTyphoonTrackIsParsed() throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		// Anonymous callbacks can only capture effectively final locals, so the result goes into
		// an array slot rather than a plain variable.
		final Object[] got = new Object[1];
		EngineFactory.getTyphoonEngine().getCurrentTyphoonLine(new TyphoonLineCallback() {
			@Override
			public void onSuccess(int code, String message, String requestId, TyphoonLine data) {
				got[0] = data;
				done.countDown();
			}

			@Override
			public void onFailed(int code, String message, String requestId) {
				got[0] = message;
				done.countDown();
			}
		});
		ServerTests.await(done);
		// The stored value doubles as the assertion message, so a failed request prints the
		// server's message instead of a bare false.
		assertTrue(String.valueOf(got[0]), got[0] instanceof TyphoonLine);
		TyphoonLine line = (TyphoonLine) got[0];
		assertEquals("云雀", line.getCname());
		assertTrue(line.isShowForecastArea());
		// The publishers must come back in this exact order, not just as the same set.
		assertArrayEquals(new String[]{"BABJ", "RJTD", "PGTW"}, line.getPublishers());
		List<TyphoonItem> live = line.getLiveItems();
		assertEquals(13, live.size());
		TyphoonItem last = live.get(12);
		assertEquals(27.3, last.getLatitude(), 1e-9);
		assertEquals(3, last.getType());
		assertEquals(270f, last.getWind7(), 0);
		// 6 × 3,600,000 ms is 21,600,000 ms, six hours between the last two live points.
		assertEquals(6 * 3600000L, last.getTime() - live.get(11).getTime());
		// Every forecast was issued at the last live point's time (the controller groups them so).
		for (TyphoonItem f : line.getForecastItems()) {
			assertEquals(last.getTime(), f.getTime());
		}

		final CountDownLatch areaDone = new CountDownLatch(1);
		final Object[] area = new Object[1];
		// The area request needs line.getNo(), so it can only start after the track's latch has
		// been released.
		EngineFactory.getTyphoonEngine().getTyphoonArea(ParamHelper.getTyphoonAreaParams(line.getNo()),
				new TyphoonAreaCallback() {
					@Override
					public void onSuccess(int code, String message, String requestId, List<LatLon> data) {
						area[0] = data;
						areaDone.countDown();
					}

					@Override
					public void onFailed(int code, String message, String requestId) {
						area[0] = message;
						areaDone.countDown();
					}
				});
		ServerTests.await(areaDone);
		assertTrue(String.valueOf(area[0]), area[0] instanceof List);
		// More than three points are required, so a list with only one or two coordinates fails.
		assertTrue(((List<?>) area[0]).size() > 3);
	}
}
