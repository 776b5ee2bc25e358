/*
 * Decides which port markers to show so that no two shown ports lie within a given distance of
 * each other, choosing greedily in list order.
 */
package com.melrenia.android.util;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.melrenia.android.serve.vo.Port;

import java.util.ArrayList;
import java.util.List;

/**
 * Marker 专题图显示规则:指定一个距离(米),距离内只显示一个 Marker
 */
public class MarkerVisibleHelper {
	/**
	 * 计算图标集合的显示状态
	 * 
	 * @param portList
	 *            关联图标集合
	 * @param radiuse
	 *            间隔距离(米)
	 * @return 图标显示状态集合
	 */
	public static List<Boolean> getPortVisible(List<Port> portList,int radiuse) {
		// Null or empty input returns null rather than an empty list.
		List<Boolean> visible = null;
		if (portList != null && !portList.isEmpty()) {
			int num = portList.size();
			visible = new ArrayList<>(num);
			for (int i = 0; i < num; i++) {
				visible.add(false);
			}
			visible.set(0, true);
			List<Port> show = new ArrayList<>();
			show.add(portList.get(0));
			// The first port is always shown. Each later port is shown only if it is farther than
			// radiuse from every port already shown, and hidden ports never block others. With a
			// radius of 500, B 300 m from A, and C 800 m from A but 400 m from B, both A and C
			// show.
			for (int i = 1; i < num; i++) {
				Port per = portList.get(i);
				boolean result = true;
				for (int j = 0; j < show.size(); j++) {
					Port t = show.get(j);
					float meter = AMapUtils.calculateLineDistance(new LatLng(
							t.getLatitude(), t.getLongitude()), new LatLng(
							per.getLatitude(), per.getLongitude()));
					if (meter <= radiuse) {
						result = false;
						break;
					}
				}
				if (result) {
					visible.set(i, true);
					show.add(per);
				}
			}
		}
		return visible;
	}
}
