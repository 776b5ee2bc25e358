/*
 * Shows a car-trip planning map with start, end and four pass-point markers, plus a search panel
 * that can be shown or hidden and lists those points and saved routes. Panel actions open the
 * search screen with a search type, change the point list held by NaviDataEngine and redraw
 * through initUI, or start route planning. Planning runs on a worker thread: NaviDataEngine checks
 * the points, then RouteEngine plans several routes, and every outcome is posted to mHandler. On
 * the main thread, mHandler shows an error, offers a retry or opens RouteActivity. Because point
 * data lives in NaviDataEngine, initUI is called after each edit so the panel and markers match
 * it.
 */
package com.melrenia.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.model.NaviLatLng;
import com.melrenia.android.activity.base.AbstractBaseActivity;
import com.melrenia.android.activity.base.BaseMapActivity;
import com.melrenia.android.bean.po.PoiItem;
import com.melrenia.android.engine.DaoEngine;
import com.melrenia.android.engine.NaviDataEngine;
import com.melrenia.android.engine.RouteEngine;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.util.GpsUtil;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.ToastUtil;
import com.melrenia.android.view.SearchView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CarMainActivity extends BaseMapActivity implements
		SearchView.OnViewClickListener {

	public static final String TAG = "SearchViewActivity";
	private ImageView ivShow;
	private TextView tvNavi;
	/**
	 * True when the points came from a saved route (onLineSelect). This keeps a successful plan
	 * from being saved again. It is written on worker threads and read in the route callback.
	 */
	private boolean isHistoryLine = false;
	private TextView tvSearch;
	private SearchView svSearch;
	private static final int ROUTE_SUCCESS = 1;

	private Marker mEndMarker;
	private Marker mStartMarker;
	/**
	 * Passed to SearchActivity as "searchType". It is set from NaviDataEngine on the search
	 * button, or to -1, -2 or a list position by panel clicks.
	 */
	private int mSearchType = -1;
	private List<Marker> mMarkers = new ArrayList<Marker>();

	/**
	 * Icons for the pass markers, used in list order. Index i of mMarkers gets drawable i.
	 */
	private int[] mPassMarkersDrawable = new int[] { R.drawable.b1,
			R.drawable.b2, R.drawable.b3, R.drawable.b4 };

	/**
	 * Guards the panel animation. The cycle is HIDE → SHOWING → SHOW → HIDING → HIDE, and clicks
	 * during the SHOWING or HIDING phases are ignored.
	 */
	private ROUTE_STATE mRouteState = ROUTE_STATE.HIDE;

	private enum ROUTE_STATE {
		SHOW, SHOWING, HIDE, HIDING;
	}

	private static final int FAIL_MESSAGE = 0;
	private static final int RETRY = 2;
	private static final int SELECT_LINE = 3;
	/**
	 * Worker threads post results here so that UI work runs on the thread that built the activity,
	 * the main thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A message can arrive after the user leaves. Dropping it avoids dialogs, toasts or
			// new activities from a finishing screen.
			if(isFinishing()){
				return;
			}
			switch (msg.what) {
			case FAIL_MESSAGE:
				hideFullLoading();
				ToastUtil.showShort(mContext, (String) msg.obj);
				break;
			case SELECT_LINE:
				carRoute();
				break;
			case RETRY:
				// msg.obj holds the Integer error code from RouteEngine, or the non-1 result of
				// multiRouteCal.
				showRetryDialog((Integer) msg.obj);
				break;
			case ROUTE_SUCCESS:
				toRouteActivity();
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected int getStatusColor() {
		return getResources().getColor(R.color.search_green);
	}

	@Override
	protected int getTitleId() {
		return R.layout.car_main_title;
	}

	@Override
	protected int getContentId() {
		return R.layout.car_main_content;
	}

	@Override
	protected int getBottomId() {
		// Returns -1 in place of a bottom layout id.
		return -1;
	}

	@Override
	protected void initMapView() {
		svSearch = (SearchView) findView(R.id.sv_search);
		tvSearch = (TextView) findView(R.id.tv_search);
		tvNavi = (TextView) findView(R.id.tv_navi);
		ivShow = (ImageView) findView(R.id.iv_route_show);
	}

	@Override
	protected void initMapEvent() {
		svSearch.setOnViewClickListener(this);
		tvSearch.setOnClickListener(this);
		tvNavi.setOnClickListener(this);
		ivShow.setOnClickListener(this);
	}

	@Override
	protected void initMapData() {
		// Points mContext at this activity. The click handlers, dialogs and Intents below all use
		// it.
		mContext = this;
		// The search button stays hidden until the panel has fully opened in showRoute.
		tvSearch.setVisibility(View.INVISIBLE);
		mAMap.getUiSettings().setZoomControlsEnabled(false);
		// All six markers are created once here and reused. initMarker only moves them and toggles
		// their visibility.
		mStartMarker = mAMap.addMarker(new MarkerOptions()
				.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
						.decodeResource(getResources(), R.drawable.start)))
				.draggable(true).title("start"));

		mEndMarker = mAMap
				.addMarker(new MarkerOptions()
						.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
								.decodeResource(getResources(), R.drawable.end)))
						.draggable(true).title("end"));

		// Creates four pass markers titled "0" to "3", each with the matching icon from
		// mPassMarkersDrawable.
		for (int i = 0; i < 4; i++) {
			mMarkers.add(mAMap.addMarker(new MarkerOptions()
					.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
							.decodeResource(getResources(),
									mPassMarkersDrawable[i]))).title(i + "")
					.draggable(true)));
		}
	}

	@Override
	protected void onTClick(View v) {
		switch (v.getId()) {
		case R.id.iv_route_show:
			showRoute();
			break;

		case R.id.tv_navi:
			// If GPS is off, the user is first asked to turn it on. The dialog, or
			// onActivityResult, then opens navigation.
			if (!GpsUtil.checkGpsEnabled(mContext)) {
				showGpsDialog();
			} else {
				startActivity(new Intent(mContext, CarNavigateActivity.class));
			}
			break;
		case R.id.tv_search:
			mSearchType = NaviDataEngine.getSearchType();
			// Any search type other than 100 sends the user to the search screen. Only 100 starts
			// route planning directly, and that planning counts as a new route that may be saved.
			if (mSearchType != 100) {
				toSearchActivity();
				return;
			}
			showFullLoading();
			isHistoryLine = false;
			carRoute();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initUI() {
		Logger.d("初始化数据");
		// 初始化输入框UI
		NaviDataEngine.clear();
		String mStartTitle = NaviDataEngine.getStartAddr();
		String mEndTitle = NaviDataEngine.getEndAddr();
		List<String> mPassTitleList = NaviDataEngine.getPassAddrs();
		svSearch.initUI(mStartTitle, mEndTitle, mPassTitleList);

		// Collections.sort on this raw list needs elements that are mutually Comparable at run
		// time, or it throws ClassCastException.
		List paths = DaoEngine.getTripModePaths();
		if (paths != null && !paths.isEmpty()) {
			Collections.sort(paths);
			svSearch.setPaths(paths);
		}
		// Markers and camera are refreshed from the same NaviDataEngine state the panel was just
		// filled from.
		initMarker();
	}

	@Override
	protected void initTheme() {

	}

	private void showGpsDialog() {
		if (!GpsUtil.checkGpsEnabled(mContext)) {
			showInfo("需要开启GPS功能,获取更准确的位置信息,现在打开GPS?",
					new AbstractBaseActivity.OnDialogClicked() {

						@Override
						public void onConfirm() {
							Intent intent = new Intent();
							intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							// Request code 88 is matched in onActivityResult when the user comes
							// back from location settings.
							startActivityForResult(intent, 88);
						}

						@Override
						public void onCancel() {
							ToastUtil.showShort(mContext, "未开启GPS,位置信息可能会出现偏差");
							// Declining still opens navigation, only with a warning toast.
							Intent intent = new Intent(mContext,
									CarNavigateActivity.class);
							startActivity(intent);
						}
					});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 88) {
			// Navigation opens only if GPS is now enabled. Otherwise the user stays on this
			// screen.
			if (GpsUtil.checkGpsEnabled(mContext)) {
				startActivity(new Intent(mContext, CarNavigateActivity.class));
			}
		}
	}

	@Override
	protected boolean isOpenLoc() {
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NaviDataEngine.needClear();
	}

	private void showRoute() {
		if (mRouteState != ROUTE_STATE.HIDE) {
			return;
		}
		mRouteState = ROUTE_STATE.SHOWING;
		svSearch.setVisibility(View.VISIBLE);
		// Grows the panel from 0 to full size over 200 ms. The pivot is (1.0, 0.0) relative to the
		// panel, which is its top-right corner.
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f,
				1.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		scaleAnimation.setDuration(200);
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The show button is hidden and the search button revealed only after the
				// animation ends. The state becomes SHOW at the same moment, so hideRoute works
				// from then on.
				ivShow.setVisibility(View.GONE);
				svSearch.clearAnimation();
				mRouteState = ROUTE_STATE.SHOW;
				tvSearch.setVisibility(View.VISIBLE);
			}
		});
		svSearch.startAnimation(scaleAnimation);
	}

	private void hideRoute() {
		if (mRouteState != ROUTE_STATE.SHOW) {
			return;
		}
		mRouteState = ROUTE_STATE.HIDING;
		// Mirror of showRoute: shrinks toward the same top-right pivot. When it ends, the panel is
		// GONE and the state is HIDE.
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		scaleAnimation.setDuration(200);
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				svSearch.setVisibility(View.GONE);
				svSearch.clearAnimation();
				mRouteState = ROUTE_STATE.HIDE;
				ivShow.setVisibility(View.VISIBLE);
				tvSearch.setVisibility(View.INVISIBLE);
			}
		});
		svSearch.startAnimation(scaleAnimation);
	}

	@Override
	public void onViewClick(int id, final int posi) {
		switch (id) {
		case 1:
			mSearchType = -1;
			toSearchActivity();
			break;
		case 2:
			mSearchType = -2;
			toSearchActivity();
			break;
		case 3:
			mSearchType = posi;
			toSearchActivity();
			break;
		case 8:
			NaviDataEngine.addPass(null);
			initUI();
			break;
		case 10:
			hideRoute();
			break;
		case 9:

			// A pass point whose address is the text "null" or the current-location label is
			// removed at once. Any other address asks for confirmation first.
			String addr = NaviDataEngine.getPassAddr(posi);
			if (addr.equals("null") || addr.equals("我的位置")) {
				NaviDataEngine.removePass(posi);
				initUI();
			} else {
				showInfo("删除该途径点?", "取消", "删除", new AbstractBaseActivity.OnDialogClicked() {

					@Override
					public void onConfirm() {
						NaviDataEngine.removePass(posi);
						initUI();
					}

					@Override
					public void onCancel() {

					}
				});
			}
			break;
		case 7:
			NaviDataEngine.swap();
			initUI();
			break;
		}
	}

	@Override
	public void onItemSwap(int mPosition, int tPosition) {
		// Dropping an item on its own position changes nothing, so the reorder and redraw are
		// skipped.
		if (mPosition != tPosition) {
			NaviDataEngine.changePosition(mPosition, tPosition);
			initUI();
		}
	}

	@Override
	public void onLineSelect(final String ids) {
		showFullLoading();
		// The saved route's POIs are loaded off the main thread. SELECT_LINE then starts carRoute
		// through the handler.
		new Thread() {
			public void run() {
				Logger.d("restore line ids:" + ids);
				List<PoiItem> poiItems = DaoEngine.getRoutePois(ids);
				NaviDataEngine.setData(poiItems);
				isHistoryLine = true;
				mHandler.sendMessage(mHandler.obtainMessage(SELECT_LINE));
			};
		}.start();
	}

	/**
	 * Hides every marker first so that points removed since the last call vanish. Then it places
	 * one marker for each point that still exists and fits the camera around them.
	 */
	private void initMarker() {
		if (mStartMarker != null) {
			mStartMarker.setPosition(null);
			mStartMarker.setVisible(false);
		}

		if (mEndMarker != null) {
			mEndMarker.setPosition(null);
			mEndMarker.setVisible(false);
		}
		if (mMarkers != null && !mMarkers.isEmpty()) {
			for (Marker marker : mMarkers) {
				marker.setPosition(null);
				marker.setVisible(false);
			}
		}
		int size = 0;
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		if (NaviDataEngine.getStarts() != null
				&& !NaviDataEngine.getStarts().isEmpty()) {
			// Only the first start and the first end entry are drawn.
			NaviLatLng naviLatLng = NaviDataEngine.getStarts().get(0);
			builder.include(new LatLng(naviLatLng.getLatitude(), naviLatLng
					.getLongitude()));
			mStartMarker.setPosition(new LatLng(naviLatLng.getLatitude(),
					naviLatLng.getLongitude()));
			mStartMarker.setVisible(true);
			size++;
			Logger.d("起点");
		}
		if (NaviDataEngine.getEnds() != null
				&& !NaviDataEngine.getEnds().isEmpty()) {

			NaviLatLng naviLatLng = NaviDataEngine.getEnds().get(0);
			builder.include(new LatLng(naviLatLng.getLatitude(), naviLatLng
					.getLongitude()));
			mEndMarker.setPosition(new LatLng(naviLatLng.getLatitude(),
					naviLatLng.getLongitude()));
			mEndMarker.setVisible(true);
			size++;
			Logger.d("终点");
		}
		// 循环添加所有途径点
		List<NaviLatLng> passList = NaviDataEngine.getPasses();
		if (passList != null && !passList.isEmpty()) {
			// mark counts only non-null passes, so null entries leave no gap. For passes [null, A,
			// B], A gets marker 0 (icon b1) and B gets marker 1 (icon b2).
			int mark = 0;
			for (int i = 0; i < passList.size(); i++) {
				if (passList.get(i)!= null) {
					mMarkers.get(mark).setPosition(
							new LatLng(passList.get(i).getLatitude(), passList
									.get(i).getLongitude()));
					mMarkers.get(mark).setVisible(true);
					builder.include(new LatLng(passList.get(i).getLatitude(),
							passList.get(i).getLongitude()));
					Logger.d("search view pass point:" + mark);
					size++;
					mark++;
				}
			}
		}
		// Bounds need at least two points to frame. With start, end and one pass, size is 3 and
		// the camera animates with 40 px padding; with a single point it does not move. Before the
		// map has loaded, the camera is left alone.
		if (size > 1) {
			LatLngBounds bounds = builder.build();
			if (isMapLoaded) {
				mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds,
						40));
			}
		}
	}

	private void toSearchActivity() {
		Intent intent = new Intent(mContext, SearchActivity.class);
		intent.putExtra("searchType", mSearchType);
		startActivity(intent);
	}

	private void toRouteActivity() {
		startActivity(new Intent(mContext, RouteActivity.class));
	}

	private void saveLine(List<PoiItem> items) {
		DaoEngine.savePath(items);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clears the loading overlay once another screen, such as RouteActivity or SearchActivity,
		// covers this one.
		hideFullLoading();
	}

	private void showRetryDialog(final int errorCode) {
		hideFullLoading();
		showFailDialog(errorCode, "取消", "重试", new AbstractBaseActivity.OnDialogClicked() {

			@Override
			public void onConfirm() {
				// Retrying reruns the whole check-and-plan sequence, including the POI check.
				showFullLoading();
				carRoute();
			}

			@Override
			public void onCancel() {
			}
		});
	}

	private void carRoute() {
		final RouteEngine engine = RouteEngine
				.getInstance(mContext);
		new Thread() {
			public void run() {
				// The listener is registered before checkPois runs so that a result delivered
				// during the call is not missed. It removes itself on the first callback.
				NaviDataEngine.setOnCheckPoiListener(new NaviDataEngine.OnCheckPoiListener() {

					@Override
					public void onCheck(int code, final List<PoiItem> results) {
						NaviDataEngine.removeOnCheckPoiListener();
						// A non-zero code stops planning. Codes 1, 5 and 2 each get their own
						// message; any other code keeps the default text. All of them are shown
						// through FAIL_MESSAGE.
						if (code != 0) {
							String errString = "未知错误";
							switch (code) {
							case 1:
								errString = "获取我的位置信息失败";
								break;
							case 5:
								errString = "选择点与当前位置重合，请重新选择";
								break;
							case 2:
								errString = "路径信息错误";
								break;
							}
							Message message = Message.obtain();
							message.obj = errString;
							message.what = FAIL_MESSAGE;
							mHandler.sendMessage(message);
							return;
						}

						// The route listener is likewise set before multiRouteCal so the engine
						// can report to it, and it is removed on success or failure.
						engine.setOnRouteCalListener(new RouteEngine.OnRouteCalListener() {
							@Override
							public void onMultiRoutesSuccess(int[] strategy) {
								// 移除监听器
								engine.removeRouteCalListener();
								// Only newly entered routes are stored. A route restored in
								// onLineSelect is not saved a second time.
								if (!isHistoryLine) {
									// 保存规划路线
									saveLine(results);
								}
								mHandler.sendMessage(mHandler
										.obtainMessage(ROUTE_SUCCESS));
							}

							@Override
							public void onFail(int errorCode) {
								engine.removeRouteCalListener();
								mHandler.sendMessage(mHandler.obtainMessage(
										RETRY, errorCode));
							}
						});
						// 发起规划路线
						int result = engine.multiRouteCal();
						// Any result other than 1 means planning did not start, so no callback
						// will come. The listener is removed here and the retry dialog is shown
						// with that result as its code.
						if (result != 1) {
							engine.removeRouteCalListener();
							mHandler.sendMessage(mHandler.obtainMessage(RETRY,
									result));
						}
					}
				});
				NaviDataEngine.checkPois();
			};
		}.start();
	}
}
