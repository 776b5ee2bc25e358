/*
 * Switches location providers on and off through Robolectric's LocationManager shadow and checks
 * that GpsUtil.checkGpsEnabled follows the GPS provider alone. With the network provider on and
 * GPS off it answers false; it answers true once GPS is on.
 */
package com.melrenia.android.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The GPS check that the navigation screens ask before they start. */
@RunWith(RobolectricTestRunner.class)
public class GpsUtilTest {

	@Test
	public void followsTheGpsProviderOnly() {
		Context ctx = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		// The network provider stays on throughout, so a true answer cannot come from it.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertFalse(GpsUtil.checkGpsEnabled(ctx));
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		assertTrue(GpsUtil.checkGpsEnabled(ctx));
	}
}
