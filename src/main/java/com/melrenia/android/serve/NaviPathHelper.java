/*
 * Builds the list of MultiMapPath objects for the route IDs the navigator computed. With one ID it
 * wraps the navigator's current path. With more, it records length, time, toll cost, ID and
 * strategy for each path and drops any path whose length, time and cost all match an earlier one.
 * It then wraps the paths that are left, giving them positions from 0 in the order their IDs were
 * passed in.
 */
package com.melrenia.android.serve;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviPath;
import com.melrenia.android.bean.vo.MultiMapPath;
import com.melrenia.android.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NaviPathHelper {
	private static final String ID = "id";
	private static final String STRATEGY = "strategy";

	private static final String LENGTH = "length";
	private static final String TIME = "time";
	private static final String COST = "cost";

	/**
	 * These are the only keys compareRoute checks; ID and strategy are left out, so paths with
	 * different IDs or strategies can still count as duplicates.
	 */
	private static final String[] ATTRS = new String[] { LENGTH, TIME, COST };

	/**
	 * 根据AMapNavi定位的MutltPath得到MultiMapPath
	 * 
	 * @param an
	 *            AMapNavi
	 * @param pathids
	 *            定位的路线ID
	 * @return
	 */
	public static List<MultiMapPath> getMultPaths(AMapNavi an, int[] pathids) {
		List<MultiMapPath> multpaths = new ArrayList<>();
		int pathCount = pathids.length;
		// This branch reads an.getNaviPath() instead of looking pathids[0] up in getNaviPaths. An
		// empty pathids array takes the else branch and returns an empty list.
		if (pathCount == 1) {
			MultiMapPath mmp = new MultiMapPath(an.getNaviPath());
			mmp.setDifMiddle(null);
			mmp.setRouteId(pathids[0]);
			mmp.setStrategy(an.getNaviPath().getStrategy());
			mmp.setPosition(0);
			multpaths.add(mmp);
		} else {
			int caculateCount = pathCount;
			HashMap<Integer, AMapNaviPath> naviPaths = an.getNaviPaths();
			// 路线的文本信息，用来做重复校验
			List<HashMap<String, String>> pathsDesc = new ArrayList<>(
					caculateCount);
			// 获取多路线的路线描述
			HashMap<String, String> desc = null;
			AMapNaviPath tempPath = null;
			for (int i = 0; i < caculateCount; i++) {
				desc = new HashMap<>();
				tempPath = naviPaths.get(pathids[i]);
				desc.put(LENGTH, "" + tempPath.getAllLength());
				desc.put(TIME, "" + tempPath.getAllTime());
				desc.put(COST, "" + tempPath.getTollCost());
				desc.put(ID, "" + pathids[i]);
				desc.put(STRATEGY, "" + tempPath.getStrategy());
				pathsDesc.add(desc);
			}
			// 两条及以上线路时，作重复判断
			if (pathsDesc.size() >= 2) {
				// Walks from the last path down, comparing each with every path before it, so the
				// earliest of a set of duplicates survives. Example: lengths 1000, 1000 and 1200
				// with equal time and cost. At i=2 the path matches neither earlier one; at i=1 it
				// matches path 0 and is removed, leaving paths 0 and 2. Removing index i only
				// shifts entries that were already checked.
				for (int i = caculateCount - 1; i > 0; i--) {
					HashMap<String, String> descSource = pathsDesc.get(i);
					for (int j = i - 1; j > -1; j--) {
						boolean equal = compareRoute(descSource,
								pathsDesc.get(j));
						if (equal) {
							// remove(Object) finds the map by content; its ID key keeps it
							// distinct from the earlier entry it matched.
							pathsDesc.remove(descSource);
							break;
						}
					}
				}
			}
			int size = pathsDesc.size();
			// Gives the same result as the loop below would for one entry, without the log lines.
			if(size == 1){
				HashMap<String, String> map = pathsDesc.get(0);
				MultiMapPath mmpath = new MultiMapPath(naviPaths.get(Integer
						.parseInt(map.get(ID))));
				mmpath.setRouteId(Integer.parseInt(map.get(ID)));
				mmpath.setDifMiddle(null);
				mmpath.setPosition(0);
				mmpath.setStrategy(Integer.parseInt(map
						.get(STRATEGY)));
				multpaths.add(mmpath);
			}else {
				Logger.d("去掉重复路线后的路线数目:" + size);
				for (int i = 0; i < size; i++) {
					HashMap<String, String> map = pathsDesc.get(i);
					MultiMapPath mmpath = new MultiMapPath(naviPaths.get(Integer
							.parseInt(map.get(ID))));
					mmpath.setRouteId(Integer.parseInt(map.get(ID)));
					mmpath.setDifMiddle(null);
					// Position is the index in the deduplicated list, so positions run from 0 to
					// size-1 with no gaps.
					mmpath.setPosition(i);
					mmpath.setStrategy(Integer.parseInt(map
							.get(STRATEGY)));
					multpaths.add(mmpath);
				}
				Logger.d("多路径计算完成");
			}
		}
		return multpaths;
	}



	/**
	 * 比较两个路线描述是否一致
	 * 
	 * @param source
	 * @param desc
	 * @return true:相等，false:不相等
	 */
	private static boolean compareRoute(HashMap<String, String> source,
			HashMap<String, String> desc) {
		boolean flag = false;
		for (int i = 0; i < ATTRS.length; i++) {
			// Compares the decimal strings stored above and stops at the first key that differs.
			boolean isEqual = source.get(ATTRS[i]).equalsIgnoreCase(
					desc.get(ATTRS[i]));
			if (!isEqual) {
				return flag;
			}
		}
		flag = true;
		return flag;
	}
}
