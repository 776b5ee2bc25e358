/*
 * Shows the outcome of a map point search in one panel. A title bar names the chosen point and has
 * set and restore buttons; below it sits one of a loading row, a failure row with retry, a result
 * list or a no-result text. setData takes a state code and picks what to show, and the show*
 * helpers set the visibility of the four lower views together so that at most one is visible.
 * loading() resets the panel before a new search. Clicks on the buttons, the retry text and list
 * rows are passed out through OnViewClickListener with the PoiItem involved, and the button label
 * follows the type given to setPoiType.
 */
package com.melrenia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melrenia.android.adapter.NearPoiAdapter;
import com.melrenia.android.bean.po.PoiItem;
import com.melrenia.android.bean.vo.Port;
import com.melrenia.android.engine.NaviDataEngine;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.util.NetUtil;
import com.melrenia.android.util.ToastUtil;

import java.util.List;

public class SearchMapList extends LinearLayout implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private Context mContext;

	private View mView;

	// 搜索列船的标题
	private LinearLayout llTitle;

	private TextView tvContent;
	private TextView tvSet;
	private ImageView ivRestore;

	// 显示搜索加载过程、失败信息
	private LinearLayout llLoading;
	private LinearLayout llFail;
	private TextView tvRetry;

	// 展示搜索结果
	private ListView lvResult;
	private TextView tvUnreach;

	/**
	 * Starts at -1, but the button label only follows it once setPoiType calls initBtn.
	 */
	private int mPoiType = -1;
	/**
	 * The searched point shown in the title bar; the set and restore buttons act on it.
	 */
	private PoiItem mPoiItem;
	/**
	 * The search results, kept by reference from setData; loading() clears this same list object.
	 */
	private List<PoiItem> mPoiItems;
	private NearPoiAdapter mNearPoiAdapter;

	public interface OnViewClickListener {
		void onEndClick(PoiItem item);

		void onRestoreClick(PoiItem item);

		void onItemClick(PoiItem item);

		void onRetry();
	}

	private OnViewClickListener mListener;

	public SearchMapList(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
		initEvent();
		initData();
	}

	private void initView() {
		mView = inflate(mContext, R.layout.search_map_list, this);

		llTitle = findView(mView, R.id.ll_map_title);

		llLoading = findView(mView, R.id.ll_map_loading);
		llFail = findView(mView, R.id.ll_map_fail);

		tvRetry = findView(mView, R.id.tv_map_retry);

		tvContent = findView(mView, R.id.tv_map_content);
		tvSet = findView(mView, R.id.tv_map_set);
		ivRestore = findView(mView, R.id.iv_map_restore);

		lvResult = findView(mView, R.id.lv_map_result);

		tvUnreach = findView(mView, R.id.tv_map_unreach);
	}

	private void initEvent() {
		tvSet.setOnClickListener(this);
		ivRestore.setOnClickListener(this);
		tvRetry.setOnClickListener(this);
		lvResult.setOnItemClickListener(this);
	}

	private void initData() {
		hideAll();
		// Trip mode 1 takes the search_map_lv_title colour; any other mode takes
		// navi_ship_bottom_bg.
		if (NaviDataEngine.getTripMode() == 1) {
			llTitle.setBackgroundColor(getResources().getColor(R.color.search_map_lv_title));
		} else {
			llTitle.setBackgroundColor(getResources().getColor(R.color.navi_ship_bottom_bg));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_map_restore:
			// Without a searched point there is nothing to act on, so a short toast is shown
			// instead of dispatching.
			if (mPoiItem != null) {
				dispatchRestoreClick(mPoiItem);
			} else {
				ToastUtil.showShort(mContext, "获取获取信息失败");
			}
			break;
		case R.id.tv_map_set:
			if (mPoiItem != null) {
				dispatchEndClick(mPoiItem);
			} else {
				ToastUtil.showShort(mContext, "获取获取信息失败");
			}
			break;
		case R.id.tv_map_retry:
			// The loading row is shown before the listener is called, so the listener can answer
			// with setData to replace it.
			showLoading();
			dispatchRetry();
			break;
		}
	}

	private NearPoiAdapter.OnViewClickListener chooseListener;

	/**
	 * Built once and reused; it reads mPoiItems at click time, so a row maps into the list from
	 * the latest setData, and the position must lie inside that list.
	 */
	private NearPoiAdapter.OnViewClickListener getChooseListener() {
		if (chooseListener == null) {
			chooseListener = 
					new NearPoiAdapter.OnViewClickListener() {
						
						@Override
						public void onSetClick(int pos) {
							dispatchEndClick(mPoiItems.get(pos));
						}
						
						@Override
						public void onRestoreClick(int pos) {
							dispatchRestoreClick(mPoiItems.get(pos));
						}
					};
		}
		return chooseListener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Marks the row as selected in the adapter and redraws before passing the item out.
		mNearPoiAdapter.setSelectPosition(position);
		mNearPoiAdapter.notifyDataSetChanged();
		dispatchItemClick(mPoiItems.get(position));
	}

	/**
	 * found view by the id
	 * 
	 * @param id
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private <T extends View> T findView(View view, int id) {
		return (T) view.findViewById(id);
	}

	/**
	 * 设置列表响应
	 * 
	 * @param type
	 *            <tt>PoiType</tt> the component's type
	 */
	public void setPoiType(int type) {
		mPoiType = type;
		// Set on the NearPoiAdapter class rather than on an instance; the button text is then
		// updated to match.
		NearPoiAdapter.setPoiType(mPoiType);
		initBtn();
	}

	/**
	 * 设置列表数据
	 * 
	 * @param state
	 *            the state
	 * @param data
	 *            previous data
	 * @param items
	 *            the data
	 */
	public void setData(int state, PoiItem data, List<PoiItem> items) {
		// State 0 shows the list with the full title bar. State 1 toasts a poor network and shows
		// retry, and state 3 shows retry without a toast. State 2 shows the no-result text with
		// the full title bar, state 4 the title without buttons, and state 5 the land title. Other
		// values store the data but leave the display as it was. States 0, 2 and 4 read data, so
		// it must not be null there.
		mPoiItem = data;
		mPoiItems = items;

		switch (state) {
		case 0:
			showList();
			break;
		case 1:
			ToastUtil.showShort(mContext, "当前网络状态不佳");
			showRetry();
			break;
		case 2:
			showNoResult();
			break;
		case 3:
			showRetry();
			break;
		case 4:
			showUnReach();
			break;
		case 5:
			showNoPort();
			break;

		}
	}

	/**
	 * 设置加载过程
	 */
	public void loading() {
		// Call before each new search: the title is cleared and the buttons hidden, then init
		// shows the loading row and drops the previous results.
		showNoTitleBar();
		init();
	}
	
	/**
	 * 隐藏该组件
	 */
	public void hide() {
		// Unlike loading(), no lower view is left visible, so the panel shows only an empty title
		// area.
		hideAll();
		tvContent.setText("");
		tvSet.setVisibility(View.GONE);
		ivRestore.setVisibility(View.GONE);
	}

	private void showList() {
		showResult();
		setTitleBar();
		// The adapter is created on the first list result and reused afterwards, with only its
		// data swapped.
		if (mNearPoiAdapter == null) {
			mNearPoiAdapter = new NearPoiAdapter(mContext, mPoiItems);
			lvResult.setAdapter(mNearPoiAdapter);
			mNearPoiAdapter.setOnChooseListener(getChooseListener());
		} else {
			mNearPoiAdapter.setDatas(mPoiItems);
			mNearPoiAdapter.notifyDataSetChanged();
		}
	}

	private void showNoResult() {
		setTitleBar();
		showUnreach();
	}

	private void showRetry() {
		showNoTitleBar();
		showFail();
	}

	private void showUnReach() {
		showTitleBarWithoutBtn();
		showUnreach();
	}

	private void showNoPort() {
		showNoPortTitle();
		showUnreach();
	}

	private void setTitleBar() {
		// Joins city name and detail with no separator; mPoiItem must be set.
		tvContent.setText(mPoiItem.getCityName() + mPoiItem.getDetail());
		tvSet.setVisibility(View.VISIBLE);
		ivRestore.setVisibility(View.VISIBLE);
	}

	private void showTitleBarWithoutBtn() {
		String cityName = mPoiItem.getCityName();
		String poiName = mPoiItem.getDetail();
		// When both parts are empty, a fixed placeholder text is shown instead; a null city name
		// or detail throws here.
		if (cityName.equals("") && poiName.equalsIgnoreCase("")) {
			tvContent.setText("地图指定位置");
		} else {
			tvContent.setText(mPoiItem.getCityName() + mPoiItem.getDetail());
		}
		tvSet.setVisibility(View.GONE);
		ivRestore.setVisibility(View.GONE);
	}

	private void showNoPortTitle() {
		tvContent.setText("陆地");
		tvSet.setVisibility(View.GONE);
		ivRestore.setVisibility(View.GONE);
	}

	private void showNoTitleBar() {
		tvContent.setText("");
		tvSet.setVisibility(View.GONE);
		ivRestore.setVisibility(View.GONE);
	}

	private void init() {
		tvContent.setText("");
		showLoading();
		mPoiItem = null;
		if (mPoiItems != null && mNearPoiAdapter != null) {
			// Clears the caller's list object itself, so any other holder of that list sees it
			// emptied too; the check skips this until the first list result has built the adapter.
			mPoiItems.clear();
			mNearPoiAdapter.setDatas(mPoiItems);
			mNearPoiAdapter.notifyDataSetChanged();
		}
	}

	private boolean checkNet() {
		boolean available = NetUtil.isNetworkAvailable(mContext);
		if (!available) {
			ToastUtil.showShort(mContext, "网络不可用");
			showFail();
		}
		return available;
	}

	private void initBtn() {
		// Every branch overwrites this default: -2 gives the set label, -1 the start label, and
		// any other type the pass label.
		String text = getResources().getString(R.string.search_map_lv_set);
		switch (mPoiType) {
		case -2:
			text = getResources().getString(R.string.search_map_lv_set);
			break;
		case -1:
			text = getResources().getString(R.string.search_map_lv_start);
			break;
		default:
			text = getResources().getString(R.string.search_map_lv_pass);
			break;
		}
		tvSet.setText(text);
	}

	private void showLoading() {
		llLoading.setVisibility(View.VISIBLE);
		llFail.setVisibility(View.GONE);
		lvResult.setVisibility(View.GONE);
		tvUnreach.setVisibility(View.GONE);
	}

	private void showFail() {
		llLoading.setVisibility(View.GONE);
		llFail.setVisibility(View.VISIBLE);
		lvResult.setVisibility(View.GONE);
		tvUnreach.setVisibility(View.GONE);
	}

	/**
	 * The no-result text is shared by states 2, 4 and 5; only the title bar differs between them.
	 */
	private void showUnreach() {
		llLoading.setVisibility(View.GONE);
		llFail.setVisibility(View.GONE);
		lvResult.setVisibility(View.GONE);
		tvUnreach.setVisibility(View.VISIBLE);
	}

	private void showResult() {
		llLoading.setVisibility(View.GONE);
		llFail.setVisibility(View.GONE);
		lvResult.setVisibility(View.VISIBLE);
		tvUnreach.setVisibility(View.GONE);
	}

	private void hideAll() {
		tvContent.setText("");
		llLoading.setVisibility(View.GONE);
		llFail.setVisibility(View.GONE);
		lvResult.setVisibility(View.GONE);
		tvUnreach.setVisibility(View.GONE);
	}

	public void setOnViewClickListener(OnViewClickListener listener) {
		this.mListener = listener;
	}

	public void removeOnViewClickListener() {
		// After removal, clicks still update the view but nothing is dispatched.
		this.mListener = null;
	}

	private void dispatchRestoreClick(PoiItem item) {
		if (mListener != null) {
			mListener.onRestoreClick(item);
		}
	}

	private void dispatchEndClick(PoiItem item) {
		if (mListener != null) {
			mListener.onEndClick(item);
		}
	}

	private void dispatchItemClick(PoiItem item) {
		if (mListener != null) {
			mListener.onItemClick(item);
		}
	}

	private void dispatchRetry() {
		if (mListener != null) {
			mListener.onRetry();
		}
	}
	
	public void showTitle(Port data) {
	}
	
	public void showTitleFail() {
	}
	
	public void showTitleEmpty() {
	}

	public void showPortList(List<Port> datas) {
		// A null list and an empty list are treated alike.
		if(datas == null || datas.isEmpty()){
			showPortListEmpty();
		} 
	}
	
	public void showPortListFail() {
	}
	
	public void showPortListEmpty() {
	}

}
