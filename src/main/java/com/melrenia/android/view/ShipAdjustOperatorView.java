/*
 * Shows a menu for one stop in an ordered list of route points, where the start is position 0 and
 * the end is total minus 1. The constructor stores the count, position and maximum before
 * inflating, so initUI can choose which actions to show. Taps on the actions or on cancel are
 * turned into TYPE_ codes and forwarded to the one registered listener; with no listener set, taps
 * are ignored.
 */
package com.melrenia.android.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrenia.android.safenavi.R;

/**
 * 操作列表View
 */
public class ShipAdjustOperatorView extends LinearLayout implements View.OnClickListener {

	private View mView;
	private Context mContext;
	private TextView tvCancel, tvTitle;
	private OnViewClickListener mListener;
	private LinearLayout llMove, llUp, llDown, llAdd, llRemove;

	public static final int TYPE_CANCEL = 0;
	public static final int TYPE_MOVE = 1;
	public static final int TYPE_UP = 2;
	public static final int TYPE_DOWN = 3;
	public static final int TYPE_ADD = 4;
	public static final int TYPE_REMOVE = 5;

	/**
	 * These defaults are always replaced by the constructor arguments before they are read.
	 */
	private int mTotal = 2;// 总个数
	private int mPosition = 0;// 当前位置
	private int mMax = 6;// 最大数

	public ShipAdjustOperatorView(Context context, int total, int position, int max) {
		super(context);
		mTotal = total;
		mPosition = position;
		mMax = max;
		// init has to run before initUI, because initUI sets visibility on views that initView
		// looks up.
		init(context);
		initUI();
	}

	private void init(Context context) {
		mContext = context;
		initView();
		initEvent();
		initData();
	}

	private void initView() {
		// findView searches mView, so mView must be assigned here before any lookup.
		mView = inflate(mContext, R.layout.adjust_operator_view, this);
		tvTitle = (TextView) findView(R.id.tv_operator_title);
		tvCancel = (TextView) findView(R.id.tv_operator_cancel);
		llMove = (LinearLayout) findView(R.id.ll_operator_drag);
		llUp = (LinearLayout) findView(R.id.ll_operator_up);
		llDown = (LinearLayout) findView(R.id.ll_operator_down);
		llAdd = (LinearLayout) findView(R.id.ll_operator_add);
		llRemove = (LinearLayout) findView(R.id.ll_operator_remove);
	}

	private void initEvent() {
		tvCancel.setOnClickListener(this);
		llMove.setOnClickListener(this);
		llUp.setOnClickListener(this);
		llDown.setOnClickListener(this);
		llAdd.setOnClickListener(this);
		llRemove.setOnClickListener(this);
	}

	private void initData() {

	}

	private void initUI() {
		// hideAll leaves llMove untouched, so in the middle-point branch the move item keeps
		// whatever visibility the layout gives it.
		hideAll();
		// Position 0 is checked first, so with a total of 1 the start branch wins even though 0
		// also equals total minus 1.
		if (mPosition == 0) {// 起点
			tvTitle.setText("修改起点");
			llMove.setVisibility(View.VISIBLE);
			llAdd.setVisibility(View.VISIBLE);
		} else if (mPosition == mTotal - 1) {// 终点
			tvTitle.setText("修改终点");
			llMove.setVisibility(View.VISIBLE);
		} else {// 中间
			tvTitle.setText("修改途径点");
			// Up is hidden for the first middle point and down for the last, and both need more
			// than three points. For example, with total 5, position 1 shows only down, position 3
			// shows only up, and position 2 shows both; with total 3, position 1 shows neither.
			if (mPosition != 1 && mTotal >3) {
				llUp.setVisibility(View.VISIBLE);
			}
			if (mPosition != (mTotal - 2) && mTotal > 3) {
				llDown.setVisibility(View.VISIBLE);
			}

			llRemove.setVisibility(View.VISIBLE);
			// Adding is offered while total is below max; for example, total 6 with max 6 hides
			// the add item.
			if (mTotal < mMax) {
				llAdd.setVisibility(View.VISIBLE);
			}
		}
	}

	/** 隐藏上移、下移、添加和删除项 */
	private void hideAll() {
		llUp.setVisibility(View.GONE);
		llDown.setVisibility(View.GONE);
		llAdd.setVisibility(View.GONE);
		llRemove.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Each of the six clickable views maps to exactly one TYPE_ code, with cancel mapping to
		// TYPE_CANCEL (0).
		switch (v.getId()) {
		case R.id.ll_operator_drag:
			dispatchViewClickEvent(TYPE_MOVE);
			break;
		case R.id.ll_operator_up:
			dispatchViewClickEvent(TYPE_UP);
			break;
		case R.id.ll_operator_down:
			dispatchViewClickEvent(TYPE_DOWN);
			break;
		case R.id.ll_operator_add:
			dispatchViewClickEvent(TYPE_ADD);
			break;
		case R.id.ll_operator_remove:
			dispatchViewClickEvent(TYPE_REMOVE);
			break;
		case R.id.tv_operator_cancel:
			dispatchViewClickEvent(TYPE_CANCEL);
			break;
		}
	}

	/**
	 * Unchecked cast to whatever view type the caller assigns the result to.
	 */
	private <T extends View> T findView(int id) {
		return (T) mView.findViewById(id);
	}

	public static interface OnViewClickListener {
		/** 点击事件监听 */
		public void onViewClick(int type);
	}

	public void setOnViewClickListener(OnViewClickListener l) {
		mListener = l;
	}

	public void removeOnViewClickListener() {
		mListener = null;
	}

	private void dispatchViewClickEvent(int type) {
		if (mListener != null) {
			mListener.onViewClick(type);
		}
	}
}
