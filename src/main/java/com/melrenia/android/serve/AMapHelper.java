/*
 * Wraps one AMap map view with helpers for markers, device location, POI and geocode searches,
 * driving route planning and switchable tile overlays, and reports results through callback
 * objects that also get back a caller-supplied param string. A successful location fix stores its
 * coordinate in mCurrentPoint, and the shorter boundSearch and reGeoSearch overloads then use it
 * as their centre, so a fix must arrive before those run. Each SDK listener is built once on first
 * use and cached, keeping the param and callback from that first call, and later requests reuse
 * it. Location, geocoding and navigation fields start null, so initLocation, initGeo and initNavi
 * must run before the methods that use them.
 */
package com.melrenia.android.serve;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStaticInfo;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.autonavi.tbt.NaviStaticInfo;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.melrenia.android.bean.vo.MultiMapPath;
import com.melrenia.android.engine.NaviDataEngine;
import com.melrenia.android.serve.callback.AddressCallback;
import com.melrenia.android.serve.callback.LocationCallback;
import com.melrenia.android.serve.callback.NaviCallback;
import com.melrenia.android.serve.callback.PoiCallback;
import com.melrenia.android.serve.vo.Address;
import com.melrenia.android.serve.vo.MyLocation;
import com.melrenia.android.slicemap.maplayer.SliceMapLayer;
import com.melrenia.android.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 高德地图助手
 */
public class AMapHelper {

	/**
	 * Turns SDK error codes into readable messages. The POI, geocode and route-failure handlers
	 * look a code up here and use a fixed fallback text when it is missing. For example, code 23
	 * yields its timeout text, while an unlisted code such as 1800 yields the fallback.
	 */
	private static final Map<Integer, String> mapErrorCodes = new HashMap<Integer, String>();

	// 高德地图错误代码翻译
	static {
		// Filled once when the class loads and only read afterwards.
		mapErrorCodes.put(0, "正常，有返回结果");
		mapErrorCodes.put(13, "找不到对应的useid信息,请检查您提供的useid是否存在");
			mapErrorCodes.put(16, "App Key未开通“附近”功能，请注册附近Key");
		mapErrorCodes.put(21, "IO 操作异常");
		mapErrorCodes.put(22, "连接存在异常，请检查网络是否通畅");
		mapErrorCodes.put(23, "连接超时");
		mapErrorCodes.put(24, "无效的参数");
		mapErrorCodes.put(25, "空指针异常");
		mapErrorCodes.put(26, "url 异常");
		mapErrorCodes.put(27, "未知的主机");
		mapErrorCodes.put(28, "连接服务器失败");
		mapErrorCodes.put(29, "通信协议解析错误");
		mapErrorCodes.put(30, "http 连接失败");
		mapErrorCodes.put(31, "服务器异常");
		mapErrorCodes.put(32, "Key 鉴权验证失败，请检查Key绑定的sha1值、packageName与apk是否对应");
		mapErrorCodes.put(33, "服务返回信息失败");
		mapErrorCodes.put(34, "服务维护中，请稍候");
		mapErrorCodes.put(35, "当前IP请求次数超过配额");
		mapErrorCodes.put(36, "请求参数有误，请参考开发指南调整参数");
		mapErrorCodes.put(1001, "签名错误");
		mapErrorCodes.put(1901, "短串分享认证失败");
		mapErrorCodes.put(2000, "检索的tableid不存在，请检查是否配置");
		mapErrorCodes.put(2001, "检索的id不存在，请检查输入是否正确");
	}

	/**
	 * Taken from the MapView in the constructor; every marker and overlay call goes through it.
	 */
	private AMap amap;
	/**
	 * Stores the application context rather than the one passed in, so the helper does not hold
	 * the screen that owns the map. It is used for resources and for creating the SDK clients.
	 */
	private Context context;
	/**
	 * Created lazily by showLocationMarker and reset to null on removal, so it can be created
	 * again later.
	 */
	private Marker locationMarker; // 当前位置maker
	// 定位
	protected AMapLocationClient mLocationClient = null;
	/**
	 * Built only once, so fixes keep going to the param and callback from the first initLocation
	 * call.
	 */
	protected AMapLocationListener mLocationListener = null;
	protected AMapLocationClientOption mLocationOption = null;

	// 搜索
	private boolean isKeySearch = false;
	/**
	 * Works with isKeySearch to decide whether an empty city search is retried nationwide. The
	 * retry runs only when isKeySearch is true and this flag is false. keySearchInChina sets this
	 * flag, so the retry happens at most once.
	 */
	private boolean isSearchInChina = false; // 是否全国搜索
	/**
	 * Default city for keySearch, geoSearch(name, param, callback) and the shorter boundSearch
	 * overloads; setSearchCity replaces it.
	 */
	private String mCity = "0571";
	/**
	 * One listener shared by every POI search. It compares each result's query with mCurrentQuery,
	 * so only answers to the latest query are reported.
	 */
	private PoiSearch.OnPoiSearchListener poiSearchListener; // poi搜索监听
	/**
	 * Replaced by every search method before it sends. Replies still in flight for an older query
	 * no longer match and are dropped without a callback.
	 */
	private PoiSearch.Query mCurrentQuery; // poi搜索查询条件
	/**
	 * Saved by keySearch so the nationwide retry can send the same keyword again.
	 */
	private String mSearchKey; // 当前搜索关键字
	private int mCurrentPageSize = 10; // 当前分页大小
	/**
	 * nextPage requests one past this value.
	 */
	private int mCurrentPage = 0; // 当前页
	/**
	 * Null until the first successful fix. It is the centre for the boundSearch overloads that
	 * take no point, and for reGeoSearch(param, callback).
	 */
	private LatLonPoint mCurrentPoint; // 当前位置坐标
	/**
	 * Radius in metres for the bounded search overloads that do not take one.
	 */
	private int mPoiSearchRadius = 500; // 默认周边搜索半径
	/**
	 * Pipe-separated list of categories used as the default type in bound searches.
	 */
	private String mDeepType = "公司企业|商务住宅|餐饮服务|公共设施"; // 默认搜索类型
	/**
	 * One listener for both forward and reverse geocoding; it keeps the param and callback from
	 * the first geo call.
	 */
	private GeocodeSearch.OnGeocodeSearchListener mOnGeoResultListener; // 地理编码监听
	/**
	 * Created by initGeo and used directly by geoSearch and reGeoSearch, so initGeo must run
	 * first.
	 */
	private GeocodeSearch mGeocodeSearch; // 地理编码
	/**
	 * The listener reports a reverse result only if its query is this exact instance (a reference
	 * comparison), so replies to earlier queries are ignored.
	 */
	private RegeocodeQuery mRegeoQuery; // 逆地理编码查询条件
	/**
	 * Radius in metres used by reGeoSearch(param, callback).
	 */
	private int mRegeoSearchRadius = 200; // 默认逆向地理编码搜索半径

	// 多路径
	private List<AMapNaviPath> mMultiPaths = new ArrayList<AMapNaviPath>();
	/**
	 * Maps each path from the last multi-route result back to its route id, which setNaviPath
	 * expects.
	 */
	private Map<AMapNaviPath, Integer> mMultiPathIds = new HashMap<AMapNaviPath, Integer>();
	/**
	 * Replaced with a new list after each multi-route result rather than cleared. A list obtained
	 * earlier from getMMPaths therefore keeps the old paths.
	 */
	private List<MultiMapPath> mMMPaths = new ArrayList<>();

	// 切片地图
	private Map<String, TileOverlay> mapTile = new HashMap<String, TileOverlay>();
	/**
	 * Holds the tile providers under the same keys as mapTile, so changeFile can switch a
	 * provider's file and then clear the matching overlay's cache.
	 */
	private Map<String, SliceMapLayer> mapSlice = new HashMap<String, SliceMapLayer>();

	public AMapHelper(Context context, MapView mapView) {
		this.context = context.getApplicationContext();
		this.amap = mapView.getMap();
		// init has an empty body, so construction only captures the context and the map.
		init();
	}

	private void init() {
	}

	/**
	 * Changes only the camera centre, with animation; zoom is left as it is.
	 */
	public void aimationMap(LatLng target) {
		amap.animateCamera(CameraUpdateFactory.changeLatLng(target));
	}

	/**
	 * 显示当前位置图标
	 *
	 * @param res
	 */
	public void showLocationMarker(int res) {
		// The marker is created only once, so a later call with a different res keeps the first
		// icon. No position is set here; setLocationPosition supplies it. An anchor of 0.5, 0.5
		// centres the icon on the coordinate.
		if (locationMarker == null) {
			locationMarker = amap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), res))).anchor(0.5f, 0.5f));
		}
	}

	/**
	 * 设置当前位置
	 *
	 * @param lat
	 * @param lon
	 */
	public void setLocationPosition(double lat, double lon) {
		// Does nothing until showLocationMarker has created the marker.
		if (locationMarker != null) {
			locationMarker.setPosition(new LatLng(lat, lon));
		}
	}

	public void removeLocationMarker() {
		if (locationMarker != null) {
			// Removes the marker from the map, then releases it. Setting the field to null lets
			// showLocationMarker create a fresh one.
			locationMarker.remove();
			locationMarker.destroy();

			locationMarker = null;
		}
	}

	/**
	 * 添加地图标注
	 *
	 * @param res
	 *            图片资源
	 * @param anchorU
	 *            锚点x
	 * @param anchorV
	 *            锚点y
	 * @param lat
	 *            纬度
	 * @param lon
	 *            经度
	 */
	public Marker addMarker(int res, float anchorU, float anchorV, double lat, double lon) {
		// Anchors are fractions of the icon's width and height. For example, 0.5f and 1.0f place
		// the bottom centre of the image on the coordinate. Each call decodes the bitmap resource
		// again.
		return amap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), res))).anchor(anchorU, anchorV).position(new LatLng(lat, lon)));
	}

	public Marker addMarker(int res, double lat, double lon) {
		// No anchor is set, so the SDK's default anchor applies.
		return amap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), res))).position(new LatLng(lat, lon)));
	}

	public void removeMarker(Marker marker) {
		// Null is ignored, so a marker field that was never set can be passed.
		if (marker != null) {
			marker.remove();
			marker.destroy();
		}
	}

	/**
	 * 批量添加标注
	 *
	 * @param res
	 * @param anchorU
	 * @param anchorV
	 * @param lat
	 * @param lon
	 * @return
	 */
	public List<Marker> showMarkers(int[] res, float[] anchorU, float[] anchorV, double[] lat, double[] lon) {
		List<Marker> markers = new ArrayList<Marker>();
		// The loop length comes from res alone, so every other array must be at least as long. If
		// res has 3 entries and lat has 2, reading lat[2] throws ArrayIndexOutOfBoundsException.
		int length = res.length;
		for (int k = 0; k < length; k++) {
			markers.add(amap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), res[k]))).anchor(anchorU[k], anchorV[k]).position(new LatLng(lat[k], lon[k]))));
		}

		return markers;
	}

	public List<Marker> showMarkers(int[] res, float[] anchorU, float[] anchorV, List<LatLng> latlng) {
		List<Marker> markers = new ArrayList<Marker>();
		// latlng must hold at least res.length points, or get(k) throws.
		int length = res.length;
		for (int k = 0; k < length; k++) {
			markers.add(amap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), res[k]))).anchor(anchorU[k], anchorV[k]).position(latlng.get(k))));
		}

		return markers;
	}

	public void removeMarkers(List<Marker> markers) {
		// Also clears the caller's list, so the same list can be refilled by showMarkers.
		if (markers != null && !markers.isEmpty()) {
			for (Marker m : markers) {
				m.remove();
				m.destroy();
			}
			markers.clear();
		}
	}

	/**
	 * 初始化定位
	 *
	 * @param timeout
	 *            定位间隔
	 * @param isOnce
	 *            是否单次定位
	 * @param param
	 *            定位参数
	 * @param callback
	 *            定位回调
	 */
	public void initLocation(int timeout, boolean isOnce, final String param, final LocationCallback callback) {
		amap.getUiSettings().setMyLocationButtonEnabled(false); // 设置默认定位按钮是否显示
		mLocationClient = new AMapLocationClient(context); // 初始化定位
		// Reuses the cached listener if one exists, so the param and callback passed here are
		// ignored after the first initLocation.
		mLocationClient.setLocationListener(getLocationListener(param, callback)); // 设置定位回调监听
		mLocationOption = new AMapLocationClientOption(); // 初始化AMapLocationClientOption对象
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy); // 设置定位模式为高精度模式
		mLocationOption.setNeedAddress(true); // 设置是否返回地址信息
		mLocationOption.setOnceLocation(isOnce); // 设置是否单次定位
		mLocationOption.setWifiActiveScan(true); // 设置是否强制刷新WIFI
		mLocationOption.setMockEnable(false); // 设置是否允许模拟位置
		mLocationOption.setInterval(timeout); // 设置定位间隔,单位毫秒
		// These options take effect only from this point; startLocation must still be called
		// before fixes arrive.
		mLocationClient.setLocationOption(mLocationOption); // 给定位客户端对象设置定位参数
	}

	private AMapLocationListener getLocationListener(final String param, final LocationCallback callback) {
		if (mLocationListener == null) {
			mLocationListener = new AMapLocationListener() {

				@Override
				public void onLocationChanged(AMapLocation amapLocation) {
					// For location results an error code of 0 means success. mCurrentPoint is
					// updated before the callback runs, so a callback that starts a bound search
					// at once uses the new point.
					if (amapLocation != null && amapLocation.getErrorCode() == 0) {
						mCurrentPoint = new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude());
						callback.onSuccess(0, "请求成功", param, callback.translate(amapLocation));
					} else {
						if (amapLocation == null) {
							// -1000000 is the helper's own code for a missing result, kept outside
							// the SDK's codes.
							callback.onFailed(-1000000, "返回结果为空", param);
						} else {
							callback.onFailed(amapLocation.getErrorCode(), amapLocation.getErrorInfo(), param);
						}
					}
				}
			};
		}

		return mLocationListener;
	}

	public void startLocation() {
		// Uses mLocationClient directly, so initLocation must have run first.
		mLocationClient.startLocation();
	}

	public void stopLocation() {
		mLocationClient.stopLocation();
	}

	public void destoryLocation() {
		mLocationClient.onDestroy();
	}

	/**
	 * 设置搜索城市
	 *
	 * @param city
	 *            城市
	 */
	public void setSearchCity(String city) {
		// Null or blank values are stored as given. keySearchInCity falls back to its default for
		// them, but geoSearch and boundSearch pass them on unchanged.
		this.mCity = city;
	}

	public void initPoiSearch() {
	}

	/**
	 * 根据关键字搜索
	 *
	 * @param keyword
	 * @param param
	 * @param callback
	 */
	public void keySearch(String keyword, String param, PoiCallback callback) {
		// Marks this as a keyword search that has not yet gone nationwide, so an empty result
		// triggers one retry through keySearchInChina.
		isKeySearch = true;
		isSearchInChina = false;
		this.mSearchKey = keyword; // 保存当前搜索关键字
		keySearchInCity(keyword, mCity, param, callback);
	}

	/**
	 * 在指定城市搜索
	 *
	 * @param keyword
	 * @param city
	 * @param param
	 * @param callback
	 */
	public void keySearchInCity(String keyword, String city, String param, PoiCallback callback) {
		// A null, empty or whitespace-only city falls back to the same value mCity starts with.
		String cit = ((city == null || city.trim().equals("")) ? "0571" : city);
		mCurrentQuery = new PoiSearch.Query(keyword, "", cit); // poi搜索数据
		mCurrentQuery.setPageNum(0); // 设置分页查询页数
		mCurrentQuery.setPageSize(mCurrentPageSize); // 设置分页大小
		// A new PoiSearch is created for each request; only the query is kept in a field.
		PoiSearch mPoiSearch = new PoiSearch(context, mCurrentQuery);
		mPoiSearch.setOnPoiSearchListener(getPoiSearchListener(param, callback)); // 设置搜索结果回调
		mPoiSearch.searchPOIAsyn(); // 发送poi搜索
	}

	/**
	 * 全国搜索
	 *
	 * @param keyword
	 * @param param
	 * @param callback
	 */
	public void keySearchInChina(String keyword, String param, PoiCallback callback) {
		Logger.d("全国搜索");
		// Set before sending, so the result handler does not retry nationwide again. isKeySearch
		// is left as keySearch set it.
		isSearchInChina = true;
		// Sends an empty city and a fixed page size of 20, instead of mCurrentPageSize.
		mCurrentQuery = new PoiSearch.Query(keyword, "", ""); // poi搜索数据
		mCurrentQuery.setPageNum(0); // 设置分页查询页数
		mCurrentQuery.setPageSize(20); // 设置分页大小
		PoiSearch mPoiSearch = new PoiSearch(context, mCurrentQuery);
		mPoiSearch.setOnPoiSearchListener(getPoiSearchListener(param, callback));
		mPoiSearch.searchPOIAsyn();
	}

	private PoiSearch.OnPoiSearchListener getPoiSearchListener(final String param, final PoiCallback callback) {
		if (poiSearchListener == null) {
			poiSearchListener = new PoiSearch.OnPoiSearchListener() {
				@Override
				public void onPoiItemSearched(PoiItem item, int errorCode) {
				}

				@Override
				public void onPoiSearched(PoiResult poiResult, int errorCode) {
					Logger.d("poi search 回调");
					// POI search reports success as 1000, unlike location, which uses 0.
					if (errorCode == 1000) { // 回调成功
						if (poiResult != null && poiResult.getQuery() != null) {
							// Results whose query differs from the current one end here with no
							// callback at all.
							if (poiResult.getQuery().equals(mCurrentQuery)) {
								// 返回结果对象
								ArrayList<PoiItem> poiItems = poiResult.getPois();
								List<SuggestionCity> suggestionCities = poiResult.getSearchSuggestionCitys();
								// The order is: any items give success. Otherwise, whether there
								// are only suggestion cities or nothing at all, a keyword search
								// not yet nationwide retries once nationwide. If no retry applies,
								// it fails with -1000002 when there were only suggestions, or
								// -1000000 when there was nothing. For example, keySearch finds
								// nothing in the city, so keySearchInChina runs; if that is empty
								// too, onFailed fires.
								if (poiItems != null && poiItems.size() > 0) {
									callback.onSuccess(0, "请求成功", param, callback.translate(poiItems));
								} else if (suggestionCities != null && suggestionCities.size() > 0) { // 当前无结果，没有相关数据
									if (isKeySearch && !isSearchInChina) { // 尝试全国进行查询
										keySearchInChina(mSearchKey, param, callback);
									} else { // 当前城市查询无结果
										callback.onFailed(-1000002, "没有结果", param);
									}
								} else { // 当前查询无结果
									if (isKeySearch && !isSearchInChina) {
										keySearchInChina(mSearchKey, param, callback);
									} else {
										callback.onFailed(-1000000, "返回结果为空", param);
									}
								}
							}
						} else {
							if (isKeySearch && !isSearchInChina) { // 无返回结果时尝试全国进行查询
								keySearchInChina(mSearchKey, param, callback);
							} else {
								callback.onFailed(-1000000, "返回结果为空", param);
							}
						}
					} else { // 回调发生错误
						// An unlisted or empty message is replaced by the unknown-error text, and
						// the SDK code is passed on unchanged.
						String message = mapErrorCodes.get(errorCode);
						if (message == null || message.isEmpty()) {
							message = "未知错误";
						}

						callback.onFailed(errorCode, message, param);
					}
				}
			};
		}

		return poiSearchListener;
	}

	/**
	 * 根据poi类别搜索
	 *
	 * @param latlonPoint
	 *            搜索坐标
	 * @param queryString
	 *            查询搜索字符串
	 * @param category
	 *            查询类别
	 * @param city
	 *            搜索城市
	 * @param radius
	 *            查询半径(单位为米)
	 * @param pageSize
	 *            分页大小
	 * @param pageNum
	 *            页码
	 * @param param
	 *            搜索参数（回调使用）
	 */
	public void boundSearch(LatLonPoint latlonPoint, String queryString, String category, String city, int radius, int pageSize, int pageNum, String param, PoiCallback callback) {
		// Clears the keyword flag, so an empty bounded result fails at once instead of retrying
		// nationwide.
		isKeySearch = false; // 非关键字搜索
		mCurrentQuery = new PoiSearch.Query(queryString, category, city);
		mCurrentQuery.setPageSize(pageSize);
		mCurrentQuery.setPageNum(pageNum);
		PoiSearch poiSearch = new PoiSearch(context, mCurrentQuery);
		poiSearch.setOnPoiSearchListener(getPoiSearchListener(param, callback)); // 设置搜索事件监听
		// Limits the search to a circle of the given radius, in metres, around latlonPoint.
		poiSearch.setBound(new PoiSearch.SearchBound(latlonPoint, radius, true));
		poiSearch.searchPOIAsyn();
	}

	public void boundSearch(LatLonPoint latLonPoint, String param, PoiCallback callback) {
		// Uses the default categories, city, radius, page size and page.
		boundSearch(latLonPoint, "", mDeepType, mCity, mPoiSearchRadius, mCurrentPageSize, mCurrentPage, param, callback);
	}

	public void boundSearch(String type, String param, PoiCallback callback) {
		// Centres on the last location fix, which is null before any fix has arrived.
		boundSearch(mCurrentPoint, "", type, mCity, mPoiSearchRadius, mCurrentPageSize, mCurrentPage, param, callback);
	}

	public void boundSearch(String type, String city, String param, PoiCallback callback) {
		boundSearch(mCurrentPoint, "", type, city, mPoiSearchRadius, mCurrentPageSize, mCurrentPage, param, callback);
	}

	public void boundSearch(int pageNum, String param, PoiCallback callback) {
		// Keeps the default page size and changes only the page number.
		boundSearch(mCurrentPageSize, pageNum, param, callback);
	}

	public void boundSearch(int pageSize, int pageNum, String param, PoiCallback callback) {
		boundSearch(mCurrentPoint, "", mDeepType, mCity, mPoiSearchRadius, pageSize, pageNum, param, callback);
	}

	public void nextPage(String param, PoiCallback callback) {
		// With mCurrentPage at 0 and the default page size of 10, this requests page 1 of the
		// default category search.
		boundSearch(mCurrentPage + 1, param, callback);
	}

	public void boundSearch(LatLonPoint latLonPoint, String city, String param, PoiCallback callback) {
		boundSearch(latLonPoint, "", mDeepType, city, mPoiSearchRadius, mCurrentPageSize, mCurrentPage, param, callback);
	}

	/**
	 * 初始化地理搜索
	 */
	public void initGeo() {
		// Must be called before geoSearch or reGeoSearch.
		mGeocodeSearch = new GeocodeSearch(context);
	}

	/**
	 * 地理搜索
	 *
	 * @param name
	 * @param city
	 * @param param
	 * @param callback
	 */
	public void geoSearch(String name, String city, String param, AddressCallback callback) {
		// Installs the cached listener, which still carries the param and callback from the first
		// geo call.
		mGeocodeSearch.setOnGeocodeSearchListener(getGeocodeSearchListener(param, callback));
		GeocodeQuery query = new GeocodeQuery(name, city);// name表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode，
		mGeocodeSearch.getFromLocationNameAsyn(query); // 异步发送地理编码搜索请求
	}

	public void geoSearch(String name, String param, AddressCallback callback) {
		geoSearch(name, mCity, param, callback);
	}

	public void reGeoSearch(LatLonPoint latLonPoint, int radius, String param, AddressCallback callback) {
		mGeocodeSearch.setOnGeocodeSearchListener(getGeocodeSearchListener(param, callback));
		// The query is kept in mRegeoQuery so the listener can match the reply to it.
		mRegeoQuery = new RegeocodeQuery(latLonPoint, radius, "autonavi"); // 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是坐标系
		mGeocodeSearch.getFromLocationAsyn(mRegeoQuery); // 异步发送反地理编码搜索请求
	}

	public void reGeoSearch(String param, AddressCallback callback) {
		// Uses the last fix and the default 200 metre radius.
		reGeoSearch(mCurrentPoint, mRegeoSearchRadius, param, callback);
	}

	private GeocodeSearch.OnGeocodeSearchListener getGeocodeSearchListener(final String param, final AddressCallback callback) {
		if (mOnGeoResultListener == null) {
			mOnGeoResultListener = new GeocodeSearch.OnGeocodeSearchListener() {

				@Override
				public void onRegeocodeSearched(RegeocodeResult result, int errorCode) {
					if (errorCode == 1000) {
						// An identity match; replies to other queries are dropped without a
						// callback.
						if (result.getRegeocodeQuery() == mRegeoQuery) {
							// Success requires a formatted address; without one the helper reports
							// -1000002.
							if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
								callback.onSuccess(0, "请求成功", param, callback.translate(result));
							} else {
								callback.onFailed(-1000002, "没有结果", param); // 当前网络或搜索无结果
							}
						}
					} else {
						String message = mapErrorCodes.get(errorCode);
						if (message == null || message.isEmpty()) {
							// The fallback text here differs from the one used for POI and route
							// errors.
							message = "位置错误";
						}

						callback.onFailed(errorCode, message, param);
					}
				}

				@Override
				public void onGeocodeSearched(GeocodeResult result, int errorCode) {
					if (errorCode == 1000) {
						if (result != null && result.getGeocodeAddressList() != null && result.getGeocodeAddressList().size() > 0) {
							Address address = new Address();
							// 返回 名称
							address.setAddress(result.getGeocodeQuery().getLocationName());
							// Only the first returned address is used; any others are ignored.
							GeocodeAddress geocodeAddress = result.getGeocodeAddressList().get(0);
							if (geocodeAddress != null) {
								address.setAddress(geocodeAddress.getFormatAddress()); // 设置地址为
																						// 全路径形式
								address.setLat(geocodeAddress.getLatLonPoint().getLatitude());
								address.setLon(geocodeAddress.getLatLonPoint().getLongitude());

								callback.onSuccess(0, "请求成功", param, address);
							} else {
								callback.onFailed(-1000003, "结果数据错误", param); // 地址为空或者没有查询到结果
							}
						} else {
							callback.onFailed(-1000002, "没有结果", param); // 没有地址信息结果
						}
					} else {
						String message = mapErrorCodes.get(errorCode);
						if (message == null || message.isEmpty()) {
							message = "位置错误";
						}

						callback.onFailed(errorCode, message, param);
					}
				}
			};
		}

		return mOnGeoResultListener;
	}

	/**
	 * Returns the current list object; after the next multi-route result this field points to a
	 * new list.
	 */
	public List<MultiMapPath> getMMPaths() {
		return mMMPaths;
	}

	public void setNaviPath(int routeId) {
		// Requires initNavi. A suitable routeId comes from getMultiPathId.
		mAmapNavi.selectRouteId(routeId);
	}

	public List<AMapNaviPath> getMultiPaths() {
		return mMultiPaths;
	}

	public int getMultiPathId(AMapNaviPath path) {
		// The path must be a key from the last multi-route result. Otherwise get returns null and
		// unboxing it to int throws NullPointerException.
		return mMultiPathIds.get(path);
	}

	// 路径规划
	private AMapNavi mAmapNavi;
	/**
	 * destory removes this listener and sets it to null, so the next routeCal builds a new one
	 * with that call's param and callback.
	 */
	private AMapNaviListener mAmapNaviListener;

	public void initNavi() {
		// getInstance returns the SDK's shared navigator, so every helper instance drives the same
		// navigator.
		mAmapNavi = AMapNavi.getInstance(context.getApplicationContext());
	}

	/**
	 * Returns 1 if the request was sent, 3 if there are no starts, 6 if there are starts but no
	 * ends, and 19 otherwise. For example, starts present, ends empty and the request refused
	 * gives 6.
	 */
	public int multiCal(String param, final NaviCallback callback) {
		// Start, end and via points all come from NaviDataEngine, and strategy 13 is passed
		// through unchanged.
		if (routeCal(NaviDataEngine.getStarts(), NaviDataEngine.getEnds(), NaviDataEngine.getPasses(), 13, param, callback)) {
			return 1; // 成功发送路径规划
		} else {
			if (NaviDataEngine.getStarts() == null || NaviDataEngine.getStarts().isEmpty()) {
				return 3; // 起点为空
			} else {
				if (NaviDataEngine.getEnds() == null || NaviDataEngine.getEnds().isEmpty()) {
					return 6; // 终点为空
				}
			}
		}

		// Reached when both starts and ends are present but calculateDriveRoute returned false.
		return 19; // 起点终点不为空，但路径规划发送失败
	}

	public boolean routeCal(List<NaviLatLng> starts, List<NaviLatLng> ends, List<NaviLatLng> wayPoint, int strategyFlag, String param, final NaviCallback callback) {
		// The listener is installed before the request so the asynchronous results reach it.
		mAmapNavi.setAMapNaviListener(getAmpNaviListener(param, callback));
		// true only means the request was accepted; the routes arrive later in
		// onCalculateMultipleRoutesSuccess or onCalculateRouteFailure.
		return mAmapNavi.calculateDriveRoute(starts, ends, wayPoint, strategyFlag);
	}

	public void destory() {
		// Passing nulls has no effect when a listener is cached, because that cached one is
		// returned unchanged. Requires initNavi.
		mAmapNavi.removeAMapNaviListener(getAmpNaviListener(null, null));
		mAmapNaviListener = null;
	}

	private AMapNaviListener getAmpNaviListener(final String param, final NaviCallback callback) {
		if (mAmapNaviListener == null) {
			mAmapNaviListener = new AMapNaviListener() {

				@Override
				public void onTrafficStatusUpdate() {
				}

				@Override
				public void onStartNavi(int naviType) {
					if (callback != null) {
						callback.onNaviStart(param);
					}
				}

				@Override
				public void onReCalculateRouteForYaw() {
				}

				@Override
				public void onReCalculateRouteForTrafficJam() {
				}

				@Override
				@Deprecated
				public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {
				}

				@Override
				public void onNaviInfoUpdate(NaviInfo naviInfo) {

				}

				@Override
				public void onLocationChange(AMapNaviLocation location) {
					// Only the coordinate is copied into MyLocation.
					if (location != null) {
						MyLocation myLocation = new MyLocation();
						myLocation.setLat(location.getCoord().getLatitude());
						myLocation.setLon(location.getCoord().getLongitude());

						callback.onLocationChanged(param, myLocation);
					}
				}

				@Override
				public void onInitNaviSuccess() {
				}

				@Override
				public void onInitNaviFailure() {
				}

				@Override
				public void onGpsOpenStatus(boolean isOn) {
				}

				@Override
				public void onGetNavigationText(int status, String message) {
				}

				@Override
				public void onEndEmulatorNavi() {
					if (callback != null) {
						callback.onNaviEnd(param);
					}
				}

				@Override
				public void onCalculateRouteSuccess() {
					// A single-route success is only logged; callers are notified only through the
					// multi-route callback.
					Logger.d("路径规划成功，返回单路径");
				}

				@Override
				public void onCalculateRouteFailure(int errorCode) {
					Logger.d("路径规划错误:" + errorCode);
					if (callback != null) {
						String message = mapErrorCodes.get(errorCode);
						if (message == null || message.isEmpty()) {
							message = "未知错误";
						}

						callback.onFail(param, message);
					}
				}

				@Override
				public void onArrivedWayPoint(int wayPointIndex) {
				}

				@Override
				public void onArriveDestination() {
				}

				@Override
				@Deprecated
				public void OnUpdateTrafficFacility(TrafficFacilityInfo facilityInfo) {
				}

				@Override
				public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo facilityInfo) {
				}

				@Override
				public void hideCross() {
				}

				@Override
				public void hideLaneInfo() {
				}

				@Override
				public void onCalculateMultipleRoutesSuccess(final int[] routeIds) {
					Logger.d("多路径规划成功");

					// Paths are collected on a new thread and the callbacks run there too.
					// Callback code that updates views must switch to the main thread itself.
					new Thread() {
						public void run() {
							if (routeIds != null && routeIds.length > 0) {
								HashMap<Integer, AMapNaviPath> naviPathMap = mAmapNavi.getNaviPaths();
								mMultiPaths.clear();
								mMultiPathIds.clear();
								int length = routeIds.length;
								Logger.d("multi path number:" + length);
								// With one id, the path comes from getNaviPath instead of the map
								// lookup.
								if (length == 1) {
									mMultiPaths.add(mAmapNavi.getNaviPath());
									mMultiPathIds.put(mAmapNavi.getNaviPath(), routeIds[0]);
									Logger.d("single route id:"+routeIds[0]);
								}else{
									// Paths are stored in routeIds order. For example, ids {12,
									// 13} put the path for 12 at index 0.
									for (int i = 0; i < length; i++) {
										mMultiPaths.add(naviPathMap.get(routeIds[i]));
										mMultiPathIds.put(naviPathMap.get(routeIds[i]), routeIds[i]);
									}
								}

								// The list is replaced, not cleared, so getMMPaths returns a new
								// list after each result.
								mMMPaths = NaviPathHelper.getMultPaths(mAmapNavi, routeIds);
								callback.onMultiRoutesSuccess(param, routeIds);
							} else {
								// A null or empty id array is reported as an unreachable-route
								// failure.
								callback.onFail(param, "路径规划失败，线路不能到达");
							}
						};
					}.start();
				}

				@Override
				public void showCross(AMapNaviCross aMapNaviCross) {
				}

				@Override
				public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {
				}

				@Override
				public void notifyParallelRoad(int status) {
				}

				@Override
				public void onArriveDestination(NaviStaticInfo staticInfo) {
				}

				@Override
				public void onArriveDestination(AMapNaviStaticInfo staticInfo) {
				}

				@Override
				public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] facilityInfos) {
				}

				@Override
				public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {
				}

				@Override
				public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo congestionInfo) {
				}

			};
		}

		return mAmapNaviListener;
	}

	//显示切片地图
	public void showTileMap(String key,SliceMapLayer sliceMapLayer){
		//先隐藏其他地图图层
		if(!mapTile.isEmpty()){
			// Hides every overlay first, so only the requested layer ends up visible.
			for(TileOverlay t:mapTile.values()){
				t.setVisible(false);
			}
		}
		// An existing overlay is reused as it is; a new sliceMapLayer passed for a key already
		// present is ignored.
		if(mapTile.containsKey(key)){
			mapTile.get(key).setVisible(true);
		}else{
			addTileMap(key,sliceMapLayer);
		}
	}
	
	//隐藏切片地图
	public void hideTileMap(){
		if(mapTile!=null&&!mapTile.isEmpty()){
			// Overlays stay in the map after hiding, so showTileMap can show them again without
			// adding them.
			for(TileOverlay t:mapTile.values()){
				t.setVisible(false);
			}
		}
	}
	
	//隐藏指定切片地图
	public void hideTileMap(String key){
		// Unknown keys are ignored.
		if(mapTile.containsKey(key)){
			mapTile.get(key).setVisible(false);
		}
	}
	
	//添加切片地图到地图层
	private void addTileMap(String key,SliceMapLayer sliceMapLayer){
		// The overlay and its provider are stored under the same key so changeFile can find both.
		mapTile.put(key, amap.addTileOverlay(new TileOverlayOptions().tileProvider(sliceMapLayer)));
		mapSlice.put(key, sliceMapLayer);
	}
	
	//切换文件
	public void changeFile(String key,String fileName){
		if(mapSlice.containsKey(key)){
			// The file changes before the tile cache is cleared, so tiles requested after the
			// clear come from the new file.
			mapSlice.get(key).setFileName(fileName);
		}
		if(mapTile.containsKey(key)){
			mapTile.get(key).clearTileCache();
		}
	}
}
