/*
 * A route-search panel view that shows a start and an end address, a drag-sortable list of pass
 * points and up to three candidate routes. It inflates its layout and wires click, drop and
 * item-click handlers in the constructor, but shows nothing specific until initUI and setPaths are
 * called. Every user action is turned into a type code and position, or a from/to pair, or a
 * route's POI string, and forwarded through dispatchEvent, dispatchSwap or dispatchSelect to the
 * single registered OnViewClickListener. With no listener set, events are dropped.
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

import com.melrenia.android.adapter.PassPointAdapter;
import com.melrenia.android.adapter.PathLineAdapter;
import com.melrenia.android.bean.po.PathPlanning;
import com.melrenia.android.safenavi.R;
import com.melrenia.android.util.ToastUtil;
import com.melrenia.android.view.draglistview.DragSortListView;

import java.util.List;

public class SearchView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener,
		DragSortListView.DropListener {

	/**
	 * Event type codes passed to OnViewClickListener.onViewClick; the gaps between 3 and 7 are not
	 * used by any dispatch here.
	 */
	public static final int TYPE_START = 1;
	public static final int TYPE_END = 2;
	public static final int TYPE_PASS = 3;
	public static final int TYPE_SWAP = 7;
	public static final int TYPE_ADD = 8;
	public static final int TYPE_REMOVE = 9;
	public static final int TYPE_CLOSE = 10;

	private View mView;
	private Context mContext;
	private OnViewClickListener mListener;
	private DragSortListView lvPass;
	private TextView tvStart;
	private TextView tvEnd;
	private ImageView ivAdd;
	private LinearLayout llSeparator;
	private ImageView ivSwap;
	/**
	 * Holds the same list object passed to initUI, not a copy, so clearing it in hidePassList also
	 * empties the caller's list.
	 */
	private List<String> mPassAddrs;
	private String mStartAddr, mEndAddr;
	private PassPointAdapter mAdapter;
	private ListView lvPath;
	/**
	 * Either the caller's list or a subList view of its first three entries, set only by setPaths.
	 */
	private List<PathPlanning> mPaths;
	private PathLineAdapter mPathAdapter;
	private ImageView ivClose;

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// initView must run before initEvent, because initEvent registers listeners on the views
		// that initView looks up.
		initView();
		initEvent();
		initData();
	}

	private void initView() {
		mView = inflate(mContext, R.layout.search_view, this);
		llSeparator = (LinearLayout) findView(mView, R.id.ll_separator);
		lvPass = (DragSortListView) findView(mView, R.id.lv_pass_point);
		tvStart = (TextView) findView(mView, R.id.tv_start);
		tvEnd = (TextView) findView(mView, R.id.tv_end);
		ivAdd = (ImageView) findView(mView, R.id.iv_add);
		ivSwap = (ImageView) findView(mView, R.id.iv_swap);
		lvPath = (ListView) findView(mView, R.id.lv_path);
		ivClose = (ImageView) findView(mView, R.id.iv_route_close);
	}

	private void initEvent() {
		ivAdd.setOnClickListener(this);
		ivSwap.setOnClickListener(this);
		tvStart.setOnClickListener(this);
		tvEnd.setOnClickListener(this);

		lvPass.setDropListener(this);
		lvPath.setOnItemClickListener(this);
		ivClose.setOnClickListener(this);
	}

	private void initData() {

	}

	@Override
	public void onClick(View v) {
		// Start, end and close send position 0, while add and swap send -1; only pass-point events
		// carry a real adapter position.
		switch (v.getId()) {
		case R.id.tv_start:
			dispatchEvent(TYPE_START, 0);
			break;
		case R.id.iv_add:
			dispatchEvent(TYPE_ADD, -1);
			break;
		case R.id.tv_end:
			dispatchEvent(TYPE_END, 0);
			break;
		case R.id.iv_swap:
			dispatchEvent(TYPE_SWAP, -1);
			break;
		case R.id.iv_route_close:
			dispatchEvent(TYPE_CLOSE, 0);
			break;
		}
	}

	/** 初始化界面 */
	public void initUI(String start, String end, List<String> pass) {
		// Stores the arguments by reference and then refreshes the start label, the end label and
		// the pass list in turn.
		mStartAddr = start;
		mEndAddr = end;
		mPassAddrs = pass;
		initStart();
		initEnd();
		initPass();
	}

	/** 显示路径 */
	public void setPaths(List<PathPlanning> paths) {
		if (paths != null) {
			// Caps the display at three routes; for example, with 5 paths, subList(0, 3) keeps
			// indices 0 to 2 as a view backed by the caller's list. A null argument leaves the
			// current routes unchanged, and an empty list still makes the route list visible.
			if (paths.size() <= 3) {
				mPaths = paths;
			} else {
				mPaths = paths.subList(0, 3);
			}
			showPaths();
		}
	}

	/** 初始化起点、终点视图UI */
	private void initStart() {
		// A missing address, or the literal text "null" in any letter case, shows the placeholder
		// string in light green. The "my location" text gets its own colour, and any other address
		// is shown as-is in dark green.
		if (null == mStartAddr || mStartAddr.equalsIgnoreCase("null")) {
			tvStart.setTextColor(mContext.getResources().getColor(R.color.search_text_light_green));
			tvStart.setText(mContext.getResources().getString(R.string.start));
		} else {
			if (mStartAddr.equalsIgnoreCase("我的位置")) {
				tvStart.setTextColor(mContext.getResources().getColor(R.color.search_text_start));
				tvStart.setText("我的位置");
			} else {
				tvStart.setTextColor(mContext.getResources().getColor(R.color.search_text_dark_green2));
				tvStart.setText(mStartAddr);
			}
		}
	}

	private void initEnd() {
		// Same three-way choice as initStart, applied to the end label with the end placeholder
		// string.
		if (null == mEndAddr || mEndAddr.equalsIgnoreCase("null")) {
			tvEnd.setTextColor(mContext.getResources().getColor(R.color.search_text_light_green));
			tvEnd.setText(mContext.getResources().getString(R.string.end));
		} else {
			if (mEndAddr.equalsIgnoreCase("我的位置")) {
				tvEnd.setTextColor(mContext.getResources().getColor(R.color.search_text_start));
				tvEnd.setText("我的位置");
			} else {
				tvEnd.setTextColor(mContext.getResources().getColor(R.color.search_text_dark_green2));
				tvEnd.setText(mEndAddr);
			}
		}
	}

	/** 显示或者隐藏途径点列表 */
	private void initPass() {
		if (null == mPassAddrs || mPassAddrs.isEmpty()) {
			hidePassList();
		} else {
			showList();
		}
	}

	private void hidePassList() {
		// The adapter exists only after showList has run once; in that case the stored list is
		// emptied in place and the adapter is refreshed so no stale rows remain.
		if (null != mAdapter) {
			mPassAddrs.clear();
			mAdapter.setAddrs(mPassAddrs);
			mAdapter.notifyDataSetChanged();
		}
		lvPass.setVisibility(View.GONE);
	}

	private void showList() {
		lvPass.setVisibility(View.VISIBLE);
		// Exactly four pass points counts as full: a toast is shown and the separator is hidden.
		// Any other size shows the separator.
		if (mPassAddrs.size() == 4) {
			ToastUtil.showShort(mContext, "途径点已满");
			hideSeparator();
		} else {
			showSeparator();
		}
		// The adapter is created lazily on first display and reused afterwards, with the list
		// swapped in and notifyDataSetChanged called.
		if (mAdapter == null) {
			mAdapter = new PassPointAdapter(mContext, mPassAddrs);
			lvPass.setAdapter(mAdapter);
			mAdapter.setOnViewClickListener(getOnViewClickListener());
		} else {
			mAdapter.setAddrs(mPassAddrs);
			mAdapter.notifyDataSetChanged();
		}
	}

	/** 隐藏分隔线 */
	private void hideSeparator() {
		llSeparator.setVisibility(View.GONE);
	}

	/** 显示分隔线 */
	private void showSeparator() {
		llSeparator.setVisibility(View.VISIBLE);
	}

	/** 显示路径 */
	private void showPaths() {
		lvPath.setVisibility(View.VISIBLE);
		// Same lazy create-or-refresh pattern as showList, applied to the route list.
		if (mPathAdapter == null) {
			mPathAdapter = new PathLineAdapter(mContext, mPaths);
			lvPath.setAdapter(mPathAdapter);
		} else {
			mPathAdapter.setItems(mPaths);
			mPathAdapter.notifyDataSetChanged();
		}
	}

	private void hidePaths() {
		lvPath.setVisibility(View.GONE);
		if (mPathAdapter != null) {
			// Clears mPaths in place; when it is a subList view, this also removes those routes
			// from the list passed to setPaths.
			mPaths.clear();
			mPathAdapter.setItems(mPaths);
			mPathAdapter.notifyDataSetChanged();
		}
	}

	private PassPointAdapter.OnViewClickListener getOnViewClickListener() {
		// Bridges the adapter's per-row remove and text clicks into TYPE_REMOVE and TYPE_PASS
		// events that carry the row position.
		return new PassPointAdapter.OnViewClickListener() {
			@Override
			public void onRemove(int pos) {
				dispatchEvent(SearchView.TYPE_REMOVE, pos);
			}

			@Override
			public void onTextClick(int pos) {
				dispatchEvent(SearchView.TYPE_PASS, pos);
			}
		};
	}

	@Override
	public void drop(int from, int to) {
		// Called by DragSortListView when a dragged row is released, and forwarded unchanged as an
		// item swap.
		dispatchSwap(from, to);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Looks up the tapped route in mPaths by row position and forwards that route's POI
		// string.
		dispatchSelect(mPaths.get(pos).getPois());
	}

	/**
	 * Unchecked cast; the caller's assignment picks T, so a wrong id type fails at that assignment
	 * with a ClassCastException.
	 */
	private <T extends View> T findView(View parent, int id) {
		return (T) parent.findViewById(id);
	}

	public static interface OnViewClickListener {
		/** 点击事件监听 */
		public void onViewClick(int type, int pos);

		/** 拖动监听 */
		public void onItemSwap(int from, int to);

		public void onLineSelect(String pois);
	}

	public void setOnViewClickListener(OnViewClickListener l) {
		mListener = l;
	}

	public void removeOnViewClickListener() {
		mListener = null;
	}

	private void dispatchEvent(int type, int pos) {
		if (mListener != null) {
			mListener.onViewClick(type, pos);
		}
	}

	private void dispatchSwap(int from, int to) {
		if (mListener != null) {
			mListener.onItemSwap(from, to);
		}
	}

	private void dispatchSelect(String pois) {
		if (mListener != null) {
			mListener.onLineSelect(pois);
		}
	}
}
