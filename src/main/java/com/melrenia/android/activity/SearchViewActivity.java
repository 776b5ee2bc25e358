/*
 * Lets the user edit a route held in NaviDataEngine (a start, an end and pass points), shows those
 * points as map markers, and starts route planning. initMapData creates the markers once, and
 * initUI reloads the SearchView panel and marker positions from NaviDataEngine after each edit.
 * Taps either open SearchActivity with a search type or run carRoute on a worker thread. carRoute
 * checks the POIs, then asks RouteEngine for multiple routes. Each outcome is posted to mHandler,
 * which opens RouteActivity, shows a toast or offers a retry dialog. mRouteState makes the panel's
 * show and hide animations ignore taps while one is running.
 */
package com.melrenia.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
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
import com.melrenia.android.bean.po.PathPlanning;
import com.melrenia.android.bean.po.PoiItem;
import com.melrenia.android.engine.DaoEngine;
import com.melrenia.android.engine.NaviDataEngine;
import com.melrenia.android.engine.RouteEngine;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.ToastUtil;
import com.melrenia.android.view.SearchView;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线搜索界面的MapActivity
 */
public class SearchViewActivity extends BaseMapActivity implements SearchView.OnViewClickListener {

	/**
	 * SHOWING and HIDING mark a running 200 ms animation. showRoute acts only from HIDE and
	 * hideRoute only from SHOW, so taps during an animation do nothing.
	 */
	private enum ROUTE_STATE {
		SHOW, SHOWING, HIDE, HIDING
	};

	public static final String TAG = "SearchViewActivity";

	/**
	 * Message codes for mHandler. FAIL_MESSAGE carries a String in obj and RETRY carries an
	 * Integer error code in obj.
	 */
	private static final int ROUTE_SUCCESS = 1;
	private static final int FAIL_MESSAGE = 0;

	private static final int RETRY = 2;
	private static final int SELECT_LINE = 3;

	private SearchView svSearch;
	private TextView tvSearch, tvNavi;
	private ImageView ivShow;
	/** 搜索类型 */
	private int mSearchType = -1;
	/** 是否是历史记录中的路线 */
	private boolean isHistoryLine = false;
	/** 起点,终点,途经点Marker */
	private Marker mStartMarker, mEndMarker;
	/**
	 * The four pass-point markers are created in initMapData, one per drawable in
	 * mPassMarkersDrawable. initMarker fills them in order of the non-null pass points, so it
	 * relies on there being no more than four of those.
	 */
	private List<Marker> mMarkers = new ArrayList<Marker>();
	private int[] mPassMarkersDrawable = new int[] { R.drawable.b1, R.drawable.b2, R.drawable.b3, R.drawable.b4 };

	// 路线显示状态
	private ROUTE_STATE mRouteState = ROUTE_STATE.HIDE;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, so
	 * worker-thread results are handled on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Results that arrive after the activity has started finishing are dropped, so no
			// activity or dialog is launched from a dying screen.
			if (!isFinishing()) {
				switch (msg.what) {
				case ROUTE_SUCCESS:
					toRouteActivity();
					break;
				case FAIL_MESSAGE:
					hideFullLoading();
					ToastUtil.showShort(mContext, (String) msg.obj);
					break;
				case RETRY:
					// obtainMessage(RETRY, code) boxed the int, which is why obj is cast back to
					// Integer here.
					showRetryDialog((Integer) msg.obj);
					break;
				case SELECT_LINE:
					carRoute();
					break;
				}
			}
		};
	};

	@Override
	protected int getTitleId() {
		return R.layout.search_view_title;
	}

	@Override
	protected int getContentId() {
		return R.layout.search_view_content;
	}

	@Override
	protected int getBottomId() {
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
	protected int getStatusColor() {
		// Trip mode 1 and trip mode 2 each get their own colour, and any other value falls back to
		// gray.
		if (NaviDataEngine.getTripMode() == 1)
			return getResources().getColor(R.color.search_green);
		else if (NaviDataEngine.getTripMode() == 2)
			return getResources().getColor(R.color.ship_bg);
		else
			return getResources().getColor(R.color.gray_f7);
	}

	@Override
	protected void initMapData() {
		mContext = SearchViewActivity.this;
		tvSearch.setVisibility(View.INVISIBLE);
		// The start and end markers are draggable and are created without a position. initMarker
		// places them later, on each initUI.
		mAMap.getUiSettings().setZoomControlsEnabled(false);
		mStartMarker = mAMap.addMarker(new MarkerOptions()
				.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.start)))
				.draggable(true).title("start"));
		mEndMarker = mAMap.addMarker(new MarkerOptions()
				.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.end)))
				.draggable(true).title("end"));
		// The pass markers take titles "0" to "3" and the icon at the same index in
		// mPassMarkersDrawable.
		for (int i = 0; i < 4; i++) {
			mMarkers.add(mAMap.addMarker(new MarkerOptions()
					.icon(BitmapDescriptorFactory.fromBitmap(
							BitmapFactory.decodeResource(getResources(), mPassMarkersDrawable[i])))
					.title("" + i).draggable(true)));
		}
	}

	@Override
	protected void onTClick(View v) {
		switch (v.getId()) {
		case R.id.iv_route_show:
			showRoute();
			break;
		case R.id.tv_search:
			// Any other value is forwarded unchanged to SearchActivity as its search type. For
			// replanning, isHistoryLine is cleared so a successful route is saved again.
			mSearchType = NaviDataEngine.getSearchType();
			// 100 表示重新规划当前路线
			if (mSearchType != 100) {
				toSearchActivity();
			} else {
				showFullLoading();
				isHistoryLine = false;
				carRoute();
			}
			break;
		case R.id.tv_navi:
			startActivity(new Intent(mContext, CarNavigateActivity.class));
			break;
		}
	}

	@Override
	protected void initUI() {
		// initUI is rerun after every edit in onViewClick and onItemSwap, so the panel and markers
		// always reflect the current NaviDataEngine state.
		NaviDataEngine.clear();
		String start = NaviDataEngine.getStartAddr();
		String end = NaviDataEngine.getEndAddr();
		List<String> pass = NaviDataEngine.getPassAddrs();
		svSearch.initUI(start, end, pass);
		List<PathPlanning> mPathPlannings = DaoEngine.getTripModePaths();
		// Saved paths for the current trip mode are handed to the panel only when at least one
		// exists.
		if (mPathPlannings != null && !mPathPlannings.isEmpty()) {
			svSearch.setPaths(mPathPlannings);
		}
		initMarker();
	}

	@Override
	protected void initTheme() {

	}

	@Override
	protected boolean isOpenLoc() {
		return true;
	}

	/**
	 * 展示路线搜索界面
	 */
	private void showRoute() {
		if (mRouteState == ROUTE_STATE.HIDE) {
			mRouteState = ROUTE_STATE.SHOWING;
			svSearch.setVisibility(View.VISIBLE);
			// Scales from 0 to 1 around the view's top-right corner (pivot x 1.0, pivot y 0.0 of
			// itself), so the panel grows out of that corner.
			ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF,
					1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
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
					// The panel's own state changes only when the animation ends: the show button
					// goes away, the state becomes SHOW and the search button appears.
					ivShow.setVisibility(View.GONE);
					svSearch.clearAnimation();
					mRouteState = ROUTE_STATE.SHOW;
					tvSearch.setVisibility(View.VISIBLE);
				}
			});
			svSearch.startAnimation(scaleAnimation);
		}
	}

	/**
	 * 隐藏路线搜索界面
	 */
	private void hideRoute() {
		if (mRouteState == ROUTE_STATE.SHOW) {
			mRouteState = ROUTE_STATE.HIDING;
			// Mirrors showRoute: it shrinks toward the same top-right corner, then hides the panel
			// and restores the show button.
			ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF,
					1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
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
	}

	@Override
	public void onViewClick(int type, final int position) {
		switch (type) {
		case 1: // 起点
			mSearchType = -1;
			toSearchActivity();
			break;
		case 2: // 终点
			mSearchType = -2;
			toSearchActivity();
			break;
		case 3: // 途经点
			mSearchType = position;
			toSearchActivity();
			break;
		case 9: // 删除途经点
			String addr = NaviDataEngine.getPassAddr(position);
			// Pass entries that read "null" or "我的位置" are removed without asking; any other
			// address needs confirmation first.
			if (addr.equals("null") || addr.equals("我的位置")) {
				NaviDataEngine.removePass(position);
				initUI();
			} else {
				showInfo("删除该途径点?", "取消", "删除", new AbstractBaseActivity.OnDialogClicked() {

					@Override
					public void onConfirm() {
						NaviDataEngine.removePass(position);
						initUI();
					}

					@Override
					public void onCancel() {
					};
				});
			}
			break;
		case 8: // 添加途经点
			// Adds a pass entry holding null. initMarker skips null passes, so no marker appears
			// for it until it gets a location.
			NaviDataEngine.addPass(null);
			initUI();
			break;
		case 7: // 交换起终点
			NaviDataEngine.swap();
			initUI();
			break;
		case 10: // 关闭
			hideRoute();
			break;
		}
	}

	@Override
	public void onItemSwap(int oldPosition, int newPosition) {
		// Dropping a row back onto its own position changes nothing, so the redraw is skipped.
		if (oldPosition != newPosition) {
			NaviDataEngine.changePosition(oldPosition, newPosition);
			initUI();
		}
	}

	@Override
	public void onLineSelect(final String path) {
		// The saved path's POIs are loaded on a worker thread. isHistoryLine is set so the success
		// callback in carRoute won't save the path again. SELECT_LINE then starts carRoute from
		// the handler's thread.
		showFullLoading();
		new Thread() {
			@Override
			public void run() {
				List<PoiItem> results = DaoEngine.getRoutePois(path);
				NaviDataEngine.setData(results);
				isHistoryLine = true;
				mHandler.sendMessage(mHandler.obtainMessage(SELECT_LINE));
			};
		}.start();
	}

	/**
	 * 地图上设置起终点
	 */
	private void initMarker() {
		// Every marker is cleared first so points from the previous state don't linger. For
		// example, after a pass is deleted, its old marker stays hidden.
		mStartMarker.setPosition(null);
		mEndMarker.setPosition(null);
		for (Marker m : mMarkers) {
			m.setPosition(null);
			m.setVisible(false);
		}
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		int count = 0;
		// Only the first entry of the starts and ends lists is drawn.
		if (NaviDataEngine.getStarts() != null && !NaviDataEngine.getStarts().isEmpty()) {
			NaviLatLng key = (NaviLatLng) NaviDataEngine.getStarts().get(0);
			builder.include(new LatLng(key.getLatitude(), key.getLongitude()));
			mStartMarker.setPosition(new LatLng(key.getLatitude(), key.getLongitude()));
			count++;
		}
		if (NaviDataEngine.getEnds() != null && !NaviDataEngine.getEnds().isEmpty()) {
			NaviLatLng key = (NaviLatLng) NaviDataEngine.getEnds().get(0);
			builder.include(new LatLng(key.getLatitude(), key.getLongitude()));
			mEndMarker.setPosition(new LatLng(key.getLatitude(), key.getLongitude()));
			count++;
		}
		List<NaviLatLng> pass = NaviDataEngine.getPasses();
		if (pass != null && !pass.isEmpty()) {
			// j counts the markers actually used, apart from i, so null passes leave no gaps. For
			// example, passes [A, null, B] put marker 0 at A and marker 1 at B.
			int j = 0;
			for (int i = 0; i < pass.size(); i++) {
				if (pass.get(i) != null) {
					mMarkers.get(j).setPosition(new LatLng(pass.get(i).getLatitude(), pass.get(i).getLongitude()));
					mMarkers.get(j).setVisible(true);
					builder.include(new LatLng(pass.get(i).getLatitude(), pass.get(i).getLongitude()));
					Logger.d("search view pass point:" + j);
					j++;
					count++;
				}
			}
		}
		// 设置所有Marker显示在可视范围内
		if (count >= 1) {
			LatLngBounds bounds = builder.build();
			if (isMapLoaded)
				mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 40));
		}
	}

	/** 跳转到搜索界面 */
	private void toSearchActivity() {
		Intent intent = new Intent(mContext, SearchActivity.class);
		intent.putExtra("searchType", mSearchType);
		startActivity(intent);
	}

	/** 跳转到路径规划界面 */
	private void toRouteActivity() {
		startActivity(new Intent(mContext, RouteActivity.class));
	}

	/** 将路径信息存入本地数据库 */
	private void saveLine(List<PoiItem> results) {
		DaoEngine.savePath(results);
	}

	@Override
	protected void onStop() {
		// Hides the loading overlay so it isn't still showing when the user returns from another
		// screen.
		super.onStop();
		hideFullLoading();
	}

	/**
	 * 显示路径规划失败提示
	 * 
	 * @param code 错误码
	 */
	private void showRetryDialog(int code) {
		hideFullLoading();
		// Confirming shows the loading overlay again and reruns carRoute with the same
		// isHistoryLine, while cancelling just leaves the dialog closed.
		showFailDialog(code, "取消", "重试", new AbstractBaseActivity.OnDialogClicked() {
			@Override
			public void onConfirm() {
				showFullLoading();
				carRoute();
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/** 开始路径规划 */
	private void carRoute() {
		// Both engines report through listeners, so each listener is registered before the call
		// that fires it (checkPois, then multiRouteCal). Each listener removes itself when it
		// fires, so a new run starts without the old callbacks.
		final RouteEngine engine = RouteEngine.getInstance(mContext);
		new Thread() {
			@Override
			public void run() {
				NaviDataEngine.setOnCheckPoiListener(new NaviDataEngine.OnCheckPoiListener() {

					@Override
					public void onCheck(int checkCode, final List<PoiItem> results) {
						NaviDataEngine.removeOnCheckPoiListener();
						if (checkCode == 0) {
							engine.setOnRouteCalListener(new RouteEngine.OnRouteCalListener() {
								@Override
								public void onMultiRoutesSuccess(int[] routeIds) {
									engine.removeRouteCalListener();
									if (!isHistoryLine) {
										// Freshly planned routes are saved to the database, while
										// routes picked from the history list are not saved again.
										saveLine(results);
									}
									mHandler.sendMessage(mHandler.obtainMessage(ROUTE_SUCCESS));
								}

								@Override
								public void onFail(int code) {
									engine.removeRouteCalListener();
									mHandler.sendMessage(mHandler.obtainMessage(RETRY, code));
								}
							});
							// Any return other than 1 is treated as a failed start: the route
							// listener is removed at once and the value is offered as the retry
							// code.
							int result = engine.multiRouteCal();
							if (result != 1) {
								engine.removeRouteCalListener();
								mHandler.sendMessage(mHandler.obtainMessage(RETRY, result));
							}
						} else {
							String msg;
							// Check code 1 and check code 2 each get their own message, and every
							// other non-zero code shows the generic error.
							switch (checkCode) {
							case 1:
								msg = "获取我的位置信息失败";
								break;
							case 2:
								msg = "路径信息错误";
								break;
							default:
								msg = "未知错误";
								break;
							}
							Message msg2 = Message.obtain();
							msg2.obj = msg;
							msg2.what = FAIL_MESSAGE;
							mHandler.sendMessage(msg2);
						}
					}
				});
				NaviDataEngine.checkPois();
			};
		}.start();
	}
}
