/*
 * Collects a ship route query (start, destination, pass points, speed, start time, tonnage, wind
 * resistance and a route preference) from a ShipSearchView, stores it in NaviDataEngine and asks
 * SeaService for a course line. The search button first checks the points through a one-shot
 * NaviDataEngine listener, then calls requestShipRoute, whose callback posts to mHandler. mHandler
 * then either hides the loading view and opens RouteActivity, or resets the state and shows a
 * toast. mSearchState keeps a second check from starting while one is running. Saved paths from
 * DaoEngine fill the list, and tapping one requests a route from its points without saving them
 * again.
 */
package com.melrenia.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melrenia.android.activity.base.AbstractBaseActivity;
import com.melrenia.android.activity.base.BaseActivity;
import com.melrenia.android.adapter.PathLineAdapter;
import com.melrenia.android.bean.po.PathPlanning;
import com.melrenia.android.bean.po.PoiItem;
import com.melrenia.android.bean.vo.CourseLine;
import com.melrenia.android.engine.DaoEngine;
import com.melrenia.android.engine.NaviDataEngine;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.serve.SeaService;
import com.melrenia.android.server.callback.ShipPathCallback;
import com.melrenia.android.util.StringUtils;
import com.melrenia.android.util.ToastUtil;
import com.melrenia.android.view.ShipSearchView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ShipSearchViewActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, ShipSearchView.OnViewClickListener {

	public static final String TAG = "ShipSearchViewActivity";

	/**
	 * Search states: the search button starts a check only in NOT_READY, SEARCHING lasts from that
	 * tap until a result or failure, and RESULT is set when RouteActivity opens.
	 */
	private static final int STATE_SEARCH_NOT_READY = 1;
	private static final int STATE_SEARCHING = 2;
	private static final int STATE_SEARCH_RESULT = 3;
	/**
	 * -1 means start point, -2 destination and 0 or more a pass point index; the value is sent to
	 * SearchActivity as "searchType", and a search tap overwrites it with
	 * NaviDataEngine.getSearchType().
	 */
	private int mSearchType = -1;
	private int mSearchState = STATE_SEARCH_NOT_READY;
	private PathLineAdapter mPathAdapter;
	/**
	 * Saved trip paths from DaoEngine; onItemClick indexes this list by row position.
	 */
	private List<PathPlanning> mPaths;

	private ListView lvList;
	private LinearLayout llPrefer;
	private TextView tvSearch;// 搜索按钮
	private TextView tvDis;// 查看线路（最短距离）
	private TextView tvSchedule;// 查看线路（最短时间）
	private TextView tvTest;// 查看线路（尝试性）
	private TextView tvNavi;
	private ShipSearchView svSearch;

	@Override
	protected int getStatusColor() {
		return getResources().getColor(R.color.ship_bg);
	}

	@Override
	protected int getTitleId() {
		return R.layout.ship_search_view_title;
	}

	@Override
	protected int getContentId() {
		return R.layout.ship_search_view_content;
	}

	@Override
	protected int getBottomId() {
		return -1;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		tvSearch = (TextView) findView(R.id.tv_search);
		svSearch = (ShipSearchView) findView(R.id.sv_ship_search);
		llPrefer = (LinearLayout) findView(R.id.ll_ship_search_sp);
		tvDis = (TextView) findView(R.id.tv_ship_sp_dis);
		tvSchedule = (TextView) findView(R.id.tv_ship_sp_schedule);
		tvTest = (TextView) findView(R.id.tv_ship_sp_test);
		lvList = (ListView) findView(R.id.lv_ship_search);
		tvNavi = (TextView) findView(R.id.tv_navi);
	}

	@Override
	protected void initEvent() {
		svSearch.setOnViewClickListener(this);
		tvSearch.setOnClickListener(this);
		tvDis.setOnClickListener(this);
		tvSchedule.setOnClickListener(this);
		tvTest.setOnClickListener(this);
		lvList.setOnItemClickListener(this);
		tvNavi.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// mContext is used for every intent and toast below.
		mContext = this;
	}

	@Override
	protected void onTClick(View v) {
		switch (v.getId()) {
		case R.id.tv_navi:
			// Tonnage and wind resistance are copied into the engine before the navigation screen
			// starts, so it reads the values currently on the form.
			NaviDataEngine.setShipTonnage(svSearch.getTonnage());
			NaviDataEngine.setShipAntiWind(svSearch.getAntiWind());
			startActivity(new Intent(mContext, ShipNavigateActivity.class));
			break;
		case R.id.tv_search:
			mSearchType = NaviDataEngine.getSearchType();
			// Any search type other than 100 opens SearchActivity with that type instead of
			// requesting a route.
			if (mSearchType != 100) {
				toSearchActivity();
			} else if (mSearchState == STATE_SEARCH_NOT_READY) {
				mSearchState = STATE_SEARCHING;
				showFullLoading();
				// The listener is registered before checkPois so the result can reach it, and
				// onCheck removes it first so it fires only once per search.
				NaviDataEngine
						.setOnCheckPoiListener(new NaviDataEngine.OnCheckPoiListener() {
							@Override
							public void onCheck(int result,
									List<PoiItem> pois) {
								NaviDataEngine.removeOnCheckPoiListener();
								// Result 0 goes on to the route request, and 1, 2 or any other
								// code resets the state and shows its own toast.
								if (result == 0) {
									setTimeAndDate();
									// The checked points are passed along so a successful route
									// saves them as a trip path.
									requestShipRoute(pois);
								} else {
									mSearchState = STATE_SEARCH_NOT_READY;
									hideFullLoading();
									switch (result) {
									case 1:
										ToastUtil.showShort(mContext,
												"获取我的位置信息失败");
										break;
									case 2:
										ToastUtil.showShort(mContext,
												"路径信息错误");
										break;
									default:
										ToastUtil.showShort(mContext,
												"未知错误");
										break;
									}
								}
							}
						});
				NaviDataEngine.checkPois();
			}
			break;
		case R.id.tv_ship_sp_dis:
			// View indexes run 0 to 2 while engine preferences run 1 to 3; for example, tapping
			// the schedule option sets the view to 1 and the engine to 2.
			svSearch.setPrefer(0);
			NaviDataEngine.setShipPrefer(1);
			hidePrefer();
			break;
		case R.id.tv_ship_sp_schedule:
			svSearch.setPrefer(1);
			NaviDataEngine.setShipPrefer(2);
			hidePrefer();
			break;
		case R.id.tv_ship_sp_test:
			svSearch.setPrefer(2);
			NaviDataEngine.setShipPrefer(3);
			hidePrefer();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initUI() {
		mSearchState = STATE_SEARCH_NOT_READY;
		// Rebuilds the form and saved path list from NaviDataEngine; swap, add, remove and reorder
		// below each call it afterwards.
		NaviDataEngine.clear();

		String start = NaviDataEngine.getStartAddr();
		String end = NaviDataEngine.getEndAddr();
		List<String> pass = NaviDataEngine.getPassAddrs();
		svSearch.initUI(start, end, pass);
		mPaths = DaoEngine.getTripModePaths();
		if (mPaths != null && !mPaths.isEmpty()) {
			// The adapter is created once and later refreshed with setItems; a null or empty path
			// list leaves the list unchanged.
			if (mPathAdapter == null) {
				mPathAdapter = new PathLineAdapter(mContext, mPaths);
				lvList.setAdapter(mPathAdapter);
			} else {
				mPathAdapter.setItems(mPaths);
				mPathAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void initTheme() {

	}

	/** 搜索视图点击事件 **/
	@Override
	public void onViewClick(int type, int position) {
		// Type codes from ShipSearchView: 1 start, 2 destination, 3 pass point at position, 7
		// swap, 8 add a blank pass point, 9 remove the pass point at position, 10 toggle the
		// preference panel.
		switch (type) {
		case 1:
			mSearchType = -1;
			toSearchActivity();
			break;
		case 2:
			// 搜索目的地
			mSearchType = -2;
			toSearchActivity();
			break;
		case 3:
			// 搜索途径点
			mSearchType = position;
			toSearchActivity();
			break;
		case 7:
			NaviDataEngine.swap();
			initUI();
			break;
		case 8:
			// 添加途径点
			NaviDataEngine.addPass(null);
			initUI();
			break;
		case 9:
			final String passName = NaviDataEngine.getPassAddr(position);
			// A pass point named "null" or my-location is removed at once, while any other name
			// asks for confirmation first.
			if (passName.equals("null") || passName.equals("我的位置")) {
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
					}
				});
			}
			break;
		case 10:
			if (llPrefer.getVisibility() == View.VISIBLE) {
				hidePrefer();
			} else {
				showPrefer();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Loads the stored path's points into the engine and passes null, so the route request
		// does not save this path again.
		showFullLoading();
		setTimeAndDate();
		NaviDataEngine.setData(DaoEngine.getRoutePois(mPaths.get(position)
				.getPois()));
		requestShipRoute(null);
	}

	/** 更换途径点的位置 **/
	@Override
	public void onItemSwap(int from, int to) {
		// Same index means no move, so the rebuild is skipped.
		if (from != to) {
			NaviDataEngine.changePosition(from, to);
			initUI();
		}
	}

	private void hidePrefer() {
		if (llPrefer.getVisibility() != View.GONE) {
			// Slides the panel up by its own height over 300 ms; GONE is set only when the
			// animation ends so the panel stays drawn while moving, and an already GONE panel is
			// left alone.
			TranslateAnimation anim = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, -1.0f);
			anim.setDuration(300);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					llPrefer.setVisibility(View.GONE);
					llPrefer.clearAnimation();
				}
			});
			llPrefer.startAnimation(anim);
		}
	}

	private void showPrefer() {
		if (llPrefer.getVisibility() != View.VISIBLE) {
			// Made visible before animating so it can slide down from -1 to 0 of its height.
			llPrefer.setVisibility(View.VISIBLE);
			TranslateAnimation anim = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, -1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			anim.setDuration(300);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					llPrefer.clearAnimation();
				}
			});
			llPrefer.startAnimation(anim);
		}
	}

	/** 跳转到搜索页面 **/
	private void toSearchActivity() {
		Intent intent = new Intent(mContext, SearchActivity.class);
		intent.putExtra("searchType", mSearchType);
		startActivity(intent);
	}

	private void setTimeAndDate() {
		// Speed and start time go into the engine before the route request, which sets them again
		// from the same view.
		int spValue = svSearch.getSpeed();
		Date date = svSearch.getTime();
		NaviDataEngine.setShipSpeed(spValue);
		NaviDataEngine.setShipStartTime(date);
	}

	private void toRouteActivity() {
		mSearchState = STATE_SEARCH_RESULT;
		Intent intent = new Intent(mContext, RouteActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
		hideFullLoading();
	}

	@SuppressLint("SimpleDateFormat")
	private void requestShipRoute(final List<PoiItem> list) {
		int spValue = svSearch.getSpeed();
		NaviDataEngine.setShipSpeed(spValue);

		// Twelve digits down to the minute, plus "00" as seconds, gives the 14-character time
		// string sent to getPath.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
		String date = sdf.format(svSearch.getTime()) + "00";
		NaviDataEngine.setShipStartTime(svSearch.getTime());
		NaviDataEngine.setShipTonnage(svSearch.getTonnage());
		NaviDataEngine.setShipAntiWind(svSearch.getAntiWind());
		// Both callbacks only post to mHandler, which was created with the activity and so handles
		// UI work on that thread.
		SeaService.getInstance().getPath(spValue, date,
				new ShipPathCallback() {

					@Override
					public void onSuccess(int code, String msg, String track,
							CourseLine line) {
						// A success with no course line is reported as a failure.
						if (line == null) {
							mHandler.sendMessage(mHandler.obtainMessage(
									MESSAGE_LINE_FAILED, "无航线信息"));
						} else {
							// Only new searches pass a list, so only they are saved as a trip
							// path.
							if (list != null && !list.isEmpty()) {
								DaoEngine.savePath(list);
							}
							NaviDataEngine.saveShipLine(line);
							mHandler.sendMessage(mHandler.obtainMessage(
									MESSAGE_LINE_SUCCESS, line));
						}
					}

					@Override
					public void onFailed(int code, String msg, String content) {
						// An empty server message is replaced with a default failure text.
						if (StringUtils.isNullOrEmpty(msg)) {
							msg = "请求航线信息失败";
						}
						mHandler.sendMessage(mHandler.obtainMessage(
								MESSAGE_LINE_FAILED, msg));
					}
				});
	}

	/**
	 * Message codes between the route callback and mHandler.
	 */
	private static final int MESSAGE_LINE_SUCCESS = 10301;
	private static final int MESSAGE_LINE_FAILED = 10302;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the activity starts finishing are dropped, so no toast or
			// new screen opens.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case MESSAGE_LINE_SUCCESS:
				// Any exception while storing the line or opening RouteActivity shows a
				// server-error toast.
				try {
					hideFullLoading();
					NaviDataEngine.saveShipLine((CourseLine) msg.obj);
					toRouteActivity();
				} catch (Exception e) {
					ToastUtil.showShort(mContext, "服务器错误");
				}
				break;
			case MESSAGE_LINE_FAILED:
				hideFullLoading();
				// The state goes back to NOT_READY so the user can search again.
				mSearchState = STATE_SEARCH_NOT_READY;
				ToastUtil.showShort(mContext, (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};
}
