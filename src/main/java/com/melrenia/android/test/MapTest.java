/*
 * An Activity that drives the map helper end to end on a single map view. It runs location
 * tracking, forward and reverse geocoding, a keyword POI search and a route calculation, and only
 * logs the results. Each feature calls its init method on the helper before its first request. The
 * map view receives the Activity lifecycle calls in step with the Activity, and location is
 * started on resume and stopped on pause.
 */
package com.melrenia.android.test;

import android.app.Activity;
import android.os.Bundle;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LatLonPoint;
import com.melrenia.android.bean.po.PoiItem;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.serve.AMapHelper;
import com.melrenia.android.serve.callback.AddressCallback;
import com.melrenia.android.serve.callback.LocationCallback;
import com.melrenia.android.serve.callback.NaviCallback;
import com.melrenia.android.serve.callback.PoiCallback;
import com.melrenia.android.serve.vo.Address;
import com.melrenia.android.serve.vo.MyLocation;
import com.melrenia.android.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class MapTest extends Activity {

	//地图控件
	private MapView mapView;
	private AMapHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.map_test_activity);
		mapView = (MapView) this.findViewById(R.id.mv_map);
		// The map view must get onCreate with the saved state before it is wrapped by the helper
		// and used.
		mapView.onCreate(savedInstanceState);
		helper = new AMapHelper(this, mapView);

		// Requests a fix every 2000 with the given flags. On each success the helper shows the
		// location marker, moves it to the fix and animates the map there; a failure is only
		// logged.
		helper.initLocation(2000, false, null, new LocationCallback() {

			@Override
			public void onSuccess(int type, String id, String message, MyLocation location) {
				helper.showLocationMarker(R.drawable.location_marker);
				helper.setLocationPosition(location.getLat(), location.getLon());
				helper.aimationMap(new LatLng(location.getLat(), location.getLon()));

			}

			@Override
			public void onFailed(int type, String id, String message) {
				Logger.d("定位失败:" + message);

			}
		});
		// Android always calls onResume after onCreate, so startLocation also runs again there at
		// launch.
		helper.startLocation();//启动定位
		helper.initGeo();
		helper.geoSearch("华星科技大厦", "0571", new AddressCallback() {

			@Override
			public void onSuccess(int type, String id, String message, Address address) {

				Logger.d("华星科技大厦地址编码:" + address);

			}

			@Override
			public void onFailed(int type, String id, String message) {

				Logger.d("华星科技大厦地址编码错误:" + message);

			}
		});

		// A fixed point at latitude 30.2, longitude 120.6; both reverse-geocode callbacks are
		// empty.
		LatLonPoint point = new LatLonPoint(30.2, 120.6);

		helper.reGeoSearch(point, 200, null, new AddressCallback() {

			@Override
			public void onSuccess(int type, String id, String message, Address address) {

			}

			@Override
			public void onFailed(int type, String id, String message) {

			}
		});

		helper.initPoiSearch();
		// Runs a keyword search for a single character and logs only how many items come back.
		helper.keySearch("一", null, new PoiCallback() {

			@Override
			public void onSuccess(int type, String id, String message, List<PoiItem> items) {
				Logger.d("关键字搜索成功:" + items.size());

			}

			@Override
			public void onFailed(int type, String id, String message) {
				Logger.d("关键字搜索失败:" + message);

			}
		});

		// The route has one start point (30.2, 120.6), one waypoint (30.3, 120.1) and one
		// destination (30.3, 120.2).
		helper.initNavi();
		NaviLatLng startLatLng = new NaviLatLng();
		startLatLng.setLatitude(30.2);
		startLatLng.setLongitude(120.6);
		List<NaviLatLng> startPoint = new ArrayList<NaviLatLng>();
		startPoint.add(startLatLng);

		NaviLatLng dest = new NaviLatLng();
		dest.setLatitude(30.3);
		dest.setLongitude(120.2);
		ArrayList<NaviLatLng> destPoints = new ArrayList<NaviLatLng>();
		destPoints.add(dest);

		NaviLatLng wayLatLng = new NaviLatLng();
		wayLatLng.setLatitude(30.3);
		wayLatLng.setLongitude(120.1);
		List<NaviLatLng> wayPoints = new ArrayList<NaviLatLng>();
		wayPoints.add(wayLatLng);

		// Only route success, with the number of route ids, and failure are logged; the start, end
		// and location callbacks do nothing.
		helper.routeCal(startPoint, destPoints, wayPoints, 13, null, new NaviCallback() {

			@Override
			public void onNaviStart(String ID) {

			}

			@Override
			public void onNaviEnd(String ID) {

			}

			@Override
			public void onLocationChanged(String ID, MyLocation location) {

			}

			@Override
			public void onMultiRoutesSuccess(String ID, int[] routeIds) {
				Logger.e("路径规划成功:" + routeIds.length);

			}

			@Override
			public void onFail(String ID, String message) {
				Logger.e("路径规划失败:" + message);
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tears down the map view first, then location, then the helper itself.
		mapView.onDestroy();
		helper.destoryLocation();
		helper.destory();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		helper.startLocation();

	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Location stops whenever the activity pauses; onResume starts it again.
		helper.stopLocation();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);

	}

}
