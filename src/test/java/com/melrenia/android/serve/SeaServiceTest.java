/*
 * Runs SeaService against a local server: planning a sea course between two ports, and finding a
 * ship through a tracking token. For the course, NaviDataEngine holds the two ports as start and
 * end, and getPath gets 18 knots and the start time; the path must start at the start's longitude,
 * end at the end's latitude and carry one tick per point, with one plan per port whose times
 * differ by the distance at that speed. The tracking test fetches a token as raw JSON, then asks
 * for a ship by its number with it.
 */
package com.melrenia.android.serve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melrenia.android.ServerTests;
import com.melrenia.android.bean.po.PoiItem;
import com.melrenia.android.bean.vo.CourseLine;
import com.melrenia.android.bean.vo.SeaPathValue;
import com.melrenia.android.bean.vo.SeaPort;
import com.melrenia.android.common.AppMethod;
import com.melrenia.android.engine.NaviDataEngine;
import com.melrenia.android.serve.callback.StringCallback;
import com.melrenia.android.serve.vo.ship.ShipBizResult;
import com.melrenia.android.serve.vo.ship.ShipResult;
import com.melrenia.android.serve.vo.ship.ShipVesselInformation;
import com.melrenia.android.server.callback.ShipPathCallback;

import com.alibaba.fastjson.JSON;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** A course from the replacement server, as ShipMainActivity plans it: the path and the voyage plan. */
@RunWith(RobolectricTestRunner.class)
public class SeaServiceTest {

	@Before
	public void startServer() throws Exception {
		// A local server is started before each test.
		ServerTests.start();
	}

	private static PoiItem point(String title, double lat, double lng) {
		PoiItem p = new PoiItem();
		p.setTitle(title);
		p.setLat(lat);
		p.setLng(lng);
		return p;
	}

	@Test
	public void courseComesBackAsPathAndPlans() throws Exception {
		// Two ports' berths, as SearchActivity puts a picked port (Ry, Rx).
		NaviDataEngine.setData(Arrays.asList(point("北仑港", 29.90, 121.97), point("台州港", 28.66, 121.62)));
		Date start = new Date();
		// The format stops at minutes, so "00" is added for the seconds, giving fourteen digits.
		String time = new SimpleDateFormat("yyyyMMddHHmm").format(start) + "00";
		final CountDownLatch done = new CountDownLatch(1);
		// Holds the course or the failure message.
		final Object[] got = new Object[1];
		SeaService.getInstance().getPath(18, time, new ShipPathCallback() {
			@Override
			public void onSuccess(int status, String msg, String requestId, CourseLine result) {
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
		assertTrue(String.valueOf(got[0]), got[0] instanceof CourseLine);
		CourseLine line = (CourseLine) got[0];

		List<SeaPathValue> path = line.getPath();
		// x is longitude and y latitude: the first point has the start's 121.97, the last the
		// end's 28.66.
		assertEquals(121.97, path.get(0).getX(), 1e-6);
		assertEquals(28.66, path.get(path.size() - 1).getY(), 1e-6);
		assertTrue(path.size() > 2);
		// One tick per path point.
		assertEquals(path.size(), line.getTicks().size());

		List<SeaPort> plans = line.getPlans();
		assertEquals(2, plans.size());
		assertEquals("北仑港", plans.get(0).getPortName());
		assertEquals("台州港", plans.get(1).getPortName());
		// Arrival after the distance at 18 knots.
		double hours = AppMethod.gpsKm(29.90, 121.97, 28.66, 121.62) / 1.852 / 18;
		assertEquals(hours * 3600000, plans.get(1).getTime() - plans.get(0).getTime(), 120000);
		assertTrue(plans.get(1).getTemperature().endsWith("℃"));
		// The plan is also kept as JSON naming the end port.
		assertTrue(line.getJsonPlan().contains("台州港"));
	}

	/** Keeps the raw body of a GET through SeaService (the tracking service answers without the envelope). */
	private static StringCallback into(final String[] got, final CountDownLatch done) {
		// A failure also counts the latch down, with "failed: " before its message, so the wait
		// ends and the later parse shows what came back.
		return new StringCallback() {
			@Override
			public void onSuccess(int status, String msg, String requestId, String result) {
				got[0] = result;
				done.countDown();
			}

			@Override
			public void onFailed(int status, String msg, String requestId) {
				got[0] = "failed: " + msg;
				done.countDown();
			}
		};
	}

	@Test
	public void shipIsFoundByItsMmsiWithTheTrackingToken() throws Exception {
		String[] token = new String[1];
		CountDownLatch tokenDone = new CountDownLatch(1);
		SeaService.getInstance().getShipToken(into(token, tokenDone));
		ServerTests.await(tokenDone);
		// The token is read from the "token" field of the raw reply.
		String key = JSON.parseObject(token[0]).getString("token");

		String[] ship = new String[1];
		CountDownLatch shipDone = new CountDownLatch(1);
		SeaService.getInstance().getShip(key, "413345678", into(ship, shipDone));
		ServerTests.await(shipDone);
		ShipResult result = JSON.parseObject(ship[0], ShipResult.class);
		// The status is the string "true".
		assertEquals("true", result.getStatus());
		// biz_result is a JSON string inside the reply, parsed a second time; the first vessel is
		// the match.
		ShipVesselInformation vessel = JSON.parseObject(result.getBiz_result(), ShipBizResult.class)
				.getVesselInformation().get(0);
		assertEquals("JIN HAI WAN", vessel.getVesselEnglishName());
		// Coordinates come back as strings.
		assertEquals("36.92", vessel.getDynamicInformation().getLatitudeDegree());
	}
}
