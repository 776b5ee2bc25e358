/*
 * Shows the outcome of a search around a tapped map coordinate: a header for the point, a list of
 * nearby POIs, and the weather there. startCarSearch stores the coordinate and checks the network.
 * It then starts a weather fetch on a worker thread, shows the loading state, and asks PoiEngine
 * for a reverse-geocode. That result either starts a nearby search whose outcome is routed into
 * setData, or reports the point as unreachable. setData stores the header item and the list, picks
 * one content state, and dispatches CLICK_SHOW to the listener. Weather results come back through
 * mHandler, which renders the text and sets mTextState so that a tap on the weather line retries
 * only after a failure.
 */
package com.melrenia.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.melrenia.android.adapter.AdjustListAdapter;
import com.melrenia.android.bean.po.PoiItem;
import com.melrenia.android.bean.po.PoiWeather;
import com.melrenia.android.engine.DaoEngine;
import com.melrenia.android.engine.PoiEngine;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.serve.WeatherService;
import com.melrenia.android.serve.callback.WeatherCallback;
import com.melrenia.android.serve.vo.KeyValue;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.NetUtil;
import com.melrenia.android.util.RouteObjHelper;
import com.melrenia.android.util.StringUtils;
import com.melrenia.android.util.ToastUtil;

import java.util.List;

/**
 * 描述：修改途径点列表
 */
public class AdjustMapList extends LinearLayout implements View.OnClickListener,
	AdapterView.OnItemClickListener {
    /**
     * Event codes passed to OnViewClickListener.onViewClick: CLICK_HIDE comes from the close icon,
     * CLICK_SHOW from setData and the no-network path, and CLICK_CHANGE when a point is chosen.
     */
    public static final int CLICK_HIDE = 0;
    public static final int CLICK_SHOW = 1;
    public static final int CLICK_CHANGE = 3;

    private LinearLayout llTitle;
    private LinearLayout llLoading;
    private LinearLayout llFail;

    private TextView tvRetry;
    private TextView tvContent;
    private TextView tvSet;
    private ImageView ivRestore;
    private ListView lvResult;

    private TextView tvUnreach;
    private LinearLayout llTitleSelect;
    private ImageView ivClose;
    private TextView tvWeather;

    private View mView;
    private AdjustListAdapter mNearPoiAdapter;
    private Context mContext;
    /**
     * Rows for the adapter; setData replaces this list, and init() clears it in place and hands it
     * back to the adapter.
     */
    private List<PoiItem> mPoiItems;
    /**
     * Header item for the reverse-geocoded point; it is null after init() or after a failed
     * search, so the set and restore taps check it first.
     */
    private PoiItem mPoiItem;
    /**
     * Last searched coordinate, reused by the retry button and by the weather retry.
     */
    private LatLng mLatlng;

    private OnViewClickListener mListener;
    /**
     * Stays -100 until the first search; initBtn turns the value into the set button's label.
     */
    private int mPoiType = -100;

    /**
     * Message codes for mHandler. getWeather posts only the 3000x codes, while the handler also
     * accepts UPDATE_WEATHER with a PoiWeather object and UPDATE_FAILED.
     */
    private final static int UPDATE_WEATHER = 0;
    private final static int UPDATE_FAILED = 1;
    private final static int UPDATE_WEATHER_EMPTY = 30001;
    private final static int UPDATE_WEATHER_SUCCESS = 30002;
    private final static int UPDATE_WEATHER_FAILED = 30003;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so the
     * weather worker thread can pass results back for TextView updates.
     */
    @SuppressLint("HandlerLeak") private Handler mHandler = new Handler() {
	public void handleMessage(Message msg) {
	    // Every reply, even an empty one, shows the weather line again after startCarSearch or
	    // onClick hid it.
	    tvWeather.setVisibility(View.VISIBLE);
	    switch (msg.what) {
		case UPDATE_FAILED:
		    // TEXT_RETRY makes the next tap on tvWeather call getWeather; the blue font span marks
		    // the retry word.
		    mTextState = TEXT_RETRY;
		    Spanned spanned = Html.fromHtml("天气信息获取失败,<font color='blue'>重试</font>");
		    tvWeather.setText(spanned, TextView.BufferType.SPANNABLE);
		    break;
		case UPDATE_WEATHER:
		    mTextState = TEXT_WEATHER;
		    PoiWeather mWeatherInfo = (PoiWeather) msg.obj;

		    StringBuilder sb = new StringBuilder();
		    String weather = mWeatherInfo.getWeather();
		    // Each field is added only when non-empty, so a PoiWeather with only a temperature of
		    // "21" renders just the temperature label, "21℃" and two spaces.
		    if (weather != null && !weather.equalsIgnoreCase("")) {
			sb.append("天气").append(weather).append("  ");
		    }
		    String temperature = mWeatherInfo.getTemp();
		    if (temperature != null && !temperature.equalsIgnoreCase("")) {
			sb.append("温度").append(temperature).append("℃").append("  ");
		    }
		    String visibility = mWeatherInfo.getVis();
		    if (visibility != null && !visibility.equalsIgnoreCase("")) {
			sb.append("能见度").append(visibility);
		    }
		    tvWeather.setText(sb.toString());
		    break;
		case UPDATE_WEATHER_EMPTY:
		    mTextState = TEXT_WEATHER;
		    tvWeather.setText("");
		    break;
		case UPDATE_WEATHER_FAILED:
		    mTextState = TEXT_RETRY;
		    tvWeather.setText(Html.fromHtml("天气信息获取失败,<font color='blue'>重试</font>"),
			    TextView.BufferType.SPANNABLE);
		    break;
		case UPDATE_WEATHER_SUCCESS:
		    mTextState = TEXT_WEATHER;
		    List<KeyValue> weatherData = (List<KeyValue>) msg.obj;
		    StringBuilder mWeatherInfoSb = new StringBuilder();
		    // Each KeyValue becomes "title:value " and an empty half is dropped; for example,
		    // entries (A,1) and (B,"") give "A:1 B ".
		    if (weatherData != null && !weatherData.isEmpty()) {
			for (KeyValue keyValue : weatherData) {
			    String title = keyValue.getTitle();
			    String value = keyValue.getValue();
			    if (!StringUtils.isNullOrEmpty(title)) {
				mWeatherInfoSb.append(title);
			    }
			    if (!StringUtils.isNullOrEmpty(value)) {
				mWeatherInfoSb.append(":").append(value);
			    }
			    mWeatherInfoSb.append(" ");
			}
			Logger.d("获取天气信息:" + mWeatherInfoSb.toString());
			tvWeather.setText(mWeatherInfoSb.toString());
		    } else {
			tvWeather.setText("");
		    }
		    break;
	    }
	}
    };


    /**
     * TEXT_NONE while a request is pending, TEXT_WEATHER after any result, and TEXT_RETRY after a
     * failure; only TEXT_RETRY makes the weather text react to taps.
     */
    private static final int TEXT_NONE = -1;
    private static final int TEXT_WEATHER = 0;
    private static final int TEXT_RETRY = 1;

    private int mTextState = TEXT_NONE;

    /**
     * Constructor used for XML inflation; initEvent and initData rely on the views that initView
     * finds, so the order matters.
     */
    public AdjustMapList(Context context, AttributeSet paramAttr) {
	super(context, paramAttr);
	mContext = context;
	initView();
	initEvent();
	initData();
    }

    /**
     * 描述：初始化视图
     */
    private void initView() {
	// With this as the root, the layout's children attach to this LinearLayout, and inflate
	// returns the root itself.
	mView = inflate(mContext, R.layout.adjust_map_list, this);

	llTitle = findView(mView, R.id.ll_map_title);
	llLoading = findView(mView, R.id.ll_map_loading);
	llFail = findView(mView, R.id.ll_map_fail);

	tvRetry = findView(mView, R.id.tv_map_retry);
	tvContent = findView(mView, R.id.tv_map_content);
	tvSet = findView(mView, R.id.tv_map_set);
	ivRestore = findView(mView, R.id.iv_map_restore);
	lvResult = findView(mView, R.id.lv_map_result);
	tvUnreach = findView(mView, R.id.tv_map_unreach);

	llTitleSelect = findView(mView, R.id.ll_map_select);

	ivClose = findView(mView, R.id.iv_map_close);

	tvWeather = findView(mView, R.id.tv_map_weather);
    }

    /**
     * 描述：初始化事件
     */
    private void initEvent() {
	llTitle.setOnClickListener(this);
	tvSet.setOnClickListener(this);
	ivRestore.setOnClickListener(this);
	tvRetry.setOnClickListener(this);
	lvResult.setOnItemClickListener(this);
	ivClose.setOnClickListener(this);
	tvWeather.setOnClickListener(this);
    }

    /**
     * 描述：初始化数据
     */
    private void initData() {
	llTitle.setBackgroundColor(getResources().getColor(
		R.color.search_map_lv_title));
	// The view starts with every content area hidden and a transparent background (color 0).
	hideAll();
	setBackgroundColor(0);
    }

    /**
     * 描述：显示选择的标题
     * @return void
     */
    private void showTitleSelect() {
	tvSet.setVisibility(View.INVISIBLE);
	llTitleSelect.setVisibility(View.VISIBLE);
    }

    /**
     * 描述：隐藏选择的标题
     * @return void
     */
    private void hideTitleSelect() {
	tvSet.setVisibility(View.VISIBLE);
	llTitleSelect.setVisibility(View.GONE);
    }

    /**
     * 描述：点击事件分发
     * @param v
     * @return void
     */
    @Override public void onClick(View v) {
	switch (v.getId()) {
	    case R.id.iv_map_restore:

		// mPoiItem is null while loading or after a failed search, so a tap then only shows the
		// failure toast.
		if (mPoiItem != null) {
		    DaoEngine.saveRestorePoi(mPoiItem);
		    ToastUtil.showShort(mContext, "收藏成功");
		} else {
		    ToastUtil.showShort(mContext, "获取获取信息失败");
		}
		break;
	    case R.id.tv_map_set:
		if (mPoiItem != null) {
		    // Choosing the header point clears the adapter's chosen row (-1) and shows the
		    // header's selected marker; onSetClick in getChooseListener does the reverse.
		    dispatchViewClickEvent(CLICK_CHANGE, mPoiItem);
		    mNearPoiAdapter.setSelect(-1);
		    showTitleSelect();
		} else {
		    ToastUtil.showShort(mContext, "获取获取信息失败");
		}
		break;
	    case R.id.tv_map_retry:
		// Retry reuses the stored type and coordinate; startCarSearch shows the loading state
		// again itself.
		showLoading();
		startCarSearch(mPoiType, mLatlng);
		break;
	    case R.id.tv_map_weather:
		// Active only after a failed fetch; the line stays hidden until mHandler posts the next
		// reply.
		if (mTextState == TEXT_RETRY) {
		    getWeather();
		    tvWeather.setVisibility(View.INVISIBLE);
		}
		break;
	    case R.id.iv_map_close:
		dispatchViewClickEvent(CLICK_HIDE, null);
		break;
	}
    }

    /**
     * Built lazily once and kept for the adapter across list refreshes.
     */
    private AdjustListAdapter.OnViewClickListener mChooseListener;

    /**
     * 描述：获取选择监听器
     * @return AdjustListAdapter.OnViewClickListener
     */
    private AdjustListAdapter.OnViewClickListener getChooseListener() {
	if (mChooseListener == null) {
	    mChooseListener = new AdjustListAdapter.OnViewClickListener() {

		@Override public void onSetClick(int paramInt) {
		    // paramInt indexes mPoiItems, which must be the list the adapter last received.
		    dispatchViewClickEvent(CLICK_CHANGE, mPoiItems.get(paramInt));
		    hideTitleSelect();
		    mNearPoiAdapter.setSelect(paramInt);
		}

		@Override public void onRestoreClick(int paramInt) {
		    DaoEngine.saveRestorePoi(mPoiItems.get(paramInt));
		    ToastUtil.showShort(mContext, "收藏成功");
		}
	    };
	}

	return mChooseListener;
    }

    /**
     * 描述：列表点击选择
     * @param paramAdapterView
     * @param paramView
     * @param paramInt
     * @param paramLong
     * @return void
     */
    @Override public void onItemClick(AdapterView<?> paramAdapterView,
	    View paramView, int paramInt, long paramLong) {
	// A row tap only moves the highlight; choosing a waypoint goes through the adapter's set
	// callback.
	mNearPoiAdapter.setSelectPosition(paramInt);
	mNearPoiAdapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T findView(View parentView, int id) {
	return (T) parentView.findViewById(id);
    }

    /**
     * 描述：设置请求类型
     * @param poiType
     * @return void
     */
    private void setPoiType(int poiType) {
	// The type is stored here and also statically on the adapter so its rows use the matching
	// label; initBtn relabels the header button to match.
	mPoiType = poiType;
	AdjustListAdapter.setType(mPoiType);
	initBtn();
	if (mNearPoiAdapter != null) {
	    mNearPoiAdapter.notifyDataSetChanged();
	}
    }

    /**
     * 调用返回方法
     * 参数一表示执行类型 0 有数据 1 网络问题 2 未查询到数据 3 查询失败 4 不可达 5 没有陆地
     */
    public void setData(int paramInt, PoiItem paramPoiItem,
	    List<PoiItem> paramList) {
	// Both fields are replaced before the switch, so showList and setTitleBar read the new values.
	mPoiItem = paramPoiItem;
	mPoiItems = paramList;
	switch (paramInt) {
	    case 0:
		//有数据
		showList();
		break;
	    case 1:
		//网路不可用
		ToastUtil.showShort(mContext, "当前网络状态不佳");
		showRetry();
		break;
	    case 2:
		//未查到数据
		showNoResult();
		break;
	    case 3:
		//查询失败
		showRetry();
		break;
	    case 4:
		//坐标不可达的问题
		showUnReach();
		// Only the local argument is nulled, so the listener gets CLICK_SHOW with null while
		// mPoiItem still feeds the header text.
		paramPoiItem = null; //不回调跳转
		break;
	    case 5:
		//添加点击时，是否有陆地
		showNoPort();
		break;

	}
	// Sent for every code, including values outside 0–5, which change no view.
	dispatchViewClickEvent(CLICK_SHOW, paramPoiItem);
    }

    /**
     * 描述：加载中的状态
     * @return void
     */
    private void loading() {
	showNoTitleBar();
	init();
    }

    /**
     * 描述：有数据后的状态
     * @return void
     */
    private void showList() {
	showResult();
	setTitleBar();
	// The adapter is built on the first result. Later results reuse it and reset both selection
	// markers to -1, so no row stays chosen from the previous point.
	if (mNearPoiAdapter == null) {
	    mNearPoiAdapter = new AdjustListAdapter(mContext, mPoiItems);
	    lvResult.setAdapter(mNearPoiAdapter);
	    mNearPoiAdapter.setOnViewClickListener(getChooseListener());
	} else {
	    mNearPoiAdapter.setItems(mPoiItems);
	    mNearPoiAdapter.setSelect(-1);
	    mNearPoiAdapter.setSelectPosition(-1);
	    mNearPoiAdapter.notifyDataSetChanged();
	}
    }

    /**
     * 描述：没有数据的状态
     * @return void
     */
    private void showNoResult() {
	setTitleBar();
	// Reuses the unreach area but keeps the full title bar with its buttons, unlike showUnReach.
	showUnreach();
    }

    /**
     * 描述：查询失败或网络不通时的状态
     * @return void
     */
    private void showRetry() {
	showNoTitleBar();
	showFail();
    }

    /**
     * 描述：不可达
     * @return void
     */
    private void showUnReach() {
	showTitleBarWithoutBtn();
	showUnreach();
    }

    /**
     * 没陆地
     */
    private void showNoPort() {
	showNoPortTitle();
	showUnreach();
    }

    /**
     * 描述：设置顶部标题
     * @return void
     */
    private void setTitleBar() {
	// Needs a non-null mPoiItem; the search callback sets the city name to "", so the header shows
	// the detail text alone.
	tvContent.setText(mPoiItem.getCityName() + mPoiItem.getDetail());
	tvSet.setVisibility(View.INVISIBLE);
	ivRestore.setVisibility(View.VISIBLE);
	llTitleSelect.setVisibility(View.VISIBLE);
    }

    /**
     * 描述：只显示提示，不显示设置按钮
     * @return void
     */
    private void showTitleBarWithoutBtn() {
	String cityName = mPoiItem.getCityName();
	String detail = mPoiItem.getDetail();
	// When both parts are empty, a fixed placeholder is shown; both must be non-null because
	// equals is called on them.
	if (cityName.equals("") && detail.equalsIgnoreCase("")) {
	    tvContent.setText("地图指定位置");
	} else {
	    tvContent.setText(mPoiItem.getCityName() + mPoiItem.getDetail());
	}
	tvSet.setVisibility(View.GONE);
	ivRestore.setVisibility(View.GONE);
	llTitleSelect.setVisibility(View.GONE);
    }

    /**
     * 描述：设置没有陆地标题
     * @return void
     */
    private void showNoPortTitle() {
	tvContent.setText("陆地");
	tvSet.setVisibility(View.GONE);
	ivRestore.setVisibility(View.GONE);
	llTitleSelect.setVisibility(View.GONE);
    }

    /**
     * 描述：不显示标题
     * @return void
     */
    private void showNoTitleBar() {
	tvContent.setText("");
	tvSet.setVisibility(View.GONE);
	ivRestore.setVisibility(View.GONE);
	llTitleSelect.setVisibility(View.GONE);
    }

    /**
     * 描述：初始化
     * @return void
     */
    private void init() {
	tvContent.setText("");
	showLoading();
	// Clearing the item makes set and restore taps during loading show the failure toast instead
	// of acting on the previous point.
	mPoiItem = null;
	// A non-null list comes only from setData with code 0, which also runs showList and builds the
	// adapter used here.
	if (mPoiItems != null) {
	    mPoiItems.clear();
	    mNearPoiAdapter.setItems(mPoiItems);
	    mNearPoiAdapter.notifyDataSetChanged();
	}
    }

    /**
     * 描述：判断网络
     * @return boolean
     */
    private boolean checkNet() {
	// With no network this switches to the fail view and shows a toast; the caller decides what to
	// dispatch.
	boolean isAvailable = NetUtil.isNetworkAvailable(mContext);
	if (!isAvailable) {
	    ToastUtil.showShort(mContext, "网络不可用");
	    showFail();
	}
	return isAvailable;
    }

    /**
     * 描述：根据请求类型设置按钮文字
     */
    private void initBtn() {
	String passName = mContext.getResources().getString(
		R.string.search_map_lv_set);
	// -2 keeps the default set label, -1 uses the start label, and any other value, for example 2,
	// uses the pass label.
	switch (mPoiType) {
	    case -2:
		break;
	    case -1:
		passName = mContext.getResources().getString(
			R.string.search_map_lv_start);
		break;
	    default:
		passName = mContext.getResources().getString(
			R.string.search_map_lv_pass);
		break;
	}
	tvSet.setText(passName);
    }

    /**
     * 描述：显示加载中的状态
     * @return void
     */
    private void showLoading() {
	// Each of the four show* helpers makes exactly one of loading, fail, list or unreach visible.
	llLoading.setVisibility(View.VISIBLE);
	llFail.setVisibility(View.GONE);
	lvResult.setVisibility(View.GONE);
	tvUnreach.setVisibility(View.GONE);
    }

    /**
     * 描述：显示查询失败的状态
     * @return void
     */
    private void showFail() {
	llLoading.setVisibility(View.GONE);
	llFail.setVisibility(View.VISIBLE);
	lvResult.setVisibility(View.GONE);
	tvUnreach.setVisibility(View.GONE);
    }

    /**
     * 描述：显示不可达的状态
     * @return void
     */
    private void showUnreach() {
	llLoading.setVisibility(View.GONE);
	llFail.setVisibility(View.GONE);
	lvResult.setVisibility(View.GONE);
	tvUnreach.setVisibility(View.VISIBLE);
    }

    /**
     * 描述：显示查询结果的状态
     * @return void
     */
    private void showResult() {
	llLoading.setVisibility(View.GONE);
	llFail.setVisibility(View.GONE);
	lvResult.setVisibility(View.VISIBLE);
	tvUnreach.setVisibility(View.GONE);
    }

    /**
     * 描述：都隐藏
     * @return void
     */
    private void hideAll() {
	// Unlike the show* helpers, this also clears the title and the weather text.
	tvContent.setText("");
	llLoading.setVisibility(View.GONE);
	llFail.setVisibility(View.GONE);
	lvResult.setVisibility(View.GONE);
	tvUnreach.setVisibility(View.GONE);

	tvWeather.setText("");
    }


    /**
     * 描述：获取天气
     * @return void
     */
    private void getWeather() {
	// TEXT_NONE turns off weather retry taps until the worker replies; mLatlng must have been set
	// by an earlier startCarSearch.
	mTextState = TEXT_NONE;
	getWeather(mLatlng.latitude, mLatlng.longitude);
    }

    /**
     * 描述：获取天气
     * @param lat
     * @param lng
     * @return void
     */
    public void getWeather(final double lat, final double lng) {
	// The service call runs on a new thread, and its callbacks only post messages to mHandler
	// rather than touching views.
	new Thread() {
	    public void run() {
		Logger.d("开始获取任意点天气");
		WeatherService.getInstance().getWeather(lat, lng, new WeatherCallback() {
		    @Override
		    public void onSuccess(int position, String lat, String lng, final List<KeyValue> weatherData) {
			// A non-empty list travels as the message object; a null or empty list becomes
			// UPDATE_WEATHER_EMPTY, which blanks the line.
			if (weatherData != null && !weatherData.isEmpty()) {
			    mHandler.sendMessage(mHandler.obtainMessage(UPDATE_WEATHER_SUCCESS, weatherData));
			} else {
			    mHandler.sendEmptyMessage(UPDATE_WEATHER_EMPTY);
			}
		    }

		    @Override
		    public void onFailed(int position, String msg, String failCode) {
			mHandler.sendEmptyMessage(UPDATE_WEATHER_FAILED);
		    }


		});
	    }
	}.start();
    }

    /**
     * 描述：开始查询
     * @param mLatlng
     * @return void
     */
    public void startCarSearch(int postType, final LatLng mLatlng) {
	// The weather line stays hidden until mHandler posts a reply.
	tvWeather.setVisibility(View.INVISIBLE);
	// 先记录坐标，网络不可用时重试仍能使用
	this.mLatlng = mLatlng;
	//网络检查
	if (!checkNet()) {
	    // Without a network the listener gets CLICK_SHOW with null and both searches are skipped;
	    // mLatlng is already stored, so the retry button can run them again.
	    dispatchViewClickEvent(CLICK_SHOW, null);
	    return;
	}
	getWeather();

	//如果类型为默认类型，则显示设置，否则显示添加，如果没数据，则显示不可达
	loading();
	// loading() has already reset the title, the item and the list; setPoiType then relabels the
	// button before the request goes out.
	final LatLonPoint point = new LatLonPoint(mLatlng.latitude,
		mLatlng.longitude);
	setPoiType(postType);
	PoiEngine.getInstance(mContext).getResearch(point, 200,
		new PoiEngine.OnRegeoResult() {

	    @Override public void onResult(RegeocodeResult regeocodeResult) {
		String buildname = regeocodeResult.getRegeocodeAddress()
			.getBuilding();
		String detail = "";
		if (buildname != null && !buildname.equalsIgnoreCase("")) {
		    detail = regeocodeResult.getRegeocodeAddress().getCity()
			    + buildname;
		} else {
		    detail = regeocodeResult.getRegeocodeAddress().getFormatAddress();
		}
		// Header item: empty city name, the formatted address as detail, the raw coordinates, and
		// city plus building as the title.
		final PoiItem itemPoi = new PoiItem();
		itemPoi.setCityName("");
		itemPoi.setDetail(regeocodeResult.getRegeocodeAddress()
			.getFormatAddress());
		itemPoi.setLat(point.getLatitude());
		itemPoi.setLng(point.getLongitude());
		itemPoi.setTitle(regeocodeResult.getRegeocodeAddress()
			.getCity()
			+ regeocodeResult.getRegeocodeAddress().getBuilding());
		//陆地是否可达 如果可以查询周边的兴趣点信息 查询周边内容
		String formatAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress();
		//是否可达
		boolean hasLand = true;
		boolean isAccress;
		String province = regeocodeResult.getRegeocodeAddress().getProvince();
		String city = regeocodeResult.getRegeocodeAddress().getCity();
		String district = regeocodeResult.getRegeocodeAddress().getDistrict();
		String township = regeocodeResult.getRegeocodeAddress().getTownship();

		// Trace of the branches: all four region fields blank and no formatted address leads to
		// code 4. All blank with an address also keeps hasLand true and leads to code 4. Any
		// non-blank field starts the nearby search. Each field must be non-null because trim is
		// called on it.
		if (province.trim().equals("") && city.trim().equals("")
			&& district.trim().equals("") && township.trim().equals("")) {
		    if (formatAddress.trim().equals("")) {
			hasLand = false;
			isAccress = false;
		    } else {
			isAccress = true;
		    }
		} else {
		    isAccress = true;
		    hasLand = false;
		}

		if (isAccress && !hasLand) { //可达
		    //获取周边数据
		    PoiEngine.getInstance(mContext).getBoundSearch(point, "",
			    "公司企业|商务住宅|风景名胜|公共设施", city, 500, 10, 0, new PoiEngine.OnPoiResult() {
			@Override public void onResult(PoiResult result) {
			    // Non-empty results are converted to local PoiItems and shown with code 0; an
			    // empty result keeps the header but reports no data.
			    if (result.getPois() != null && !result.getPois().isEmpty()) {
				List<PoiItem> items = RouteObjHelper.toLocalPoiItem(result.getPois());
				setData(0, itemPoi, items);
				showList();
			    } else {
				setData(2, itemPoi, null);
			    }
			}

			@Override
			public void onFail(int result) {
			    // Fail code 1 is treated as no data (code 2, header kept); any other code is a
			    // failure (code 3, header dropped).
			    if (result == 1) {
				setData(2, itemPoi, null);
			    } else {
				setData(3, null, null);
			    }
			}
		    });
		} else {
		    //不可达
		    setData(4, itemPoi, null);
		}
	    }

	    @Override public void onFail(int result) {
		// A reverse-geocode failure shows the retry view with no item.
		setData(3, null, null);
	    }
	});
    }

    /**
     * Holds a single listener and replaces any earlier one.
     */
    public void setOnViewClickListener(OnViewClickListener listener) {
	mListener = listener;
    }

    public void removeOnViewClickListener() {
	mListener = null;
    }

    private void dispatchViewClickEvent(int type, PoiItem item) {
	// Events are dropped silently when no listener is set.
	if (mListener != null) {
	    mListener.onViewClick(type, item);
	}
    }

    public interface OnViewClickListener {
	void onViewClick(int type, PoiItem poiItem);
    }
}
