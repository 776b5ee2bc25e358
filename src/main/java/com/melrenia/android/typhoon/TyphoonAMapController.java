/*
 * Draws one typhoon's track on an AMap map and keeps a handle to every overlay it adds, so that
 * clear() can remove them. showTyphoonLine stores the live and forecast points and groups the
 * forecasts by live time and publisher. drawCurrentPolyline then drives the rest: colored track
 * segments, wind circles, live-point markers, an optional forecast-area request, the rotating
 * current-position icon, dotted forecast lines per publisher, and a camera move that fits all the
 * points. The forecast area arrives later through showTyphoonArea. A Timer thread advances the
 * shared angle field and posts to a Handler, which rotates the current marker on the thread that
 * built this controller.
 */
package com.melrenia.android.typhoon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.typhoon.bean.LatLon;
import com.melrenia.android.typhoon.bean.TyphoonItem;
import com.melrenia.android.typhoon.bean.TyphoonLine;
import com.melrenia.android.typhoon.request.IRequest;
import com.melrenia.android.typhoon.request.TyphoonRequestController;
import com.melrenia.android.typhoon.view.TyphoonCurrentMarkerView;
import com.melrenia.android.typhoon.view.TyphoonMarkerView;
import com.melrenia.android.typhoon.view.TyphoonTextView;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TyphoonAMapController {
	private Timer mTimer;
	private TimerTask mTimerTask;
	/**
	 * Message code the rotation timer posts; the handler ignores every other code.
	 */
	private static final int MESSAGE_CHANGE_ROTATE=10086;
	/**
	 * Degrees added on each tick: with a 100 ms period, 10 ticks reach 360, so the icon turns once
	 * per second.
	 */
	private static final int ADD_ANGLE=36;
	/**
	 * Written by the timer thread and read by the handler's thread; clear() resets it to 0.
	 */
	private int angle=0;//当前图标的旋转角度
	private Context mContext;
	private MapView mapView;
	private AMap map;
	private Marker currentMarker;
	/**
	 * Rotating icons picked by item type; with six entries, a type outside 0 to 5 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int[] icons=new int[]{R.drawable.typhoon_0,R.drawable.typhoon_1
			,R.drawable.typhoon_2,R.drawable.typhoon_3,R.drawable.typhoon_4
			,R.drawable.typhoon_5};
	private IRequest requestController;
	private TyphoonLine typhoonLine;
	/**
	 * Assigned only when the incoming list is non-empty, so a later null or empty list leaves the
	 * previous points in place.
	 */
	private List<TyphoonItem> currentTyphoonItems;
	private List<TyphoonItem> forecastTyphoonItems;
	/**
	 * Forecast lines are drawn in this publisher order, and publishers missing from it are
	 * skipped.
	 */
	private String[] publisherNames;
	private Polygon typhoonPolygon;
	private List<Polyline> currentPolylines=new ArrayList<Polyline>();
	private List<Marker> currentMarkers=new ArrayList<Marker>();
	private Circle circle7;
	private Circle circle10;
	/**
	 * Created anew by drawCurrentPolyline and extended by drawCurrentForecastLine, so forecast
	 * drawing must follow track drawing.
	 */
	private LatLngBounds.Builder builder;
	//预报路径
	private Map<Long, Map<String, List<TyphoonItem>>> forecastLines = new HashMap<Long, Map<String, List<TyphoonItem>>>();
	//当前路径图层
	private static final float CURRENT_LINE_ZINDEX=3;
	//风圈
	private static final float WIND7_ZINDEX=1;
	/**
	 * Higher z-index draws on top: wind circles 1 and 2, track 3, live points 4, area 5, forecast
	 * lines and points 6, current icon 8.
	 */
	private static final float WIND10_ZINDEX=2;
	//台风落区
	private static final float AREA_ZINDEX=5;
	//预报路径
	private static final float FORECAST_LINE_ZINDEX=6;
	private static final float FORECAST_POINT_ZINDEX=6;
	//台风当前位置
	private static final float CURRENT_MARKER_ZINDEX=8;
	private static final float CURRENT_POINT_ZINDEX=4;
	
	/**
	 * Point fill drawables picked by item type, with the same 0 to 5 range as icons.
	 */
	private int[] res = new int[] { R.drawable.round_fill_r1,
			R.drawable.round_fill_r2, R.drawable.round_fill_r3,
			R.drawable.round_fill_r4, R.drawable.round_fill_r5,
			R.drawable.round_fill_r6 };
	/**
	 * These three lists hold every forecast overlay so clear() can remove them.
	 */
	private List<Polyline> forecastPolylines=new ArrayList<Polyline>();
	private List<Marker> forecastMarkers=new ArrayList<Marker>();
	private List<Marker> forecastTextMarkers=new ArrayList<Marker>();
	/**
	 * The map is fetched once here; the handler is given only to the request controller, not used
	 * by this class.
	 */
	public TyphoonAMapController(Context mContext, MapView mapView,
			Handler handler) {
		super();
		this.mContext = mContext;
		this.mapView = mapView;
		this.map=mapView.getMap();
		requestController=new TyphoonRequestController(handler);
		
	}
	/**
	 * 清除地图覆盖物
	 */
	public void clear(){
		// The timer is stopped first so no new rotate messages target the marker being removed; a
		// message already queued finds currentMarker null and stops again.
		stopRotation();
		if(currentMarker!=null){
			currentMarker.remove();
			currentMarker.destroy();
			currentMarker=null;
		}
		
		// Polylines are only removed, while markers are also destroyed.
		if(forecastPolylines!=null&&!forecastPolylines.isEmpty()){
			for(Polyline polyline:forecastPolylines){//删除预测折线
				polyline.remove();
			}
			forecastPolylines.clear();
		}
		
		if(forecastMarkers!=null&&!forecastMarkers.isEmpty()){//删除预测点
			for(Marker marker:forecastMarkers){
				marker.remove();
				marker.destroy();
			}
			forecastMarkers.clear();
		}
		
		if(forecastTextMarkers!=null&&!forecastTextMarkers.isEmpty()){//删除文字信息
			for(Marker marker:forecastTextMarkers){
				marker.remove();
				marker.destroy();
			}
			forecastTextMarkers.clear();
		}
		if(typhoonPolygon!=null){//删除台风落区
			typhoonPolygon.remove();
			typhoonPolygon=null;
		}
		if(currentPolylines!=null&&!currentPolylines.isEmpty()){
			for(Polyline polyline:currentPolylines){//删除历史路径线
				polyline.remove();
			}
			currentPolylines.clear();
		}
		
		if(currentMarkers!=null&&!currentMarkers.isEmpty()){
			for(Marker marker:currentMarkers){ //删除历史路径点
				marker.remove();
				marker.destroy();
			}
			currentMarkers.clear();
		}
		
		if(circle10!=null){
			circle10.remove();
			circle10=null;
		}
		if(circle7!=null){
			circle7.remove();
			circle7=null;
		}
		// The next rotation starts again from 0 degrees.
		angle=0;
	}
	/**
	 * 显示台风路径
	 * @param typhoonLine
	 */
	public void showTyphoonLine(TyphoonLine typhoonLine){
		// A null line is ignored, and nothing is drawn.
		if(typhoonLine!=null){
			this.typhoonLine=typhoonLine;
			if(typhoonLine.getPublishers()!=null){
				publisherNames=typhoonLine.getPublishers();
			}
			if(typhoonLine.getLiveItems()!=null&&!typhoonLine.getLiveItems().isEmpty()){
				currentTyphoonItems=typhoonLine.getLiveItems();
			}
			if(typhoonLine.getForecastItems()!=null&&!typhoonLine.getForecastItems().isEmpty()){
				forecastTyphoonItems=typhoonLine.getForecastItems();
				// initForecastLines reads currentTyphoonItems, which must already be assigned just
				// above.
				initForecastLines();
			}
			drawCurrentPolyline();
		}
	}
	/**
	 * 组织预测路径数据,以时间和机构分组
	 */
	private void initForecastLines(){
		// Example: live times {t1, t2} and forecasts (t2, A), (t2, B), (t3, A) give t1 → {} and t2
		// → {A: [..], B: [..]}, while the t3 item is dropped.
		if(currentTyphoonItems!=null&&!currentTyphoonItems.isEmpty()&&forecastTyphoonItems!=null&&!forecastTyphoonItems.isEmpty()){
			int currentSize=currentTyphoonItems.size();
			for(int i=0;i<currentSize;i++){
				TyphoonItem item=currentTyphoonItems.get(i);// 这里取当前点的实况时间
				// put replaces any group already stored under the same time with an empty map.
				forecastLines.put(item.getTime(), new HashMap<String, List<TyphoonItem>>());
			}
			int forcastSize=forecastTyphoonItems.size();
			for(int i=0;i<forcastSize;i++){
				TyphoonItem item=forecastTyphoonItems.get(i);
				long time=item.getTime();
				// Forecasts whose time matches no live point, or whose publisher is null, are not
				// kept.
				if(forecastLines.containsKey(time)){// 按实况点的时间分组
					Map<String, List<TyphoonItem>> maps=forecastLines.get(time);
					String publisher=item.getPublisher();
					if(publisher!=null){
						if(!maps.containsKey(publisher)){
							maps.put(publisher, new ArrayList<TyphoonItem>());
						}
						maps.get(publisher).add(item);// 预报点以发布机构分组
					}
				}
			}
		}
	}
	/**
	 * 绘制历史路径，根据类型进行分段绘制
	 */
	private void drawCurrentPolyline(){
		if(currentTyphoonItems==null||currentTyphoonItems.isEmpty())
			return;
		builder=new LatLngBounds.Builder();
		int size=currentTyphoonItems.size();
		PolylineOptions polylineOptions=null;
		List<PolylineOptions> options=new ArrayList<PolylineOptions>();
		// -1 equals no type, so the first item always opens a segment.
		int type=-1;//历史路径点类型，用于区分路径分段
		for(int i=0;i<size;i++){
			TyphoonItem item=currentTyphoonItems.get(i);
			// Example: types 0,0,1,1,2 give segment A = p0,p1,p2, then B = p2,p3,p4, then C = p4;
			// the shared points join the colored pieces.
			if(type!=item.getType()){ //说明进入了下一个新的类型
				LatLng point=new LatLng(item.getLatitude(),item.getLongitude());
				if(i!=0){//如果不是第一个，添加该点作为上一分段的结束点
					polylineOptions.add(point);
				}
				polylineOptions=new PolylineOptions();
				polylineOptions.add(point);
				type=item.getType();
				// Segment color is looked up by type in TyphoonItem.colors.
				polylineOptions.color(TyphoonItem.colors[type]);
				builder.include(point);
				options.add(polylineOptions);
			}else{
				LatLng point=new LatLng(item.getLatitude(),item.getLongitude());
				if(polylineOptions!=null){
					polylineOptions.add(point);
				}
				builder.include(point);
			}
		}
		if(options==null||options.isEmpty())
			return;
		drawCurrentWind();//绘制风圈
		int count=options.size();
		for(PolylineOptions polyOption:options){
			Polyline currentLine=map.addPolyline(polyOption);
			currentLine.setWidth(4);
			currentLine.setZIndex(CURRENT_LINE_ZINDEX);
			currentPolylines.add(currentLine);
		}
		//绘制当前点
		drawCurrentMarker();
		Logger.d("是否绘制落区:"+typhoonLine.isShowForecastArea());
		// The polygon request returns asynchronously; the area is drawn later by showTyphoonArea.
		if(typhoonLine.isShowForecastArea()){
			requestController.request("GetForecastPolygon", ParamHelper.getTyphoonAreaParams(typhoonLine.getNo()));
		}
		// The rotating icon and the forecast lines are drawn only when the line names publishers.
		if(typhoonLine.getPublishers()!=null){//绘制预测点
			showCurrentMarker();
			showForecastLine();
		}
		Logger.d("台风路径绘制完成");
		// The bounds hold at least one point because an empty live list returns early; 100 is the
		// padding in pixels around them.
		LatLngBounds bound=builder.build();
		map.animateCamera(CameraUpdateFactory.newLatLngBounds(bound, 100));
	}
	
	/**
	 * 绘制台风实况点
	 */
	private void drawCurrentMarker(){
		// Every live point gets a centered marker filled by its type.
		int size=currentTyphoonItems.size();
		for(int i=0;i<size;i++){
			TyphoonItem item=currentTyphoonItems.get(i);
			MarkerOptions options=new MarkerOptions();
			TyphoonMarkerView markerView=new TyphoonMarkerView(mContext);
			markerView.setColor(res[item.getType()]);
			options.anchor(0.5f, 0.5f)
					.position(new LatLng(item.getLatitude(),item.getLongitude()));
			options.icon(BitmapDescriptorFactory.fromView(markerView));
			options.zIndex(CURRENT_POINT_ZINDEX);
			currentMarkers.add(map.addMarker(options));
		}
	}
	/**
	 * 绘制当前风圈，7级和10级
	 */
	private void drawCurrentWind(){
		if(currentTyphoonItems==null||currentTyphoonItems.isEmpty())
			return;
		// The last live item is taken as the current position.
		TyphoonItem item=currentTyphoonItems.get(currentTyphoonItems.size()-1);
		LatLng point=new LatLng(item.getLatitude(),item.getLongitude());
		if(item.getWind7()>0){
			Logger.d("7级风圈半径:"+item.getWind7());
			// AMap circle radius is in meters, so the value is scaled by 1000; for example, 250
			// becomes 250000.
			circle7=map.addCircle(new CircleOptions().center(point)
					.radius(item.getWind7()*1000).fillColor(0x335B6DF5)
					.strokeColor(0xFF5B6DF5).strokeWidth(1).visible(true));
			circle7.setZIndex(WIND7_ZINDEX);
			Logger.d("7级风圈:"+circle7);
		}
		if(item.getWind10()>0){
			Logger.d("10级风圈半径:"+item.getWind10());
			circle10=map.addCircle(new CircleOptions().center(point)
					.radius(item.getWind10()*1000).fillColor(0x00DBED75)
					.strokeColor(0xFFDBED75).strokeWidth(1));
			circle10.setZIndex(WIND10_ZINDEX);
		}
	}
	/**
	 * 显示当前台风的方向图标,显示为旋转效果
	 */
	private void showCurrentMarker(){
		if(currentTyphoonItems==null||currentTyphoonItems.isEmpty())
			return;
		// This is the same last live point that drawCurrentWind uses.
		TyphoonItem item=currentTyphoonItems.get(currentTyphoonItems.size()-1);
		MarkerOptions markerOptions=new MarkerOptions();
		markerOptions.anchor(0.5f, 0.5f).position(new LatLng(item.getLatitude(),item.getLongitude()));
		TyphoonCurrentMarkerView markerView=new TyphoonCurrentMarkerView(mContext);
		markerView.setImage(icons[item.getType()]);
		markerOptions.icon(BitmapDescriptorFactory.fromView(markerView));
		currentMarker=map.addMarker(markerOptions);
		currentMarker.setZIndex(CURRENT_MARKER_ZINDEX);
		// startRotation does nothing if a timer is already running.
		startRotation();
	}
	private void showForecastLine(){
		if(forecastLines==null||forecastLines.isEmpty()){
			Logger.d("无台风预测路径");
			return;
		}
			
		// Only the forecasts issued at the latest live time are drawn.
		drawCurrentForecastLine(currentTyphoonItems.get(currentTyphoonItems.size()-1).getTime());//绘制最后一个实测点的预测路径时间点  
	}
	/**
	 * 绘制当前时间的台风预测路径
	 * @param time
	 */
	private void drawCurrentForecastLine(long time){
		Logger.d("绘制当前时间台风预测路径:"+time);
		Map<String,List<TyphoonItem>> forecastLine=forecastLines.get(time);
		if(forecastLine==null||forecastLine.isEmpty())
			return;
		if(publisherNames==null||publisherNames.length==0)
			return;
		
		int size=publisherNames.length;
		Logger.d("绘制当前台风预测路径数:"+size);
		for(int i=0;i<size;i++){
			Logger.d("预测路径发布者名称:"+publisherNames[i]);
			if(!forecastLine.containsKey(publisherNames[i]))
				continue;
			List<TyphoonItem> items=forecastLine.get(publisherNames[i]);
			if(items==null||items.isEmpty())
				continue;
			TyphoonItem firstItem=items.get(0);
			Logger.d("publisher:"+firstItem.getPublisher());
			// Publishers absent from publisherColors fall back to this default color.
			int color=0x66000000;
			if(TyphoonItem.publisherColors.containsKey(firstItem.getPublisher())){
				color=TyphoonItem.publisherColors.get(firstItem.getPublisher());
			}else{
				color=0x66000000;
			}
			
			PolylineOptions polylineOptions=new PolylineOptions();
			polylineOptions.color(color);
			// Each forecast line starts at the latest live point, so the dotted line joins the
			// track.
			polylineOptions.add(new LatLng(currentTyphoonItems.get(currentTyphoonItems.size()-1).getLatitude(),currentTyphoonItems.get(currentTyphoonItems.size()-1).getLongitude()));
			for(TyphoonItem item:items){
				LatLng point=new LatLng(item.getLatitude(),item.getLongitude());
				polylineOptions.add(point);
				// Forecast points widen the camera bounds that drawCurrentPolyline applies
				// afterward.
				builder.include(point);
			}
			Polyline polyline=map.addPolyline(polylineOptions);
			polyline.setDottedLine(true);
			polyline.setWidth(4);
			polyline.setZIndex(FORECAST_LINE_ZINDEX);
			forecastPolylines.add(polyline);
			for(TyphoonItem item:items){
				TyphoonMarkerView markerView=new TyphoonMarkerView(mContext);
				markerView.setColor(res[item.getType()]);
				MarkerOptions options=new MarkerOptions();
				options.anchor(0.5f, 0.5f).position(new LatLng(item.getLatitude(),item.getLongitude()))
				.icon(BitmapDescriptorFactory.fromView(markerView))
				.zIndex(FORECAST_POINT_ZINDEX);
				forecastMarkers.add(map.addMarker(options));
				// A label marker is added only for a non-empty tip; anchor (0, 0.5) puts its left
				// edge on the point.
				String tip=item.getTipText();
				if(!StringUtils.isNullOrEmpty(tip)){
					TyphoonTextView textView=new TyphoonTextView(mContext);
					textView.setText(tip);
					MarkerOptions textMarkerOptions=new MarkerOptions().anchor(0.0f, 0.5f).position(
							new LatLng(item.getLatitude(),item.getLongitude()))
							.icon(BitmapDescriptorFactory.fromView(textView))
							.zIndex(FORECAST_POINT_ZINDEX);
					forecastTextMarkers.add(map.addMarker(textMarkerOptions));
				}
			}
		}
		
	}
	private void drawClickForecastline(long time){//绘制当前点击的预测路径时间
		
	}
	private void drawClickWind(TyphoonItem item){//显示当前点击的风圈范围
		
	}
	/**
	 * 绘制台风落区
	 * @param items
	 */
	public void showTyphoonArea(List<LatLon> items){
		// Vertices are added in list order, and an empty or null list draws nothing.
		if(items==null||items.isEmpty())
			return;
		PolygonOptions polygonOptions=new PolygonOptions();
		for(LatLon item:items){
			LatLng point=new LatLng(item.getLat(),item.getLon());
			polygonOptions.add(point);
		}
		polygonOptions.fillColor(0x99FEF300);
		polygonOptions.strokeColor(0x00FEF300);
		polygonOptions.zIndex(AREA_ZINDEX);
		typhoonPolygon=map.addPolygon(polygonOptions);
		typhoonPolygon.setZIndex(AREA_ZINDEX);
	}
	
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_CHANGE_ROTATE:
				if(currentMarker!=null){
					// The angle is read when the message is handled, so several ticks queued
					// together show only the latest value.
					currentMarker.setRotateAngle(angle);
				}else{
					// Once the marker is gone, the timer is cancelled so ticks stop.
					stopRotation();
				}			
				break;
			default:
				break;
			}
		}
	};
	
	private class RotationTask extends TimerTask //图标角度变化
	{
		@Override
		public void run() {
			// Example: 324 + 36 = 360, which wraps to 0.
			angle += ADD_ANGLE;
			angle %= 360;
			mHandler.sendEmptyMessage(MESSAGE_CHANGE_ROTATE);
		} // end run
	} // end RotationTask

	
	/**
	 * A cancelled Timer cannot be scheduled again, so the field is nulled to let startRotation
	 * build a new one.
	 */
	private void stopRotation() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	private void startRotation() {
		// The null check keeps a single timer; the first tick comes after 100 ms, then one every
		// 100 ms.
		if (mTimer == null) {
			mTimer = new Timer();
			mTimerTask = new RotationTask();
			mTimer.schedule(mTimerTask, 100, 100);
		}
	}
}
