package com.melrenia.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The distance and bounds that the measuring, navigation and ship jobs rest on. */
public class LatLonUtilTest {

	@Test
	public void distanceIsGreatCircleRoundedToFourDecimals() {
		// Xi'an to Beijing, the code's own example: about 913 km.
		double d = LatLonUtil.getDistance(108.952736, 34.264648, 116.407288, 39.904549);
		assertEquals(913000, d, 3000);
		assertEquals(d, Math.round(d * 10000) / 10000.0, 0);
		assertNotEquals(d, Math.floor(d), 0);
		assertEquals(d, LatLonUtil.getDistance(116.407288, 39.904549, 108.952736, 34.264648), 0);
		// One degree of latitude on the code's sphere.
		assertEquals(111319, LatLonUtil.getDistance(120, 30, 120, 31), 1);
	}

	@Test
	public void aroundWidensLongitudeWithLatitude() {
		double[] b = LatLonUtil.getAround(60, 120, 1000);
		assertEquals(60 - 1000 / 111293.63611111112, b[0], 1e-9);
		assertEquals(60 + 1000 / 111293.63611111112, b[2], 1e-9);
		double lngSpan = b[3] - b[1], latSpan = b[2] - b[0];
		assertEquals(2.0, lngSpan / latSpan, 1e-3);
		assertTrue(b[1] < 120 && b[3] > 120);
	}
}
