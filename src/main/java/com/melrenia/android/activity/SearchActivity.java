/*
 * Lets the user pick a start, end or pass-through point for a trip by typing a keyword, by voice,
 * from saved history or favourites, from the map, or from the current location. The searchType
 * extra read in initData decides which NaviDataEngine slot a chosen PoiItem fills, and the
 * activity finishes once a slot is filled. Keyword searches query SeaEngine ports when the trip
 * mode is 2 and PoiEngine places otherwise. Port, sea-check and course callbacks post to mHandler
 * so that list and toast updates run on the UI thread. A position-15 selection instead locates the
 * device, stores it as the origin and plans a car route or sea course before opening
 * RouteActivity. isCancel is shared between the text handlers and the result callbacks, so that
 * clearing the box stops late results from replacing the history list.
 */
package com.melrenia.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.poisearch.PoiResult;
import com.melrenia.android.activity.base.AbstractBaseActivity;
import com.melrenia.android.activity.base.BaseActivity;
import com.melrenia.android.bean.po.PoiItem;
import com.melrenia.android.bean.vo.CourseLine;
import com.melrenia.android.bean.vo.Port;
import com.melrenia.android.engine.DaoEngine;
import com.melrenia.android.engine.LocationEngine;
import com.melrenia.android.engine.NaviDataEngine;
import com.melrenia.android.engine.PoiEngine;
import com.melrenia.android.engine.RouteEngine;
import com.melrenia.android.engine.SeaEngine;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.serve.SeaService;
import com.melrenia.android.serve.callback.IsOceanCallback;
import com.melrenia.android.server.callback.PortCallback;
import com.melrenia.android.server.callback.ShipPathCallback;
import com.melrenia.android.util.LocationUtil;
import com.melrenia.android.util.Logger;
import com.melrenia.android.util.RouteObjHelper;
import com.melrenia.android.util.StringUtils;
import com.melrenia.android.util.TTSController;
import com.melrenia.android.util.ToastUtil;
import com.melrenia.android.view.RecognizerDialog;
import com.melrenia.android.view.SearchResult;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;

/**
 * 搜索页面
 *
 */
public class SearchActivity extends BaseActivity implements TextWatcher,
        View.OnFocusChangeListener, TextView.OnEditorActionListener,
        SearchResult.OnViewClickListener {
    public static final String TAG = "SearchActivity";
    /**
     * Message codes for mHandler; background callbacks post one of these with a result list or an
     * error string in obj, and handleMessage switches on the code.
     */
    private static final int MESSAGE_SEARCH_SUCCESS = 10001;
    private static final int MESSAGE_SEARCH_FAILED = 10002;
    private static final int MESSAGE_LOC_FAILED = 10003;
    private static final int MESSAGE_LOC_SUCCESS = 10004;
    private static final int MESSAGE_PORT_SUCCESS = 10005;
    private static final int MESSAGE_PORT_FAILED = 10006;
    private static final int MESSAGE_ROUTE_SUCCESS = 10007;
    private static final int MESSAGE_SHIP_OCEAN_LOC_FAILED = 10008;
    private static final int MESSAGE_LINE_FAILED = 10009;
    private static final int MESSAGE_LINE_EMPTY = 10010;
    private static final int MESSAGE_LINE_SUCCESS = 10011;
    private static final int MESSAGE_SHIP_OCEAN_LOC_FALSE = 10012;
    private EditText etSearch;
    private ImageView ivVoice;
    private LinearLayout llTitle;
    private ProgressBar pbLoading;
    private ImageView ivDel;
    private SearchResult srResult;
    // -1--起点，-2--终点，其他--途经点
    private int mSearchPoiType = -100;
    // 记录搜索出的结果
    private List<PoiItem> mSearchPoi;
    /**
     * Saved search history as loaded from DaoEngine; type-13 deletes in onViewClick index into it
     * by position, so it is reloaded from the store after each delete to stay aligned with the
     * list on screen.
     */
    private List<PoiItem> mSearchResult;
    /**
     * Favourites list, loaded and sorted by its natural ordering when the favourites view opens
     * (type 2); type-12 deletes index into it by position.
     */
    private List<PoiItem> mRestoreResult;
    /**
     * Built once by showLoadingDialog and then reused; released in onDestroy.
     */
    private AlertDialog mLoadingDialog;
    /**
     * Hint text matching the slot being chosen, restored when the delete icon clears the box.
     */
    private String mDefaultText = "";
    /**
     * Set when the keyword becomes empty and cleared when a search starts; result callbacks check
     * it so that a search finishing after the box was cleared does not replace the history view.
     */
    private boolean isCancel = false;

    @Override
    protected int getStatusColor() {
        // Trip mode 2 is sea mode and 1 gets the green colour; any other mode falls back to gray.
        if (NaviDataEngine.getTripMode() == 2) {// 航海模式
            return getResources().getColor(R.color.ship_bg);
        } else if (NaviDataEngine.getTripMode() == 1) {
            return getResources().getColor(R.color.search_green);
        }
        return getResources().getColor(R.color.gray_f7);
    }

    @Override
    protected int getTitleId() {
        return R.layout.search_title;
    }

    @Override
    protected int getContentId() {
        return R.layout.search_content;
    }

    @Override
    protected int getBottomId() {
        return -1;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        llTitle = (LinearLayout) findView(R.id.ll_top_title);
        etSearch = (EditText) findView(R.id.et_search);
        ivVoice = (ImageView) findView(R.id.iv_voice);
        srResult = (SearchResult) findView(R.id.sr_result);
        pbLoading = (ProgressBar) findView(R.id.pb_loading);
        ivDel = (ImageView) findView(R.id.iv_delete);
    }

    @Override
    protected void initEvent() {
        etSearch.setOnFocusChangeListener(this);
        ivVoice.setOnClickListener(this);
        srResult.setOnViewClickListener(this);
        etSearch.setOnClickListener(this);
        ivDel.setOnClickListener(this);
        // Both the keyboard search action and every text change start a search, so a search
        // normally runs per keystroke and again when the search key is pressed.
        etSearch.setOnEditorActionListener(this);
        etSearch.addTextChangedListener(this);
    }

    @Override
    protected void initData() {
        mContext = this;
        // -1 selects the start, -2 the end, and any other value is used as a pass-point index;
        // -100 is the fallback when the extra is absent.
        mSearchPoiType = getIntent().getIntExtra("searchType", -100);
        if (mSearchPoiType == -1) {
            etSearch.setHint(R.string.start);
            mDefaultText = getResources().getString(R.string.start);
        } else if (mSearchPoiType == -2) {
            etSearch.setHint(R.string.end);
            mDefaultText = getResources().getString(R.string.end);
        } else {
            etSearch.setHint(R.string.pass);
            mDefaultText = getResources().getString(R.string.pass);
        }
    }

    @Override
    protected void onTClick(View v) {
        switch (v.getId()) {
            // Setting empty text also fires afterTextChanged, which sets isCancel and shows
            // history; the explicit calls after it repeat that and restore the hint.
            case R.id.iv_delete:
                etSearch.setText("");
                etSearch.setHint(mDefaultText);
                hideDel();
                srResult.showResult();
                break;
            case R.id.et_search:
                srResult.hideRestoreView();
                break;
            // The soft keyboard is hidden before the voice dialog opens so it does not cover the
            // dialog.
            case R.id.iv_voice:
                hideSoftInputView();
                showVoiceDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initUI() {
        // History is read from the store each time the UI is set up, so entries saved by an
        // earlier visit appear here.
        mSearchResult = DaoEngine.getSearch();
        hideRestore();
        srResult.showResult(mSearchResult);
    }

    @Override
    protected void initTheme() {
        if (NaviDataEngine.getTripMode() == 2) {// 航海模式
            // Sea mode uses a separate title background from every other mode.
            llTitle.setBackgroundColor(-6893825);
        } else {
            llTitle.setBackgroundColor(-526345);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus closes the favourites view so typing shows search results instead.
        if (hasFocus) {
            hideRestore();
        }
    }

    @Override
    public void onPoiSelected(int itemPosition, final PoiItem item) {
        // Position 0 saves the item to search history and then falls through into the default
        // branch, so it is validated and applied like any other position; position 15 plans a
        // route from the current location to the item instead.
        switch (itemPosition) {
            case 0: {
                Logger.d("保存点:" + item);
                DaoEngine.saveSearchPoi(item);
            }
            default:
                // A point already used elsewhere in the trip is rejected with a toast and the
                // activity stays open for another choice.
                if (NaviDataEngine.isContains(item)) {// 不合法性验证
                    ToastUtil.showShort(mContext, "该点已经选择，请重新选择");
                } else {
                    switch (mSearchPoiType) {
                        // With the -100 fallback nothing is stored, but the activity still
                        // finishes below.
                        case -100: {
                            break;
                        }
                        case -2:// 选择终点
                            NaviDataEngine.setEnds(item);
                            break;
                        case -1:// 选择起点
                            NaviDataEngine.setStart(item);
                            break;
                        default: {// 选择途径点
                            // The slot type doubles as the index of the pass point being replaced
                            // or added.
                            NaviDataEngine.setPass(item, mSearchPoiType);
                            break;
                        }
                    }
                    backToSearchViewActivity();
                }
                break;
            case 15:
                routeCal(item);
                break;
        }

    }

    @Override
    public void onViewClick(int type) {
        switch (type) {
            // Type 2 opens the favourites view; the list is reloaded from the store each time.
            case 2:
                // 显示收藏界面
                mRestoreResult = DaoEngine.getRestore();
                Collections.sort(mRestoreResult);
                srResult.showRestore(mRestoreResult);
                break;
            case 3:// 地图选点
                toSearchMapActivity();
                break;
            case 10:// 清空搜索历史
                DaoEngine.deleteSearchPois();
                srResult.notifySearchClear();
                break;
            case 1:// 我的位置
                // In car mode the current location is assigned to the slot directly and the
                // activity closes without any network call; in sea mode the device is located and
                // its nearby ports are fetched, and mHandler applies the first port.
                if (NaviDataEngine.getTripMode() == 1) {
                    NaviDataEngine.setLoc(mSearchPoiType);
                    backToSearchViewActivity();
                } else {// 航海定位
                    ToastUtil.showLong(mContext, "搜索当前位置附近港口中...");
                    LocationEngine
                            .getLocPoiItem(new LocationEngine.OnLocChangedListener() {
                                @Override
                                public void onChanged(PoiItem item) {
                                    // A null location item is reported as a location failure,
                                    // although the message text speaks of port information.
                                    if (item != null) {
                                        SeaEngine
                                                .getInstance()
                                                .getPort(
                                                        item.getLat(),
                                                        item.getLng(),
                                                        new PortCallback() {
                                                            @Override
                                                            public void onSucceed(
                                                                    List<Port> ports) {
                                                                // Only a null list counts as failure here; an empty
                                                                // list is posted as success and rejected in the
                                                                // MESSAGE_PORT_SUCCESS branch.
                                                                if (ports == null) {
                                                                    mHandler.sendMessage(mHandler
                                                                            .obtainMessage(
                                                                                    MESSAGE_PORT_FAILED,
                                                                                    "获取港口信息失败"));
                                                                } else {
                                                                    mHandler.sendMessage(mHandler
                                                                            .obtainMessage(
                                                                                    MESSAGE_PORT_SUCCESS,
                                                                                    ports));
                                                                }
                                                            }

                                                            @Override
                                                            public void onFailed(
                                                                    String msg) {
                                                                // A null or empty server message is replaced with a
                                                                // default so the toast is never blank.
                                                                String error = StringUtils
                                                                        .isNullOrEmpty(msg) ? "获取港口信息失败"
                                                                        : msg;
                                                                mHandler.sendMessage(mHandler
                                                                        .obtainMessage(
                                                                                MESSAGE_PORT_FAILED,
                                                                                error));
                                                            }
                                                        });
                                    } else {
                                        mHandler.sendMessage(mHandler
                                                .obtainMessage(
                                                        MESSAGE_LOC_FAILED,
                                                        "获取港口信息失败"));
                                    }

                                }

                                @Override
                                public void onFail(String msg) {
                                    String error = StringUtils
                                            .isNullOrEmpty(msg) ? "获取港口信息失败"
                                            : msg;
                                    mHandler.sendMessage(mHandler
                                            .obtainMessage(
                                                    MESSAGE_LOC_FAILED,
                                                    error));
                                }
                            });
                }
                break;
            case 11:
                // 关闭收藏界面
                srResult.hideRestore();
                break;
        }

    }

    @Override
    public void onViewClick(int type, int position) {
        // position indexes the list currently on screen, so after each delete the list is reloaded
        // from the store rather than edited in place, keeping later positions in step with the
        // stored data.
        switch (type) {
            case 12:// 删除收藏的点
                DaoEngine.deletePoi(mRestoreResult.get(position));
                mRestoreResult = DaoEngine.getRestore();
                srResult.notifyRestore(mRestoreResult);
                break;
            case 13:// 删除搜索历史
                DaoEngine.deletePoi(mSearchResult.get(position));
                mSearchResult = DaoEngine.getSearch();
                srResult.notifySearch(mSearchResult);
                break;
            case 14:// 保存搜索的右侧点击收藏
                // Favourites are taken from the current search results; a return of -1000 means
                // the point was already saved.
                int result = DaoEngine.saveRestorePoi(mSearchPoi
                        .get(position));
                if (result == -1000) {
                    ToastUtil.showShort(mContext, "该点已收藏");
                } else {
                    ToastUtil.showShort(mContext, "收藏成功");
                }
                break;
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * The trimmed text is read from the field rather than from s, so whitespace-only input counts
     * as empty: typing three spaces trims to "" and shows history instead of searching.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // 获取关键字
        String keyWord = etSearch.getText().toString().trim();
        // 更新列表
        if (keyWord.equals("")) {// 关键字为空时显示历史结果
            hideDel();
            srResult.showResult();
            isCancel = true;
        } else {
            isCancel = false;
            startSearch(keyWord);
        }
    }

    /**
     * Shows the spinner and hides the list before dispatching; each result path replaces the
     * spinner with the delete icon, through showDel directly or through mHandler.
     */
    private void startSearch(final String keyword) {
        // 显示加载动画
        showLoading();
        srResult.hideList();
        // Sea mode searches ports by name; the results go through mHandler to showPort.
        if (NaviDataEngine.getTripMode() == 2) {//航海模式
            SeaEngine.getInstance().getPort(keyword,
                    new PortCallback() {
                        @Override
                        public void onSucceed(List<Port> ports) {
                            // Each keystroke sends its own search; ports for a keyword that has
                            // since been replaced are dropped.
                            if (!keyword.equals(etSearch.getText().toString().trim())) {
                                return;
                            }
                            // A null list is posted as a no-match failure, whose handler replaces
                            // the spinner with the delete icon and shows the message.
                            if (ports == null) {
                                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SEARCH_FAILED, "无匹配结果"));
                            } else {
                                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SEARCH_SUCCESS, ports));
                            }
                        }

                        @Override
                        public void onFailed(String msg) {
                            // A null or empty server message falls back to a default
                            // search-failure text.
                            String error = StringUtils
                                    .isNullOrEmpty(msg) ? "搜索港口信息失败"
                                    : msg;
                            mHandler.sendMessage(mHandler
                                    .obtainMessage(
                                            MESSAGE_SEARCH_FAILED,
                                            error));
                        }
                    });
        } else {
            // 获取搜索地点
            PoiEngine.getInstance(mContext).getSearchPois(keyword,
                    new PoiEngine.OnPoiResult() {
                        // Results are ignored while isCancel is set; otherwise the place results
                        // are converted to local PoiItems and kept in mSearchPoi, which type-14
                        // favourites later index into.
                        @Override
                        public void onResult(PoiResult result) {
                            if (!isCancel) {
                                showDel();
                                mSearchPoi = RouteObjHelper.toLocalPoiItem(result
                                        .getPois());
                                srResult.showPoiResult(mSearchPoi);
                            }
                        }

                        // The spinner is replaced by the delete icon even on failure, so the user
                        // can clear the box and retry.
                        @Override
                        public void onFail(int response) {
                            showDel();
                            ToastUtil.showShort(mContext, "搜索错误");
                        }
                    });
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
            String keyWord = etSearch.getText().toString().trim();
            // 更新列表
            if (keyWord.equals("")) {
                hideDel();
                srResult.showResult();
                isCancel = true;
            } else {
                isCancel = false;
                startSearch(keyWord);
            }
            handled = true;
        }
        return handled;
    }

    /**
     * The dialog is built on the first call only, so the text argument takes effect just that
     * first time; later calls reuse the same view and text. show() runs before setContentView
     * because AlertDialog installs its own layout when first shown, which would replace a view set
     * earlier.
     */
    @SuppressLint("InflateParams")
    private void showLoadingDialog(String text) {
        Logger.d("show loading");
        if (mLoadingDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View v = LayoutInflater.from(this).inflate(R.layout.dialog_loading,
                    null);
            TextView tvLoading = (TextView) v.findViewById(R.id.tv_loading_text);
            tvLoading.setText(text);
            mLoadingDialog = builder.create();
            mLoadingDialog.show();
            mLoadingDialog.setContentView(v);
            mLoadingDialog.setCancelable(true);
            mLoadingDialog.setCanceledOnTouchOutside(false);
        } else {
            mLoadingDialog.show();
        }
    }

    /**
     * hide() rather than dismiss() keeps the dialog for reuse by the next showLoadingDialog call.
     */
    private void hideLoadingDialog() {
        Logger.d("before hide loading");
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.hide();
            Logger.d("after hide loading");
            Logger.d("dialog is showing:" + mLoadingDialog.isShowing());
        }
    }

    /**
     * The dialog is dismissed before the reference is dropped so its window does not outlive the
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    /**
     * These three helpers each set both the spinner and the delete icon, so at most one of them is
     * visible at a time.
     */
    private void hideDel() {
        pbLoading.setVisibility(View.GONE);
        ivDel.setVisibility(View.GONE);
    }

    private void showDel() {
        pbLoading.setVisibility(View.GONE);
        ivDel.setVisibility(View.VISIBLE);
    }

    /**
     * Shown while a keyword search is in flight; the delete icon comes back when a result or
     * failure arrives.
     */
    private void showLoading() {
        pbLoading.setVisibility(View.VISIBLE);
        ivDel.setVisibility(View.GONE);
    }

    private void hideRestore() {
        srResult.hideRestoreView();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, the
     * main thread, so engine callbacks posted here update views safely.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Messages arriving after the activity has begun finishing are dropped, so no toast or
            // navigation starts from a closing screen.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case MESSAGE_SEARCH_SUCCESS: {// 搜索成功的回调
                    try {
                        // The cast is unchecked; any exception from it or from showPort is
                        // reported as a server error instead of crashing.
                        List<Port> ports = (List<Port>) msg.obj;
                        showPort(ports);
                    } catch (Exception e) {
                        ToastUtil.showShort(mContext, "服务器错误");
                    }

                    break;
                }
                case MESSAGE_SEARCH_FAILED:
                    // 搜索失败的回调
                    showDel();
                    ToastUtil.showShort(mContext, (String) msg.obj);
                    break;
                case MESSAGE_PORT_SUCCESS: {// 获取到我的当前港口信息的回调
                    try {
                        List<Port> ports = (List<Port>) msg.obj;
                        // Only the first port in the list is used as the current location.
                        if (ports == null || ports.isEmpty()) {
                            ToastUtil.showShort(mContext,
                                    "港口信息获取失败");
                        } else {
                            Port port = ports.get(0);
                            PoiItem item = new PoiItem();
                            item.setCityName("");
                            item.setLat(port.getLatitude());
                            item.setLng(port.getLongitude());
                            item.setDetail(port.getPortName());
                            item.setTitle(port.getPortName());
                            // contains returns 0 for the start, 1 for the end and 2 for a pass
                            // point; any other value means the point is unused and may fill the
                            // slot.
                            int result = NaviDataEngine.contains(item);
                            if (result == 0) {
                                ToastUtil.showShort(mContext, "该点当前为起点");
                            } else if (result == 1) {
                                ToastUtil.showShort(mContext, "该点当前为终点");
                            } else if (result == 2) {
                                ToastUtil.showShort(mContext,
                                        "该点当前为途径点");
                            } else {// 可以添加任意位置
                                switch (mSearchPoiType) {
                                    case -1:
                                        NaviDataEngine.setStart(item);
                                        break;
                                    case -2:
                                        NaviDataEngine.setEnds(item);
                                        break;
                                    // The -100 fallback stores nothing, yet the activity still
                                    // finishes below.
                                    case -100:
                                        break;
                                    default:
                                        NaviDataEngine.setPass(item,
                                                mSearchPoiType);
                                        break;

                                }
                                backToSearchViewActivity();
                            }
                        }
                    } catch (Exception e) {
                        ToastUtil.showShort(mContext, "服务器错误");
                    }

                    break;
                }
                case MESSAGE_LOC_FAILED:// 定位失败的回调
                    ToastUtil.showShort(mContext, (String) msg.obj);
                    break;
                case MESSAGE_PORT_FAILED:// 港口搜索失败
                    ToastUtil.showShort(mContext, (String) msg.obj);
                    break;
                case MESSAGE_SHIP_OCEAN_LOC_FAILED:// 航海定位失败
                    // These failure branches hide the full-screen loading shown by routeCal before
                    // showing their toast.
                    hideFullLoading();
                    ToastUtil.showShort(mContext, "获取定位点信息失败");
                    break;
                case MESSAGE_LINE_FAILED:
                    hideFullLoading();
                    ToastUtil.showShort(mContext, (String) msg.obj);
                    break;
                case MESSAGE_LINE_EMPTY:
                    hideFullLoading();
                    ToastUtil.showShort(mContext, "无航向信息");
                    break;
                case MESSAGE_LINE_SUCCESS:
                    // A sea course has been saved by shipCal before this message is posted, so
                    // RouteActivity opens with it in place.
                    toRouteActivity();
                    break;
                case MESSAGE_SHIP_OCEAN_LOC_FALSE:
                    hideFullLoading();
                    ToastUtil.showShort(mContext, "定位地位于陆地，无法规划航线");
                    break;
                case MESSAGE_ROUTE_SUCCESS:
                    // Posted by carCal after the route paths have been saved.
                    toRouteActivity();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The slot type is passed on so the map picker fills the same start, end or pass slot.
     */
    private void toSearchMapActivity() {
        Intent intent = new Intent(mContext, SearchMapPoiActivity.class);
        intent.putExtra("searchType", mSearchPoiType);
        startActivity(intent);
    }

    private void backToSearchViewActivity() {
        finish();
    }

    /**
     * Requests a single location fix; error code 0 means the fix succeeded and its address fields
     * fill the origin PoiItem.
     */
    private void setMyLoc(final PoiItem target) {
        LocationUtil.getOnceInstance(mContext,
                new LocationUtil.OnLocationChanged() {

                    @Override
                    public void onLocationChanged(AMapLocation loc) {
                        if (loc != null && loc.getErrorCode() == 0) {
                            // 保存我的位置为搜索点
                            final PoiItem item = new PoiItem();
                            item.setCityName(loc.getCity());
                            item.setDetail(loc.getAddress());
                            item.setProvinceName(loc.getPoiName());
                            item.setLat(loc.getLatitude());
                            item.setLng(loc.getLongitude());
                            item.setTitle(loc.getStreet());
                            if (NaviDataEngine.getTripMode() == 1) {
                                // 路况规划
                                if (NaviDataEngine.isContainLoc(item)) {
                                    mHandler.sendMessage(mHandler.obtainMessage(
                                            MESSAGE_LINE_FAILED,
                                            "选择点与当前位置重复，请重新选择"));
                                } else {
                                    DaoEngine.saveSearchPoi(item);
                                    NaviDataEngine.setLoc(item);
                                    // The origin is stored both as a PoiItem and as a NaviLatLng
                                    // before car route planning starts.
                                    NaviDataEngine.setLoc(new NaviLatLng(loc.getLatitude(), loc.getLongitude()));
                                    carCal(target);
                                }
                            } else {
                                // 航海规划
                                SeaService
                                        .getInstance()
                                        .isOcean(
                                                loc.getLatitude(),
                                                loc.getLongitude(),
                                                new IsOceanCallback() {
                                                    @Override
                                                    public void onSuccess(
                                                            int state,
                                                            String msg,
                                                            String date,
                                                            Boolean result) {
                                                        // A true result means the fix is at sea, so it
                                                        // becomes the origin and course planning starts; a
                                                        // fix on land posts MESSAGE_SHIP_OCEAN_LOC_FALSE.
                                                        if (result) {
                                                            DaoEngine
                                                                    .saveSearchPoi(item);
                                                            NaviDataEngine
                                                                    .setLoc(item);
                                                            shipCal(target);
                                                        } else {
                                                            mHandler.sendEmptyMessage(MESSAGE_SHIP_OCEAN_LOC_FALSE);
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailed(
                                                            int state,
                                                            String msg,
                                                            String date) {
                                                        mHandler.sendEmptyMessage(MESSAGE_SHIP_OCEAN_LOC_FAILED);
                                                    }
                                                });
                            }

                        } else {
                            hideFullLoading();
                            ToastUtil.showShort(mContext,
                                    "获取我的位置失败");
                        }
                    }
                });
    }

    /**
     * Loading is hidden only after the route screen has been launched, so the overlay stays up
     * until navigation begins.
     */
    private void toRouteActivity() {
        Intent intent = new Intent(mContext, RouteActivity.class);
        startActivity(intent);
        hideFullLoading();
    }

    /**
     * Persists the current path points from NaviDataEngine after a successful car route
     * calculation.
     */
    private void saveLine() {
        DaoEngine.savePath(NaviDataEngine.getPathPoint());
    }

    /**
     * The recognized text is written into the field, which fires afterTextChanged and starts a
     * search as if it had been typed.
     */
    private void showVoiceDialog() {
        RecognizerDialog dialog = new RecognizerDialog(mContext,
                TTSController.getInstance(mContext));
        dialog.setOnRecognizerListener(new RecognizerDialog.OnRecognizerListener() {

            @Override
            public void onResulte(String result) {
                etSearch.setText(result);
            }
        });
        dialog.showDialog();
    }

    /**
     * The full-screen loading shown here is hidden by every failure branch of setMyLoc, carCal and
     * mHandler, and by toRouteActivity on success.
     */
    private void routeCal(final PoiItem item) {
        showFullLoading();
        setMyLoc(item);
    }

    /**
     * The listener removes itself on success and on failure, so it fires once per calculation; the
     * retry button calls carCal again, which registers a new listener.
     */
    private void carCal(final PoiItem item) {
        NaviDataEngine.setData(item);
        int result = RouteEngine.getInstance(mContext).multiRouteCal();
        RouteEngine.getInstance(mContext).setOnRouteCalListener(new RouteEngine.OnRouteCalListener() {
            @Override
            public void onMultiRoutesSuccess(int[] result) {
                // 删除回调监听
                RouteEngine.getInstance(mContext)
                        .removeRouteCalListener();
                // 保存路线
                saveLine();
                mHandler.sendEmptyMessage(MESSAGE_ROUTE_SUCCESS);
            }

            @Override
            public void onFail(int i) {
                // 删除回调监听
                RouteEngine.getInstance(mContext)
                        .removeRouteCalListener();
                hideFullLoading();
                showFailDialog(i, "取消", "重试", new AbstractBaseActivity.OnDialogClicked() {
                    @Override
                    public void onConfirm() {
                        showFullLoading();
                        carCal(item);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
        // Any return other than 1 from multiRouteCal is treated as failure: loading is hidden and
        // a toast is shown.
        if (result != 1) {
            hideFullLoading();
            ToastUtil.showShort(mContext, "路径规划失败");
        }
    }

    /**
     * The start time is formatted as twelve digits from year to minute and "00" is appended as the
     * seconds, giving a fourteen-digit timestamp for the course request.
     */
    private void shipCal(final PoiItem item) {
        NaviDataEngine.setData(item);
        SeaService.getInstance().getPath(NaviDataEngine.getShipSpeed(), new SimpleDateFormat("yyyyMMddHHmm").format(NaviDataEngine.getShipStartTime()) + "00", new ShipPathCallback() {
            @Override
            public void onSuccess(int status, String msg, String date, CourseLine courseLine) {
                // A null course line is reported as no course; otherwise the line is stored in
                // NaviDataEngine before success is posted, so RouteActivity can read it.
                if (courseLine == null) {
                    mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_LINE_EMPTY, "无航线信息"));
                } else {
                    NaviDataEngine.saveShipLine(courseLine);
                    mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_LINE_SUCCESS, courseLine));
                }
            }

            @Override
            public void onFailed(int status, String msg, String date) {
                // A null or empty server message falls back to a default course-request failure
                // text.
                String error = StringUtils
                        .isNullOrEmpty(msg) ? "请求航线信息失败"
                        : msg;
                mHandler.sendMessage(mHandler
                        .obtainMessage(
                                MESSAGE_LINE_FAILED,
                                error));
            }
        });
    }

    /**
     * Skipped while isCancel is set; otherwise the ports become PoiItems in mSearchPoi, so type-14
     * favourites and position selections index into port results in sea mode.
     */
    private void showPort(List<Port> ports) {

        if (!isCancel) {
            showDel();
            mSearchPoi = RouteObjHelper
                    .shipToLocalPoiItem(ports);
            srResult.showPoiResult(mSearchPoi);
        }
    }
}
