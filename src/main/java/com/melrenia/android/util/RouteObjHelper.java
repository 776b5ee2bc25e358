/*
 * Converts AMap navigation and search results into the app's own beans: POI lists, route summaries
 * (total length, time, toll cost, traffic lights) and a short text of key road names. For that
 * text, getRouteDetailInfos pairs each navigation guide with the step at the same index,
 * getRouteSections copies those into RouteSection objects, the two merge methods fold consecutive
 * same-named and unnamed entries, and routeFilter ranks the merged sections by length to keep the
 * longest few in driving order. getMultPaths turns calculated route ids into MultiMapPath objects,
 * dropping later routes whose length, time and toll cost all match an earlier one. deepClone
 * copies serializable objects through Java serialization.
 */
package com.melrenia.android.util;

import android.annotation.SuppressLint;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviGuide;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.PoiItem;
import com.melrenia.android.bean.RouteDetailInfo;
import com.melrenia.android.bean.vo.MultiMapPath;
import com.melrenia.android.bean.vo.Port;
import com.melrenia.android.bean.vo.RouteGuide;
import com.melrenia.android.bean.vo.RoutePath;
import com.melrenia.android.bean.vo.RouteSection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class RouteObjHelper {
	 
	private static final String LENGTH = "length";
	private static final String ID = "id";
	private static final String TIME = "time";
	private static final String COST = "cost";
	private static final String STRATEGY = "strategy";
	/**
	 * Keys compared by compareRoute; two routes count as duplicates when these three values match,
	 * while ID and STRATEGY are carried in the same maps but never compared.
	 */
	private static final String[] ATTRS = {LENGTH,TIME,COST};
	
	/**
	 * Copies each search result field by field into the app's PoiItem, with latitude and longitude
	 * read from its LatLonPoint; a null or empty input yields null rather than an empty list, so
	 * callers must check for null.
	 */
	public static List<com.melrenia.android.bean.po.PoiItem> toLocalPoiItem(List<PoiItem> poiItems) {		
		List<com.melrenia.android.bean.po.PoiItem> localItems = new ArrayList<com.melrenia.android.bean.po.PoiItem>();
		if(poiItems != null && !poiItems.isEmpty()){
			for (PoiItem item : poiItems) {
				com.melrenia.android.bean.po.PoiItem localItem = new com.melrenia.android.bean.po.PoiItem();
				localItem.setCityName(item.getCityName());
				localItem.setDetail(item.getSnippet());
				localItem.setLat(item.getLatLonPoint().getLatitude());
				localItem.setLng(item.getLatLonPoint().getLongitude());
				localItem.setProvinceName(item.getProvinceName());
				localItem.setTitle(item.getTitle());
				localItems.add(localItem);
			}
		} else {
			localItems = null;
		}
		
		return localItems;
	}
	/**
	 * 						traffics 红绿灯个数
	 * 						time 行车时间
	 * 						cost 过路费
	 * 					        length 行车距离
	 * @param paths
	 * @return
	 */
	public static List<RouteGuide> getGuides(List<AMapNaviPath> paths){
		// One RouteGuide per path, in the same order, with totals taken straight from the path;
		// the guide text is left unset here, unlike getGuide.
		List<RouteGuide> guides = new ArrayList<RouteGuide>();
		for(AMapNaviPath path : paths){
			RouteGuide guide = new RouteGuide();
			guide.setTraffics(getTraffics(path));
			guide.setCost(path.getTollCost());
			guide.setLength(path.getAllLength());
			guide.setTime(path.getAllTime());
			guides.add(guide);
		}
		
		return guides;
	}
	
	/**
	 * Sums the traffic lights of every step of the path; a path with no steps gives 0.
	 */
	public static int getTraffics(AMapNaviPath path){
		List<AMapNaviStep> steps = path.getSteps();
		int traffics = 0;
		for(AMapNaviStep step : steps){
			traffics =traffics + step.getTrafficLightNumber();
		}
		return traffics;
	}
	
	/**
	 * 获取路径的关键道路名称，包括忽略重复，取最长距离道路名称等关键步骤
	 * @param navi
	 * @return
	 */
	public static String getGuideString(AMapNavi navi){
		// Joins the names kept by routeFilter, at most three, with an arrow; e.g. names A, B, C
		// give "A→B→C" once the trailing arrow, a single char, is deleted below.
		List<String> names = routeFilter(navi, 3);
		StringBuilder buff = new StringBuilder();
		for(String name : names){
			buff.append(name).append("→");
		}
		buff.deleteCharAt(buff.length()-1);
		return buff.toString();
	}
	
	
	/**
	 * 获取路线引导条目集合
	 * @param navi
	 * @return
	 */
	public static List<RouteSection> getRouteSections(AMapNavi navi){
		// Copies name, length, time and traffic lights from each detail into a RouteSection, one
		// for one and in route order; the two order fields stay unset until routeFilter assigns
		// them.
		List<RouteSection> result = new ArrayList<RouteSection>();
		List<RouteDetailInfo> details = getRouteDetailInfos(navi);
		for(RouteDetailInfo detail : details){
			String name = detail.getName();
			int length = detail.getLength();
			int time = detail.getTime();
			int traffics = detail.getTrafficLights();
			RouteSection section = new RouteSection();
			section.setLength(length);
			section.setTime(time);
			section.setTraffics(traffics);
			section.setName(name);
			result.add(section);
		}
		return result;
	}
	
	/**
	 * 合并相同名称的路线条目
	 * @param sections
	 * @return
	 */
	public static List<RouteSection> mergeSectionSameName(List<RouteSection> sections){
		// Folds a section into the last kept one when the names match ignoring case, adding
		// length, time and traffic lights; only neighbours merge, so A, A, B, A becomes A (two
		// summed), B, A. Kept records are the caller's objects, changed in place, and element 0 is
		// read first, so the list must hold at least one entry.
		List<RouteSection> routeSections = new ArrayList<RouteSection>();
		routeSections.add(sections.get(0));
		int length = sections.size();
		if(length==1)return routeSections;
		for(int i=1;i<length;i++){
			RouteSection record = routeSections.get(routeSections.size()-1);
			RouteSection section = sections.get(i);
			String sectionName = section.getName();
			if(sectionName.equalsIgnoreCase(record.getName())){
				record.setLength(record.getLength()+section.getLength());
				record.setTime(record.getTime()+section.getTime());
				int traffics = record.getTraffics();
				record.setTraffics(traffics+section.getTraffics());
			} else {
				routeSections.add(section);
			}
		}
		
		return routeSections;
	}
	
	/**
	 * 合并无名道路到前一条路线条目
	 * @param sections
	 * @return
	 */
	public static List<RouteSection> mergeSectionNoName(List<RouteSection> sections){
		// Folds each section named with the placeholder that getRouteDetailInfos gives to nameless
		// guides into the last kept section, so its distance, time and lights count toward the
		// road before it; element 0 is kept even when unnamed, and kept records are changed in
		// place.
		List<RouteSection> routeSections = new ArrayList<RouteSection>();
		routeSections.add(sections.get(0));
		int length = sections.size();
		if(length==1)return routeSections;
		for(int i=1;i<length;i++){
			RouteSection section = sections.get(i);
			String sectionName = section.getName();
			if(sectionName.equalsIgnoreCase("无名路")){
				RouteSection record = routeSections.get(routeSections.size()-1);
				record.setLength(record.getLength()+section.getLength());
				record.setTime(record.getTime()+section.getTime());
				int traffics = record.getTraffics();
				record.setTraffics(traffics+section.getTraffics());
			} else {
				routeSections.add(section);
			}
		}
		
		return routeSections;
	}

	/**
	 * Stamps each section with its index so routeFilter can restore driving order after sorting by
	 * length.
	 */
	public static List<RouteSection> setOriginOrder(List<RouteSection> sections){
		int length = sections.size();
		for(int i=0;i<length;i++){
			RouteSection section = sections.get(i);
			section.setOriginOrder(i);
		}
		return sections;
	}
	
	/**
	 * Stamps each section with its index in the current length-sorted order, making it a rank
	 * where 0 is the longest.
	 */
	public static List<RouteSection> setLengthOrder(List<RouteSection> sections){
		int length = sections.size();
		for(int i=0;i<length;i++){
			RouteSection section = sections.get(i);
			section.setLengthOrder(i);
		}
		return sections;
	}
	
	/**
	 * 过滤重复以后，按原顺序仅取长度排名前N的道路名称
	 * @param supply
	 * @return
	 */
	public static List<String> routeFilter(AMapNavi navi, int supply){
		List<String> guides = new ArrayList<String>();
		List<RouteSection> sections = getRouteSections(navi);
		// Same-name merging runs before unnamed merging, so an unnamed piece adds to whichever
		// road survived the first pass.
		sections = mergeSectionNoName(mergeSectionSameName(sections));
		sections = setOriginOrder(sections);
		// Sorts longest first; Collections.sort is stable, so sections of equal length keep their
		// driving order and receive ranks in that order.
		Collections.sort(sections, new Comparator<RouteSection>() {

			@Override
			public int compare(RouteSection lhs, RouteSection rhs) {
				return lhs.getLength()>rhs.getLength()?-1:(lhs.getLength()==rhs.getLength()?0:1);
			}
		});
		sections = setLengthOrder(sections);
		// Restores driving order by the stamped index, leaving each section's length rank
		// attached.
		Collections.sort(sections, new Comparator<RouteSection>() {

			@Override
			public int compare(RouteSection lhs, RouteSection rhs) {
				return lhs.getOriginOrder()>rhs.getOriginOrder()?1:(lhs.getOriginOrder()==rhs.getOriginOrder()?0:-1);
			}
		});
		
		// Keeps only the supply longest sections, listed in driving order; e.g. lengths 500, 2000,
		// 800, 1200 with supply 3 get ranks 3, 0, 2, 1, so the last three names are returned.
		for(RouteSection section : sections){
			if(section.getLengthOrder()<supply)
				guides.add(section.getName());
		}
		
		return guides;
	}
	
	/**
	 * Summary of the navi's current path, built as getGuides does for a list, plus the key-road
	 * text from getGuideString.
	 */
	public static RouteGuide getGuide(AMapNavi navi){
		AMapNaviPath path = navi.getNaviPath();
		RouteGuide guide = new RouteGuide();
		guide.setTraffics(getTraffics(path));
		guide.setCost(path.getTollCost());
		guide.setLength(path.getAllLength());
		guide.setTime(path.getAllTime());
		guide.setGuide(getGuideString(navi));
		return guide;
	}
	
	public static List<RouteDetailInfo> getRouteDetailInfos(AMapNavi navi){
		List<RouteDetailInfo> result = new ArrayList<RouteDetailInfo>();
		// Guide i is paired with step i by index, so the step list must be at least as long as the
		// guide list; a null or empty guide name becomes the placeholder that mergeSectionNoName
		// later folds away.
		List<AMapNaviGuide> guides = navi.getNaviGuideList();
		List<AMapNaviStep> steps =  navi.getNaviPath().getSteps(); 
		int length = guides.size();
		for(int i=0;i<length;i++){
			RouteDetailInfo detail = new RouteDetailInfo();
			AMapNaviGuide guide = guides.get(i);
			detail.setIconType(guide.getIconType());
			detail.setLength(guide.getLength());
			detail.setTime(guide.getTime());
			String name = guide.getName();
			if(name==null || name.equalsIgnoreCase(""))
				detail.setName("无名路");
			else
				detail.setName(guide.getName());
			detail.setTrafficLights(steps.get(i).getTrafficLightNumber());
			result.add(detail);
		}
		return result;
	}
	
	
	/**
	 * One RoutePath per navigation path, in order, carrying toll cost, total length and total time
	 * only.
	 */
	public static List<RoutePath> getPaths(List<AMapNaviPath> naviPaths){
		List<RoutePath> paths = new ArrayList<RoutePath>();
		for(AMapNaviPath naviPath : naviPaths){
			RoutePath path = new RoutePath();
			path.setCost(naviPath.getTollCost());
			path.setLength(naviPath.getAllLength());
			path.setTime(naviPath.getAllTime());
			paths.add(path);
		}
		return paths;
	}
	
	/**
	 * Same as getPaths, but unwraps each MultiMapPath to its AMapNaviPath first.
	 */
	public static List<RoutePath> getMMPaths(List<MultiMapPath> mmPaths){
		List<RoutePath> paths = new ArrayList<RoutePath>();
		for(MultiMapPath mmPath : mmPaths){
			AMapNaviPath naviPath = mmPath.getPath();
			RoutePath path = new RoutePath();
			path.setCost(naviPath.getTollCost());
			path.setLength(naviPath.getAllLength());
			path.setTime(naviPath.getAllTime());
			paths.add(path);
		}
		return paths;
	}
	
	/**
	 * Copies obj by writing it to an in-memory object stream and reading it back, so its whole
	 * object graph must be Serializable; null input, or any IOException or ClassNotFoundException,
	 * gives null after the stack trace is printed.
	 */
	public static Object deepClone(Object obj){
		Object ret = null;
		if(obj!=null){
			try {
				ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(byteOut);
				out.writeObject(obj);
				out.close();

				ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
				ObjectInputStream in = new ObjectInputStream(byteIn);
				ret = in.readObject();
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

		return ret;
	}
	
	/**
	 * 从main中移除other中也包含的坐标点
	 * @param main
	 * @param other
	 * @return main是否发生了变化
	 */
	private static boolean diffCoord(List<NaviLatLng> main,List<NaviLatLng> other){
		return main.removeAll(other);
	}
	
	@SuppressLint("DefaultLocale")
	private static boolean compareRoute(HashMap<String, String> mainRoute,HashMap<String, String> otherRoute){
		// Returns true only when the length, time and cost strings all match ignoring case,
		// returning false at the first mismatch; every map built in getMultPaths holds all three
		// keys.
		boolean same = false;
		for(int i=0;i<ATTRS.length;i++){
			if(!mainRoute.get(ATTRS[i]).equalsIgnoreCase(otherRoute.get(ATTRS[i]))){				
				return same;
			}
		}
		same = true;
		return same;
	}
	
	/**
	 * 将AMapNavi 携带的naviPathMap集合，直接转换成MultiMapPath集合输出
	 * @param routeIds
	 * @param navi
	 * @return multPaths
	 */
	@SuppressLint({ "UseSparseArrays", "DefaultLocale" })
	public static List<MultiMapPath> getMultPaths(AMapNavi navi,int[] routeIds) {
		int size;
		List<MultiMapPath> multPaths = new ArrayList<MultiMapPath>();
		// A single id skips duplicate checks: its path is looked up by id, placed at position 0,
		// and its strategy is read from navi.getNaviPath().
		if(routeIds.length==1){
			MultiMapPath multPath = new MultiMapPath(navi.getNaviPaths().get(routeIds[0]));
			multPath.setDifMiddle(null);
			multPath.setRouteId(routeIds[0]);
			multPath.setStrategy(navi.getNaviPath().getStrategy());
			multPath.setPosition(0);
			multPaths.add(multPath);
		} else {
			size = routeIds.length;
			HashMap<Integer, AMapNaviPath> differPath = navi.getNaviPaths();
			List<HashMap<String,String>> routeMaps = new ArrayList<HashMap<String,String>>(size);
			// Each route becomes a string map of length, time, toll cost, id and strategy, in
			// routeIds order, so compareRoute can compare them and later steps can look the path
			// back up by id.
			for(int i=0;i<size;i++){
				HashMap<String,String> mRoute = new HashMap<String,String>();
				AMapNaviPath path = differPath.get(routeIds[i]);
				String length = path.getAllLength()+"";
				String time = path.getAllTime()+"";
				String cost = path.getTollCost()+"";
				mRoute.put(LENGTH, length);
				mRoute.put(TIME, time);
				mRoute.put(COST, cost);
				mRoute.put(ID, routeIds[i]+"");
				int strategy = path.getStrategy();
				mRoute.put(STRATEGY, strategy+"");
				routeMaps.add(mRoute);
			}
			
			// 去掉长度、时间、过路费都与前面某条路线相同的路线
			if(routeMaps.size()<2);
				
			else
				for(int i=size-1;i>0;i--){
					// Walks from the last route back to the second, comparing each with every
					// earlier one and removing it at the first match, so the earliest of a set of
					// equal routes survives; going downward, removals never shift the indices
					// still to be visited. E.g. ids 3, 5, 7 where 5 matches 3: 7 stays, 5 is
					// removed, leaving 3 and 7.
					HashMap<String, String> mainRoute = routeMaps.get(i);
					for(int j=i-1;j>-1;j--){
						HashMap<String, String> otherRoute = routeMaps.get(j);
						boolean same = compareRoute(mainRoute,otherRoute);
						if(same){
							routeMaps.remove(mainRoute);
							break;
						}
					}
				}
			
			
			// Surviving routes become MultiMapPath objects whose position is their index in the
			// reduced list, so positions run from 0 without gaps after removals; the
			// single-survivor branch gives the same result as the loop, without logging.
			int _size = routeMaps.size();
			if(_size==1){
				HashMap<String, String> mRoute = routeMaps.get(0);
				MultiMapPath multMap = new MultiMapPath(
						differPath.get(Integer.parseInt(mRoute.get(ID))));
				multMap.setRouteId(Integer.parseInt(mRoute.get(ID)));
				multMap.setDifMiddle(null);
				multMap.setPosition(0);
				multMap.setStrategy(Integer.parseInt(mRoute.get(STRATEGY)));
				multPaths.add(multMap);
			}else{
				Logger.d("去掉重复路线后的路线数目:"+_size);
				for(int i=0;i<_size;i++){
					HashMap<String, String> mRoute = routeMaps.get(i);
					MultiMapPath multMap = new MultiMapPath(
							differPath.get(Integer.parseInt(mRoute.get(ID))));
					multMap.setRouteId(Integer.parseInt(mRoute.get(ID)));
					multMap.setDifMiddle(null);
					multMap.setPosition(i);
					multMap.setStrategy(Integer.parseInt(mRoute.get(STRATEGY)));
					multPaths.add(multMap);
				}
				Logger.d("多路径计算完成");
			}
			
		}
		
		return multPaths;
	}

	/**
	 * Turns each port into a PoiItem with the port name as both title and detail, Ry as latitude,
	 * Rx as longitude and empty city and province; unlike toLocalPoiItem it never returns null.
	 */
	public static List<com.melrenia.android.bean.po.PoiItem> shipToLocalPoiItem(List<Port> ports) {
		List<com.melrenia.android.bean.po.PoiItem> poiItems = new ArrayList<com.melrenia.android.bean.po.PoiItem>();
		for (Port port : ports) {
			com.melrenia.android.bean.po.PoiItem item = new com.melrenia.android.bean.po.PoiItem();
			item.setCityName("");
			item.setDetail(port.getPortName());
			item.setLat(port.getRy());
			item.setLng(port.getRx());
			item.setProvinceName("");
			item.setTitle(port.getPortName());
			poiItems.add(item);
		}
		return poiItems;
	}
	
}
