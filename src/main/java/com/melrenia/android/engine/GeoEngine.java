/*
 * Runs address-to-coordinate geocoding, coordinate-to-address reverse geocoding, and POI keyword
 * or nearby searches, all asynchronously, and reports each outcome to a single
 * OnGeoResultListener, mapping SDK result codes to the FAIL_ constants. Geocoding goes through the
 * one GeocodeSearch created in the constructor. Every POI search builds a new PoiSearch with this
 * object as callback and records its query, so onPoiSearched delivers only the latest one. A
 * keyword search that comes back empty is retried once nationwide. Default overloads read shared
 * fields, so setmCurrentPoint must be called before reSearch() or the short boundSearch forms.
 */
package com.melrenia.android.engine;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.melrenia.android.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据功能引擎
 */
public class GeoEngine implements PoiSearch.OnPoiSearchListener {
	public static final String TAG = "GeoService";
	/**
	 * Failure codes passed to OnGeoResultListener.onFail. Every result callback maps code 27 to
	 * FAIL_NET_ERROR, 32 to FAIL_KEY_ERROR, and any other code except 1000 to FAIL_OTHER.
	 */
	public static final int FAIL_NET_ERROR = 0;	// 网络异常
	public static final int FAIL_NO_RESULT = 1;	// 搜索无结果
	public static final int FAIL_KEY_ERROR = 2;	// key无效
	public static final int FAIL_OTHER = 3;		// 其他原因
	private Context mContext;
	private GeocodeSearch mGeocodeSearch;
	private PoiSearch mPoiSearch;
	private GeocodeSearch.OnGeocodeSearchListener mGeocodeSearchListener;
	/**
	 * Most recent reverse-geocode query; onRegeocodeSearched compares the returned query to it by
	 * reference and drops replies to earlier requests.
	 */
	private RegeocodeQuery mRegeoQuery;
	private OnGeoResultListener mOnGeoResultListener;
	/**
	 * Used only by the no-argument reSearch. mPoiSearchRadius is the default for the boundSearch
	 * overloads and is what getmSearchBound and setmSearchBound read and write.
	 */
	private int mRegeoSearchRadius = 200;
	private int mPoiSearchRadius = 500;
	private String mDeepType = "公司企业|商务住宅|餐饮服务|公共设施";		// 深度搜索的查询类型(POI类型接口向开发者提供查询的类别ID)
	private String mCity = "0571";			// 默认城市，杭州
	private LatLonPoint mCurrentPoint;		// 当前定位点
	private int mCurrentPageSize = 10;		// 当前页面返回的数量
	private int mCurrentPage = 0;			// 当前页码
	/**
	 * Most recent POI query; onPoiSearched dispatches a reply only when its query equals this one,
	 * so replacing it makes replies to earlier searches be ignored.
	 */
	private PoiSearch.Query mCurrentQuery;

	/**
	 * Kept so onPoiSearched can repeat the same keyword search nationwide.
	 */
	private String mSearchKey;
	/**
	 * isKeySearch is set by poiSearch and cleared by boundSearch; isSearchInChina is set by
	 * poiSearchInChina and cleared only by poiSearch. Together they allow at most one nationwide
	 * retry per poiSearch call.
	 */
	private boolean isKeySearch = false;
	private boolean isSearchInChina = false;

	public GeoEngine(Context context){
		mContext = context.getApplicationContext();
		mGeocodeSearch = new GeocodeSearch(mContext);
		// The listener is built and cached by getGeocodeSearchListener, so one instance handles
		// both geocode and reverse-geocode replies.
		mGeocodeSearch.setOnGeocodeSearchListener(getGeocodeSearchListener());
	}
	/**
	 * 释放资源
	 */
	public void destory(){
		// Listeners are detached so replies still in flight find no callback. Afterwards search
		// and reSearch cannot run because mGeocodeSearch is null.
		if(mGeocodeSearch!=null){
			mGeocodeSearch.setOnGeocodeSearchListener(null);
			mGeocodeSearch = null;
		}
		mGeocodeSearchListener = null;
		mOnGeoResultListener = null;
		if(mPoiSearch!=null){
			mPoiSearch.setOnPoiSearchListener(null);
			mPoiSearch = null;
		}
	}
	
	/**
	 * 根据地址兴趣点或名称搜索经纬度
	 * @param locationName	实际地址或名称
	 * @param city	城市
	 */
	public void search(String locationName, String city){
		// The result arrives in onGeocodeSearched; a reply with an empty address list is reported
		// as FAIL_NO_RESULT.
		GeocodeQuery r = new GeocodeQuery(locationName,city);
		mGeocodeSearch.getFromLocationNameAsyn(r);
	}
	
	/**
	 * 根据地址兴趣点或名称搜索经纬度, 使用默认搜索城市
	 * @param locationName	实际地址或名称
	 */
	public void search(String locationName){
		search(locationName, mCity);
	}
	
	/**
	 * 根据经纬度搜索地址信息, 地址搜索为异步调用
	 * @param addressPoint
	 */
	public void reSearch(LatLonPoint addressPoint, int radius){
		// The new query replaces mRegeoQuery before the request is sent, so a reply to any earlier
		// reSearch is discarded when it arrives.
		mRegeoQuery = new RegeocodeQuery(addressPoint, radius, "autonavi");
		mGeocodeSearch.getFromLocationAsyn(mRegeoQuery);
	}
	
	/**
	 * 根据经纬度搜索地址信息, 地址搜索为异步调用,位置信息为默认位置
	 */
	public void reSearch(){
		// Uses mCurrentPoint, which stays null until setmCurrentPoint is called, with
		// mRegeoSearchRadius (200).
		reSearch(mCurrentPoint, mRegeoSearchRadius);
	}
	
	/**
	 * 针对当前城市的关键字的普通搜索
	 * @param keyWord	查询字符串
	 */
	public void poiSearch(String keyWord){
		// Marks this as a keyword search not yet widened, so an empty result in mCity triggers
		// poiSearchInChina with mSearchKey.
		isKeySearch = true;
		isSearchInChina = false;
		mSearchKey = keyWord;
		poiSearchInLocCity(keyWord, mCity);
	}
	
	/**
	 * 杭州作用域搜索
	 * @param keyWord	查询字符串
	 */
	public void poiSearchInHangzhou(String keyWord){
		Logger.d("杭州区域搜索");
		// Calls poiSearchInLocCity directly and leaves isKeySearch and isSearchInChina as the
		// previous search left them, so whether an empty result is retried nationwide depends on
		// that earlier call.
		String cityCode = "0571";
		poiSearchInLocCity(keyWord,cityCode);
	}
	
	/**
	 * 关键字搜索，关键字参数和城市参数
	 * @param keyWord	查询字符串
	 * @param cityCode	城市参数
	 */
	public void poiSearchInLocCity(String keyWord, String cityCode){
		String searchType = "";
		// A null or blank city code, e.g. "  ", falls back to "0571", the same code mCity starts
		// with.
		if(cityCode==null||cityCode.trim().equals("")){
			cityCode = "0571";
		}
		mSearchKey = keyWord;
		// An empty type leaves only keyword and city as filters. Page 0 and size 20 are fixed here
		// and ignore mCurrentPage and mCurrentPageSize.
		mCurrentQuery = new PoiSearch.Query(keyWord, searchType, cityCode);
		mCurrentQuery.setPageNum(0);//设置查询页码
		mCurrentQuery.setPageSize(20);//设置每页显示的条数
		
		PoiSearch poiSearch = new PoiSearch(mContext, mCurrentQuery);
		// Replacing mPoiSearch does not stop the previous request; its reply is filtered out in
		// onPoiSearched because mCurrentQuery has changed.
		mPoiSearch = poiSearch;
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}
	
	
	/**
	 * <b>功能作用</b>:全国搜索
	 * @param keyWord
	 */
	public void poiSearchInChina(String keyWord) {
		Logger.d("全国搜索");
		// Set before searching so that an empty nationwide reply ends in FAIL_NO_RESULT instead of
		// starting another nationwide search.
		isSearchInChina = true;
		// An empty city code is used for the country-wide query. mSearchKey is not updated, so it
		// still holds the keyword from poiSearch.
		mCurrentQuery = new PoiSearch.Query(keyWord, "", "");
		mCurrentQuery.setPageNum(0);//设置查询页码
		mCurrentQuery.setPageSize(20);//设置每页显示的条数
		mPoiSearch = new PoiSearch(mContext, mCurrentQuery);
		mPoiSearch.setOnPoiSearchListener(this);
		mPoiSearch.searchPOIAsyn();
	}
	
	/**
	 * 范围内深度搜索
	 * @param addressPoint	搜索点
	 * @param keyWord	查询字符串
	 * @param type		POI类型
	 * @param city		城市区号编码
	 * @param radius	搜索范围
	 * @param pageSize	每页数量
	 * @param pageNum	页码
	 */ 
	public void boundSearch(LatLonPoint addressPoint, String keyWord, String type, String city, int radius, int pageSize, int pageNum){
		// Nearby searches never retry: with isKeySearch false, an empty page goes straight to
		// FAIL_NO_RESULT.
		isKeySearch = false;
		mCurrentQuery = new PoiSearch.Query(keyWord, type, city);
		mCurrentQuery.setPageSize(pageSize);//设置每页显示的条数
		mCurrentQuery.setPageNum(pageNum);//设置查询页码
		mPoiSearch = new PoiSearch(mContext, mCurrentQuery);
		mPoiSearch.setOnPoiSearchListener(this);//设置数据返回监听器
		mPoiSearch.setBound(new PoiSearch.SearchBound(addressPoint, radius, true));//设置周边搜索的中心点以及区域
		mPoiSearch.searchPOIAsyn();//调用POI异步搜索
	}
	
	/**
	 * 范围内深度搜索,其中搜索点、范围、pageSize和pageNum为默认值
	 * @param type		POI类型
	 * @param city		城市区号编码
	 */ 
	public void boundSearch(String type, String city){
		// Uses an empty keyword, so only the type and area filter results. With the defaults this
		// asks for page 0 of 10 items within 500 of mCurrentPoint.
		boundSearch(mCurrentPoint, "", type, city, mPoiSearchRadius, mCurrentPageSize, mCurrentPage);
	}
	
	/**
	 * 范围内深度搜索,其中除POI类型外所有参数均为默认值
	 * @param type		POI类型
	 */
	public void boundSearch(String type){
		boundSearch(type, mCity);
	}
	
	/**
	 * 范围内深度搜索,其中pageSize和pageNum为参数
	 * @param pageSize	每页数量
	 * @param pageNum	页码
	 */
	public void boundSearch(int pageSize, int pageNum){
		// mDeepType supplies the type filter, with its categories separated by "|".
		boundSearch(mCurrentPoint, "", mDeepType, mCity, mPoiSearchRadius, pageSize, pageNum);
	}
	
	/**
	 * 范围内深度搜索,其中pageSize为默认值
	 * @param pageNum	页码
	 */
	public void boundSearch(int pageNum){
		boundSearch(mCurrentPageSize, pageNum);
	}

	/**
	 * 搜索下一页
	 */
	public void nextPage(){
		// mCurrentPage is only changed by setmCurrentPage. While it is 0, this requests page 1,
		// and the caller must call setmCurrentPage(1) before calling again to reach page 2.
		boundSearch(mCurrentPage+1);
	}
	
	/**
	 * 深度搜索，搜索点为搜索参数
	 * @param searchPoint	搜索点
	 */
	public void boundSearch(LatLonPoint searchPoint){
		boundSearch(searchPoint,"",mDeepType,mCity,mPoiSearchRadius,mCurrentPageSize,mCurrentPage);
	}
	/**
	 * Builds the geocode callback once and caches it in mGeocodeSearchListener; destory clears the
	 * cache.
	 */
	private GeocodeSearch.OnGeocodeSearchListener getGeocodeSearchListener(){
		
		if(mGeocodeSearchListener ==null){
			mGeocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {
				
				@Override
				public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
					Logger.d("regeocode rCode:"+rCode);
					// Only code 1000 counts as success; every other code ends in one of the FAIL_
					// constants.
					if(rCode==1000){
						Logger.d(regeocodeResult.getRegeocodeQuery().getPoint().toString());
						// This is a reference comparison: only the query object from the latest
						// reSearch passes, and stale replies return with no callback at all.
						if (regeocodeResult.getRegeocodeQuery() != mRegeoQuery) {
							Logger.d("query not equal");
							return;// 返回的结果不是当前输入查询的位置信息，隐藏掉
						} else {
							// A reply counts as found only if it has a formatted address;
							// otherwise the caller receives FAIL_NO_RESULT.
							if (regeocodeResult != null && regeocodeResult
									.getRegeocodeAddress() != null
									&& regeocodeResult.getRegeocodeAddress()
											.getFormatAddress() != null) {
								dispatchRegeoResult(regeocodeResult);
							} else {
								// 无结果
								dispatchFail(FAIL_NO_RESULT);
							}
						}						
					}else if(rCode==27){
						dispatchFail(FAIL_NET_ERROR);
					}else if(rCode==32){
						dispatchFail(FAIL_KEY_ERROR);
					}else {
						dispatchFail(FAIL_OTHER);
					}
				}
				
				@Override
				public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
					if(rCode==1000){
						// An empty address list counts as no result, not as success.
						if(geocodeResult!=null&&geocodeResult.getGeocodeAddressList()!=null
								&&geocodeResult.getGeocodeAddressList().size()>0){
							dispatchGeoResult(geocodeResult);
						}else{
							dispatchFail(FAIL_NO_RESULT);
						}
					}else if(rCode==27){
						dispatchFail(FAIL_NET_ERROR);
					}else if(rCode==32){
						dispatchFail(FAIL_KEY_ERROR);
					}else {
						dispatchFail(FAIL_OTHER);
					}
					
				}
			};
		}
		return  mGeocodeSearchListener;
	}
	
	// ================================= Getter/Setter Block =====================================
	public String getCity() {
		return mCity;
	}
	public void setCity(String mCity) {
		this.mCity = mCity;
	}
	/**
	 * Reads mPoiSearchRadius, the radius the default boundSearch overloads use.
	 */
	public int getmSearchBound() {
		return mPoiSearchRadius;
	}
	public void setmSearchBound(int mSearchBound) {
		this.mPoiSearchRadius = mSearchBound;
	}
	public String getmDeepType() {
		return mDeepType;
	}
	public void setmDeepType(String mDeepType) {
		this.mDeepType = mDeepType;
	}
	public LatLonPoint getmCurrentPoint() {
		return mCurrentPoint;
	}
	/**
	 * Must be set before reSearch() or any boundSearch overload that takes no point, since those
	 * read it directly.
	 */
	public void setmCurrentPoint(LatLonPoint mCurrentPoint) {
		this.mCurrentPoint = mCurrentPoint;
	}
	public int getmCurrentPageSize() {
		return mCurrentPageSize;
	}
	public void setmCurrentPageSize(int mCurrentPageSize) {
		this.mCurrentPageSize = mCurrentPageSize;
	}
	public int getmCurrentPage() {
		return mCurrentPage;
	}
	public void setmCurrentPage(int mCurrentPage) {
		this.mCurrentPage = mCurrentPage;
	}
	
	// =============================== Listener Block ======================================
	
	public void setOnGeoResultListener(OnGeoResultListener onGeoResultListener){
		mOnGeoResultListener = onGeoResultListener;
	}
	/**
	 * With no listener, the dispatch methods drop results and failures silently.
	 */
	public void removeOnGeoResultListener(){
		mOnGeoResultListener = null;
	}
	
	/**
	 * A single callback serves all search kinds; onFail receives a FAIL_ constant but not which
	 * search failed.
	 */
	public interface OnGeoResultListener{
		void onRegeocodeSearched(RegeocodeResult result);
		void onPoiSearched(PoiResult result);
		void onGeocodeSearched(GeocodeResult result);
		void onFail(int code);
	}
	
	private void dispatchFail(int code){
		if(mOnGeoResultListener!=null){
			mOnGeoResultListener.onFail(code);
		}
	}
	
	private void dispatchRegeoResult(RegeocodeResult result){
		if(mOnGeoResultListener!=null){
			mOnGeoResultListener.onRegeocodeSearched(result);
		}
	}
	
	private void dispatchPoiResult(PoiResult result){
		if(mOnGeoResultListener!=null){
			mOnGeoResultListener.onPoiSearched(result);
		}
	}
	
	private void dispatchGeoResult(GeocodeResult result){
		if(mOnGeoResultListener!=null){
			mOnGeoResultListener.onGeocodeSearched(result);
		}
	}
	
	@Override
	public void onPoiItemSearched(PoiItem poiItem, int rCode) {
		
	}
	
	@Override
	public void onPoiSearched(PoiResult poiResult, int rCode) {
		
		if(rCode==1000){
			if(poiResult!=null&&poiResult.getQuery()!=null){
				// Query equality filters out replies to searches superseded by a later one; such
				// replies produce no callback.
				if(poiResult.getQuery().equals(mCurrentQuery)){
					ArrayList<PoiItem> pois = poiResult.getPois();
					List<SuggestionCity> cities = poiResult.getSearchSuggestionCitys();
					// City suggestions are looked at only when the page holds no POIs, and both
					// empty branches then act alike.
					if(pois!=null&&pois.size()>0){
						// 有结果
						dispatchPoiResult(poiResult);
					}else if(cities!=null&&cities.size()>0){
						// 关键字搜索可能出现错误，尝试在全国搜索
						if(isKeySearch&&!isSearchInChina){
							// The retry happens only once per keyword search, because
							// poiSearchInChina sets isSearchInChina and blocks a second retry.
							poiSearchInChina(mSearchKey);
						}else{
							dispatchFail(FAIL_NO_RESULT);// 搜索无结果
						}
					}else{
						if(isKeySearch&&!isSearchInChina){
							// 关键字搜索，城市与实际不匹配，需要在全国范围内搜索一遍
							poiSearchInChina(mSearchKey);
						}else{
							dispatchFail(FAIL_NO_RESULT);// 搜索无结果
						}
					}
				}
			}else{
				// A null result or query takes the same retry-or-fail path as an empty one.
				if(isKeySearch&&!isSearchInChina){
					// 关键字搜索，城市与实际不匹配，需要在全国范围内搜索一遍
					poiSearchInChina(mSearchKey);
				}else{
					dispatchFail(FAIL_NO_RESULT);// 搜索无结果
				}
			}
		}else if(rCode==27){
			dispatchFail(FAIL_NET_ERROR); // 网络错误
		}else if(rCode==32){
			dispatchFail(FAIL_KEY_ERROR); // KEY错误
		}else{
			dispatchFail(FAIL_OTHER);	//	其他错误
		}
	}
}
