package com.melrenia.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.melrenia.android.serve.vo.Port;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The port de-clutter of the ship screens: one 40 dp port icon per icon-sized distance on the map. */
@RunWith(RobolectricTestRunner.class)
public class MarkerVisibleHelperTest {

	@Test
	public void hidesPortsThatOverlapAtTheScale() {
		Context ctx = RuntimeEnvironment.getApplication();
		AMap map = new MapView(ctx).getMap();
		// Zhoushan, Shenjiamen (about 3 km east) and Daishan (about 40 km north).
		List<Port> ports = Arrays.asList(port(30.0, 122.1), port(30.0, 122.13), port(30.36, 122.2));
		int size = ScreenUtils.convertDip2Px(ctx, 40);

		// Zoomed out, one icon spans about 80 km: only the first port shows.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30.0, 122.1), 6f));
		assertEquals(Arrays.asList(true, false, false),
				MarkerVisibleHelper.getPortVisible(ports, (int) (map.getScalePerPixel() * size)));
		// At about 5 km an icon, the far port comes back and the near pair still overlaps.
		map.moveCamera(CameraUpdateFactory.zoomTo(10f));
		assertEquals(Arrays.asList(true, false, true),
				MarkerVisibleHelper.getPortVisible(ports, (int) (map.getScalePerPixel() * size)));
		// At about 600 m an icon, every port shows.
		map.moveCamera(CameraUpdateFactory.zoomTo(13f));
		assertEquals(Arrays.asList(true, true, true),
				MarkerVisibleHelper.getPortVisible(ports, (int) (map.getScalePerPixel() * size)));

		assertNull(MarkerVisibleHelper.getPortVisible(new ArrayList<Port>(), 1000));
	}

	private static Port port(double lat, double lng) {
		Port port = new Port();
		port.setLatitude(lat);
		port.setLongitude(lng);
		return port;
	}
}
