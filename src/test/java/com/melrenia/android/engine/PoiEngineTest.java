package com.melrenia.android.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.poisearch.PoiResult;
import com.melrenia.android.ServerTests;
import com.melrenia.android.bean.po.PoiItem;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.util.RouteObjHelper;
import com.melrenia.android.view.AdjustMapList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Point search and the map pick, through PoiEngine and the search stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PoiEngineTest {
	private Activity activity;
	private final List<Object> answers = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// the map pick asks the server for the point's weather
		ServerTests.start();
		NaviDataEngine.setTripMode(1);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void keywordSearchGivesTheAppsPoiItems() {
		PoiEngine.getInstance(activity).getSearchPois("杭州东站", new PoiEngine.OnPoiResult() {
			@Override
			public void onResult(PoiResult result) {
				answers.addAll(RouteObjHelper.toLocalPoiItem(result.getPois()));
			}

			@Override
			public void onFail(int code) {
				answers.add(code);
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		PoiItem item = (PoiItem) answers.get(0);
		assertEquals("杭州东站", item.getTitle());
		assertEquals("杭州市", item.getCityName());
		assertEquals("天城路1号", item.getDetail());
		assertEquals(30.2906, item.getLat(), 1e-9);
	}

	private AdjustMapList pick(double lat, double lng) {
		AdjustMapList list = new AdjustMapList(activity, null);
		list.setOnViewClickListener(new AdjustMapList.OnViewClickListener() {
			@Override
			public void onViewClick(int type, PoiItem poiItem) {
				answers.add(poiItem);
			}
		});
		list.startCarSearch(-2, new LatLng(lat, lng));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, answers.size());
		return list;
	}

	@Test
	public void aPointAtSeaIsUnreachable() {
		AdjustMapList list = pick(29.5, 124.5);
		assertNull(answers.get(0));
		assertEquals(View.VISIBLE, list.findViewById(R.id.tv_map_unreach).getVisibility());
		assertEquals("地图指定位置", ((TextView) list.findViewById(R.id.tv_map_content)).getText().toString());
	}

	@Test
	public void aPointOnLandListsThePlacesNearby() {
		AdjustMapList list = pick(30.2312, 120.1490);
		PoiItem header = (PoiItem) answers.get(0);
		assertNotNull(header);
		assertEquals("杭州市雷峰塔", header.getTitle());
		ListView places = list.findViewById(R.id.lv_map_result);
		assertEquals(View.VISIBLE, places.getVisibility());
		assertEquals("雷峰塔", ((PoiItem) places.getAdapter().getItem(0)).getTitle());
	}
}
