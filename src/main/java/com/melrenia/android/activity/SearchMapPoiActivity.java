/*
 * Lets the user choose a place by dragging the map under a fixed center pin, then lists nearby
 * places and stores the chosen one as a trip start, end or pass point. When the camera stops, its
 * target becomes mCurrentPoint. In trip mode 1 that point is reverse-geocoded and a POI search
 * follows; in other modes an ocean check runs first, then either a coordinate-only entry or a port
 * search fills the list. Results of the sea calls are posted through mHandler, which drops them
 * once the activity is finishing. Picking an item writes it to NaviDataEngine and returns to the
 * car or ship main screen.
 */
package com.melrenia.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.TileOverlayOptions;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.melrenia.android.activity.base.BaseMapActivity;
import com.melrenia.android.bean.po.PoiItem;
import com.melrenia.android.bean.vo.Port;
import com.melrenia.android.engine.DaoEngine;
import com.melrenia.android.engine.NaviDataEngine;
import com.melrenia.android.engine.PoiEngine;
import com.melrenia.android.engine.SeaEngine;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.serve.SeaService;
import com.melrenia.android.serve.callback.IsOceanCallback;
import com.melrenia.android.server.callback.PortCallback;
import com.melrenia.android.slicemap.maplayer.SeaMapLayer;
import com.melrenia.android.util.ConstLatLng;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.RouteObjHelper;
import com.melrenia.android.util.StringUtils;
import com.melrenia.android.util.ToastUtil;
import com.melrenia.android.view.SearchMapList;

import java.util.ArrayList;
import java.util.List;

public class SearchMapPoiActivity extends BaseMapActivity implements
		AMap.OnCameraChangeListener, AMap.OnMapLoadedListener, AMap.OnMapTouchListener {
	public static final String TAG = "SearchMapPoi";

	/**
	 * Message codes handled only by mHandler; they just need to differ from each other.
	 */
	private static final int MESSAGE_SEARCH_SUCCESS = 10101;
	private static final int MESSAGE_SEARCH_FAILED = 10102;
	private static final int MESSAGE_OCEAN_SUCCESS = 10103;
	private static final int MESSAGE_OCEAN_LAND = 10104;
	private static final int MESSAGE_OCEAN_FAILED = 10105;

	/**
	 * Pixel threshold: a touch whose x or y moves at least this far between down and up counts as
	 * a drag, not a tap.
	 */
	private static final int MIN_MOVE_DIS = 10;

	private LinearLayout llTitle;
	private ImageView ivCenter;
	private SearchMapList slList;
	private ImageView ivCompass;

	/**
	 * Map center from the last camera move that started a search; read by startSearch and by the
	 * ocean-success branch of mHandler.
	 */
	private LatLonPoint mCurrentPoint;
	/**
	 * Touch-down position, compared with the up position in onTouch.
	 */
	private int xOrigin, yOrigin;
	/**
	 * Measured pin size, refreshed before each draw; onMapLoaded uses locHeight to shift the pin.
	 */
	private int locWidth, locHeight;
	/**
	 * True after a list tap moves the camera, so the resulting camera-finish does not start a new
	 * search and replace the list being browsed; a map drag clears it.
	 */
	private boolean isListMove = false;
	private Marker mStartMarker;
	private Marker mEndMarker;
	/**
	 * -1 edits the start, -2 the end, -100 (also the default when the extra is missing) edits
	 * nothing, and any other value is the index of the pass point being edited.
	 */
	private int mPoiType = -100;
	/**
	 * Holds one entry for each non-null pass point, with null in the slot of the pass being
	 * edited.
	 */
	private List<Marker> mPassMarkers = new ArrayList<Marker>();

	private List<PoiItem> mListData;
	private PoiItem mListTitle;

	private SearchMapList.OnViewClickListener mViewClickListener;

	@Override
	protected int getStatusColor() {
		// Trip mode 2 gives the ship color, mode 1 the search green, and any other mode keeps
		// gray.
		int color = getResources().getColor(R.color.gray_f7);
		if (NaviDataEngine.getTripMode() == 2) {
			color = getResources().getColor(R.color.ship_bg);
		} else if (NaviDataEngine.getTripMode() == 1) {
			color = getResources().getColor(R.color.search_green);
		}
		return color;
	}

	@Override
	protected boolean isOpenLoc() {
		return true;
	}

	@Override
	protected int getTitleId() {
		return R.layout.search_map_title;
	}

	@Override
	protected int getContentId() {
		return R.layout.search_map_content;
	}

	@Override
	protected int getBottomId() {
		return -1;
	}

	@Override
	protected void initMapView() {
		llTitle = (LinearLayout) findView(R.id.ll_top_title);
		ivCenter = (ImageView) findView(R.id.iv_center);
		slList = (SearchMapList) findView(R.id.sm_list);
		ivCompass = (ImageView) findView(R.id.iv_compass);
	}

	@Override
	protected void initMapEvent() {
		// Runs before every draw so the stored size stays current; returning true lets the draw
		// proceed.
		ivCenter.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						locHeight = ivCenter.getMeasuredHeight();
						locWidth = ivCenter.getMeasuredWidth();
						return true;
					}
				});
		slList.setOnViewClickListener(getViewClickListener());
	}

	@Override
	protected void initMapData() {
		mContext = this;
		// With no "searchType" extra the value is -100, so no pin image is set and onEndClick
		// stores nothing, but it still returns to the main screen.
		mPoiType = getIntent().getIntExtra("searchType", -100);
		slList.setPoiType(mPoiType);
		initCenter();
		// Both markers are created without a position; initMarker then places or hides them.
		mStartMarker = mAMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.start))));
		mEndMarker = mAMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.end))));
		initMarker();

		mAMap.setOnMapLoadedListener(this);
		mAMap.setOnMapTouchListener(this);
		mAMap.setOnCameraChangeListener(this);

		slList.hide();

		if (NaviDataEngine.getTripMode() == 2) {
			TileOverlayOptions tileOverlayOptions = new TileOverlayOptions()
					.tileProvider(new SeaMapLayer());
			// The z-index sits near the lowest float int value, so the sea tile layer is drawn
			// beneath the other overlays.
			mAMap.addTileOverlay(tileOverlayOptions).setZIndex(-2.1474836E9F);
		}
	}

	@Override
	protected void onTClick(View view) {

	}

	@Override
	protected void initUI() {
	}

	@Override
	protected void initTheme() {
		if (NaviDataEngine.getTripMode() == 2) {
			llTitle.setBackgroundColor(0xff96ceff);
		}
	}

	@Override
	protected boolean isMoveToHZ() {
		// Ship mode skips the base class camera move; onMapLoaded animates to ConstLatLng.SEA_HZ
		// at zoom 8 instead.
		return NaviDataEngine.getTripMode() == 2 ? false
				: super.isMoveToHZ();
	}

	/**
	 * Built on first use and reused afterwards.
	 */
	private SearchMapList.OnViewClickListener getViewClickListener() {
		if (mViewClickListener == null) {
			mViewClickListener = new SearchMapList.OnViewClickListener() {

				@Override
				public void onRestoreClick(PoiItem po) {
					DaoEngine.saveRestorePoi(po);
					ToastUtil.showShort(mContext, "添加到收藏夹");
				}

				@Override
				public void onItemClick(PoiItem po) {
					// Set before moving the camera, so the camera-finish this move triggers skips
					// the search.
					isListMove = true;
					CameraUpdate update = CameraUpdateFactory
							.changeLatLng(new LatLng(po.getLat(), po.getLng()));
					mAMap.moveCamera(update);
				}

				@Override
				public void onRetry() {
					startSearch();
				}

				@Override
				public void onEndClick(PoiItem po) {
					// A point already in the trip is rejected with a toast, and the screen stays
					// open.
					if (NaviDataEngine.isContains(po)) {
						ToastUtil.showShort(mContext, "已选择该点，请重新选择");

					} else {
						// Mode 1 marks the point type 7, other modes type 8, the same type
						// showPort gives port headers.
						if (NaviDataEngine.getTripMode() == 1) {
							po.setType(7);
						} else {
							po.setType(8);
						}
						// Routes by mPoiType: the default branch passes the pass index to setPass,
						// and -100 stores nothing.
						switch (mPoiType) {
						case -1:
							NaviDataEngine.setStart(po);
							break;
						case -2:
							NaviDataEngine.setEnds(po);
							break;
						case -100:
							break;
						default:
							NaviDataEngine.setPass(po, mPoiType);
							break;
						}
						backToSearchViewActivity();
					}
				}
			};
		}
		return mViewClickListener;
	}

	@Override
	public void onCameraChange(CameraPosition position) {
	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		// Camera moves caused by a list tap keep the current list and compass.
		if (!isListMove) {
			// The compass turns against the map bearing, so a bearing of 30 gives a rotation of
			// -30.
			ivCompass.setRotation(-position.bearing);// 旋转指南针方向
			LatLng target = position.target;
			mCurrentPoint = new LatLonPoint(target.latitude, target.longitude);
			startSearch();
		}
	}

	@Override
	public void onTouch(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xOrigin = (int) event.getX();
			yOrigin = (int) event.getY();
			break;
		case MotionEvent.ACTION_UP:
			// Example: down at (100,200), up at (105,212) gives xDis 5 and yDis 12; 12 ≥ 10, so
			// this is a drag. A tap that moves under 10 px on both axes leaves isListMove
			// unchanged.
			int xDis = (int) (Math.abs(event.getX() - xOrigin));
			int yDis = (int) Math.abs(event.getY() - yOrigin);
			if (xDis >= MIN_MOVE_DIS || yDis >= MIN_MOVE_DIS) {
				// Clearing the flag here lets the camera-finish that follows a drag search again.
				isListMove = false;
				startLocAnimation();
			}
			break;
		}
	}

	@Override
	public void onMapLoaded() {
		// Moves the pin up by half its height without resizing it, e.g. top 500 and bottom 560
		// with height 60 become 470 and 530. If no pre-draw has measured the pin yet, locHeight is
		// 0 and nothing moves.
		int locL = ivCenter.getTop() - locHeight / 2;
		int locR = ivCenter.getBottom() - locHeight / 2;
		ivCenter.setTop(locL);
		ivCenter.setBottom(locR);
		ivCenter.setVisibility(View.VISIBLE);

		if (NaviDataEngine.getTripMode() == 2) {
			CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
					ConstLatLng.SEA_HZ, 8.0f);
			mAMap.animateCamera(update);
		}
	}

	private void initCenter() {
		// Pin image follows the edited role; -100 keeps the image from the layout.
		switch (mPoiType) {
		case -1:
			ivCenter.setImageResource(R.drawable.start);
			break;
		case -2:
			ivCenter.setImageResource(R.drawable.end);
			break;
		case -100:
			break;
		default:
			ivCenter.setImageResource(R.drawable.pass);
			break;
		}
	}

	private void initMarker() {
		// The marker of the point being edited is hidden, because the pin now stands for it;
		// otherwise the first stored start is shown, or the marker is hidden if none is stored.
		if (mPoiType == -1) {
			mStartMarker.setPosition(null);
		} else {
			List<NaviLatLng> naviLatLngs = NaviDataEngine.getStarts();
			if (naviLatLngs != null && !naviLatLngs.isEmpty()) {
				NaviLatLng naviLatLng = naviLatLngs.get(0);
				mStartMarker.setPosition(new LatLng(naviLatLng.getLatitude(),
						naviLatLng.getLongitude()));
			} else {
				mStartMarker.setPosition(null);
			}
		}
		// Same rule as the start marker, applied to the first stored end.
		if (mPoiType == -2) {
			mEndMarker.setPosition(null);
		} else {
			List<NaviLatLng> naviLatLngs = NaviDataEngine.getEnds();
			if (naviLatLngs != null && !naviLatLngs.isEmpty()) {
				NaviLatLng naviLatLng = naviLatLngs.get(0);
				mEndMarker.setPosition(new LatLng(naviLatLng.getLatitude(),
						naviLatLng.getLongitude()));
			} else {
				mEndMarker.setPosition(null);
			}
		}

		mPassMarkers.clear();
		List<NaviLatLng> naviLatLngs = NaviDataEngine.getPasses();
		if (naviLatLngs != null && !naviLatLngs.isEmpty()) {
			for (int index = 0; index < naviLatLngs.size(); index++) {
				NaviLatLng naviLatLng = naviLatLngs.get(index);
				if (naviLatLng != null) {
					// The pass being edited gets a null slot instead of a marker at its old spot.
					// Null pass points add no entry.
					if (index != mPoiType) {
						mPassMarkers
								.add(mAMap
										.addMarker(new MarkerOptions()
												.icon(BitmapDescriptorFactory
														.fromBitmap(BitmapFactory
																.decodeResource(
																		getResources(),
																		R.drawable.pass)))
												.position(
														new LatLng(naviLatLng
																.getLatitude(),
																naviLatLng
																		.getLongitude()))));
					} else {
						mPassMarkers.add(null);
					}
				}
			}
		}
	}

	private void backToSearchViewActivity() {
		Intent intent;
		if (NaviDataEngine.getTripMode() == 2) {
			intent = new Intent(mContext, ShipMainActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses an existing main screen and closes the activities
			// above it, this one included.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		} else {
			intent = new Intent(mContext, CarMainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}

	private void startLocAnimation() {
		// Moves the pin up by half its own height over 400 ms, slowing down, and holds the end
		// position.
		TranslateAnimation up = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -0.5f);
		up.setDuration(400);
		up.setFillAfter(true);
		up.setInterpolator(new DecelerateInterpolator());

		// Moves the pin from half its height above back to its place over 400 ms, speeding up.
		TranslateAnimation down = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -0.5f, Animation.RELATIVE_TO_SELF,
				0);
		down.setDuration(400);
		down.setFillAfter(true);
		down.setInterpolator(new AccelerateInterpolator());

		AnimationSet set = new AnimationSet(false);
		set.addAnimation(up);
		set.addAnimation(down);
		ivCenter.startAnimation(set);
	}

	private void startSearch() {
		// Mode 1 searches land places directly; every other mode checks for ocean first.
		if (NaviDataEngine.getTripMode() == 1) {
			startSearch(mCurrentPoint);
		} else {
			isOcrean(mCurrentPoint);
		}
	}

	private void startSearch(final LatLonPoint point) {
		slList.loading();
		// Reverse-geocodes the point (200 is passed to PoiEngine) to build the list header before
		// the place search.
		PoiEngine.getInstance(mContext).getResearch(point,
				200, new PoiEngine.OnRegeoResult() {
					@Override
					public void onResult(RegeocodeResult result) {
						// The header item stands for the point itself: its title is city plus
						// building, and its detail is the formatted address.
						mListTitle = new PoiItem();
						mListTitle.setProvinceName(result.getRegeocodeAddress()
								.getProvince());
						mListTitle.setCityName("");
						mListTitle.setDetail(result.getRegeocodeAddress()
								.getFormatAddress());
						mListTitle.setLat(point.getLatitude());
						mListTitle.setLng(point.getLongitude());
						mListTitle.setTitle(result.getRegeocodeAddress()
								.getCity()
								+ result.getRegeocodeAddress().getBuilding());
						String province = result.getRegeocodeAddress()
								.getProvince();// 省
						String city = result.getRegeocodeAddress().getCity();// 市
						String district = result.getRegeocodeAddress()
								.getDistrict();// 区/县
						String township = result.getRegeocodeAddress()
								.getTownship();
						// If province, city, district and township are all blank, only the header
						// is shown, with list state 4. States passed to setData: 0 is header plus
						// list, 2 is header only, 3 is failure with no header, 4 is a blank
						// address and 5 is land in sea mode.
						boolean isOcreanByCity = true;
						if (province.trim().equals("") && city.trim().equals("")
								&& district.trim().equals("")
								&& township.trim().equals("")) {
							isOcreanByCity = false;
						}

						if (!isOcreanByCity) {
							slList.setData(4, mListTitle,
									null);
						} else {
							// Searches the four listed categories in the geocoded city around the
							// point (500, 10 and 0 are passed through to PoiEngine).
							PoiEngine.getInstance(mContext).getBoundSearch(
									point,
									"",
									"公司企业|商务住宅|风景名胜|公共设施",
									city, 500, 10, 0, new PoiEngine.OnPoiResult() {

										@Override
										public void onResult(PoiResult result) {
											// A null or empty result shows the header alone;
											// otherwise the converted POIs are kept in mListData
											// and listed under it.
											if (result.getPois() == null
													|| result.getPois()
															.isEmpty()) {
												slList.setData(
														2,
														mListTitle, null);
											} else {
												mListData = RouteObjHelper
														.toLocalPoiItem(result
																.getPois());
												slList.setData(0,
														mListTitle, mListData);
											}
										}

										@Override
										public void onFail(int code) {
											// Code 1 is shown like an empty result, with the
											// header; any other code shows the failure state
											// without it.
											if (code == 1) {
												slList.setData(
														2,
														mListTitle, null);
											} else {
												slList.setData(3,
														null, null);
											}
										}
									});
						}
					}

					@Override
					public void onFail(int code) {
						// A geocode failure shows the failure state with no header.
						slList.setData(3, null, null);
					}
				});
	}

	private void isOcrean(final LatLonPoint point) {
		slList.loading();
		SeaService.getInstance().isOcean(point.getLatitude(),
				point.getLongitude(), new IsOceanCallback() {

					@Override
					public void onSuccess(int code, String msg, String output,
							Boolean isOcean) {
						if (isOcean) {
							mHandler.sendMessage(mHandler
									.obtainMessage(MESSAGE_OCEAN_SUCCESS));
						} else {
							mHandler.sendMessage(mHandler
									.obtainMessage(MESSAGE_OCEAN_LAND));
						}
					}

					@Override
					public void onFailed(int code, String msg, String output) {
						// Falls back to a default toast text when the service gives no message.
						if (StringUtils.isNullOrEmpty(msg)) {
							msg = "搜索港口失败";
						}
						mHandler.sendMessage(mHandler.obtainMessage(
								MESSAGE_OCEAN_FAILED, msg));
					}
				});
	}

	private void startShipSearch(final LatLonPoint point) {
		slList.loading();
		SeaEngine.getInstance().getPort(point.getLatitude(),
				point.getLongitude(), new PortCallback() {

					@Override
					public void onSucceed(List<Port> data) {
						// Null data is sent as a failure with a "no match" text; an empty list
						// goes down the success path, where mHandler handles it.
						if (data == null) {
							mHandler.sendMessage(mHandler.obtainMessage(
									MESSAGE_SEARCH_FAILED, "无匹配结果"));
						} else {
							mHandler.sendMessage(mHandler.obtainMessage(
									MESSAGE_SEARCH_SUCCESS, data));
						}
					}

					@Override
					public void onFailed(String message) {
						if (StringUtils.isNullOrEmpty(message)) {
							message = "搜索港口信息失败";
						}
						mHandler.sendMessage(mHandler.obtainMessage(
								MESSAGE_SEARCH_FAILED, message));
					}
				});
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Results that arrive after the activity starts finishing are dropped.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case MESSAGE_SEARCH_SUCCESS:
				@SuppressWarnings("unchecked")
				List<Port> data = (List<Port>) msg.obj;
				if (data == null || data.isEmpty()) {
					ToastUtil.showShort(mContext, "无港口信息");
					slList.setData(3, null, null);
				} else {
					showPort(data);
				}
				break;
			case MESSAGE_SEARCH_FAILED:
				Logger.d("搜索失败:" + msg);
				slList.setData(3, null, null);
				break;
			case MESSAGE_OCEAN_SUCCESS:
				// When editing a pass point or nothing, the sea point itself becomes the only
				// entry, named by its coordinates. For example, longitude 121.456 and latitude
				// 29.8 give "(121.46,29.80)". Editing the start or end instead runs a port search.
				if (mPoiType != -1
						&& mPoiType != -2) {
					Port port = new Port();
					port.setPortName("("
							+ String.format("%1$.2f",
									mCurrentPoint.getLongitude()) + ","
							+ String.format("%1$.2f",
									mCurrentPoint.getLatitude()) + ")");
					port.setLatitude(mCurrentPoint.getLatitude());
					port.setLongitude(mCurrentPoint.getLongitude());
					// Rx holds longitude and Ry latitude, the way showPort reads them back.
					port.setRx(mCurrentPoint.getLongitude());
					port.setRy(mCurrentPoint.getLatitude());
					List<Port> ports = new ArrayList<Port>();
					ports.add(port);
					showPort(ports);
				} else {
					startShipSearch(mCurrentPoint);
				}
				break;
			case MESSAGE_OCEAN_LAND:
				ToastUtil.showShort(mContext, "当前为陆地，请选择海上搜索");
				// Land in sea mode shows state 5 after the toast.
				slList.setData(5, null, null);
				break;
			case MESSAGE_OCEAN_FAILED:
				ToastUtil.showShort(mContext, (String) msg.obj);
				slList.setData(3, null, null);
				break;
			}
		}
	};

	private void showPort(List<Port> ports) {
		if (ports == null) {
			return;
		}
		// The first port becomes the header and is removed from the caller's list so it is not
		// listed twice. A single entry, such as the coordinate-only port, leaves size 0 and shows
		// the header alone.
		Port title = ports.remove(0);
		mListTitle = new PoiItem();
		mListTitle.setTitle(title.getPortName());
		mListTitle.setDetail(title.getPortName());
		mListTitle.setCityName("");
		mListTitle.setLat(title.getRy());
		mListTitle.setLng(title.getRx());
		mListTitle.setType(8);
		if (ports.size() <= 0) {
			slList.setData(2, mListTitle, null);
		} else {
			slList.setData(0, mListTitle,
					RouteObjHelper.shipToLocalPoiItem(ports));
		}
	}
}
