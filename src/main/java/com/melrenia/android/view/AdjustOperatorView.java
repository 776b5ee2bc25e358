/*
 * A panel of edit actions for one point in a route of mTotal points, where position 0 is the start
 * and mTotal-1 is the end. The constructor stores total, position and max, then inflates the
 * layout and wires the clicks. initUI then picks the title and which of up, down, add and remove
 * to show. Each tap becomes one TYPE_ code passed to the single registered listener.
 */
package com.melrenia.android.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrenia.android.safenavi.R;

/**
 * 描述：修改操作视图
 */
public class AdjustOperatorView extends LinearLayout implements View.OnClickListener{
	//类型
	public static final int TYPE_CANCEL = 0;
	/**
	 * hideAll leaves the move and cancel controls untouched, so initUI never hides them.
	 */
	public static final int TYPE_MOVE = 1;
	public static final int TYPE_UP = 2;
	public static final int TYPE_DOWN = 3;
	public static final int TYPE_ADD = 4;
	public static final int TYPE_REMOVE = 5;
	//控件
	private TextView tvTitle;
	private TextView tvCancel;
	private LinearLayout llMove; 
	private LinearLayout llUp;
	private LinearLayout llDown;
	private LinearLayout llAdd;
	private LinearLayout llRemove;
	
	/**
	 * Defaults that the constructor always overwrites.
	 */
	private int mTotal = 2;
	private int mPosition = 0;
	private int mMax = 6;
	private View mView;
	private Context mContext;
	private OnViewClickListener mListener;
	/**
	 * 描述：指定途径点的位置
	 * @param position
	 */
	public AdjustOperatorView(Context context, int total, int position,int max) {
		super(context);
		mTotal = total;
		mPosition = position;
		mMax = max;
		init(context);
		initUI();
	}
	
	
	/**
	 * 初始化
	 *
	 */
	private void init(Context context) {
		this.mContext = context;
		initView();
		initEvent();
		initData();
	}
	
	
	/**
	 * 初始化视图
	 *
	 */
	private void initView() {
		mView = inflate(mContext, R.layout.adjust_operator_view, this);
		tvTitle = findView(R.id.tv_operator_title); 
		tvCancel = findView(R.id.tv_operator_cancel);
		llMove = findView(R.id.ll_operator_drag);
		llUp = findView(R.id.ll_operator_up);
		llDown = findView(R.id.ll_operator_down);
		llAdd = findView(R.id.ll_operator_add);
		llRemove = findView(R.id.ll_operator_remove);
	}
	
	
	/**
	 * 初始化事件
	 *
	 */
	private void initEvent() {
		tvCancel.setOnClickListener(this);
		llMove.setOnClickListener(this);
		llUp.setOnClickListener(this);
		llDown.setOnClickListener(this);
		llAdd.setOnClickListener(this);
		llRemove.setOnClickListener(this);
	}
	
	
	/**
	 * 初始化数据
	 *
	 */
	private void initData() {
		
	}
	
	/**
	 * 描述：根据类型刷新界面
	 * @return void
	 */
	private void initUI(){
		hideAll();
		// Example: with total 4, max 6 and position 1, the title is the waypoint title. Up is
		// hidden because this is the first waypoint. Down is shown (1 != 2 and 4 > 3), and so are
		// remove and add (4 < 6). With total 3 the only waypoint gets neither up nor down.
		if (mPosition == 0) {//开始点
			tvTitle.setText("修改起点");
			if (mTotal<mMax) {
				llAdd.setVisibility(View.VISIBLE);
			}
		}else if (mPosition == (mTotal-1)) {
			tvTitle.setText("修改终点");
		}else {
			tvTitle.setText("修改途径点");
			//第一个途径点不显示上移按钮
			if (mPosition != 1 && mTotal > 3) {
				llUp.setVisibility(View.VISIBLE);
			}
			//最后一个途径点不显示下移按钮
			if (mPosition != mTotal-2 && mTotal > 3) {
				llDown.setVisibility(View.VISIBLE);
			}
			llRemove.setVisibility(View.VISIBLE);
			if (mTotal < mMax) {
				llAdd.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * 描述：隐藏所有
	 * @return void
	 */
	private void hideAll(){
		llUp.setVisibility(View.GONE);
		llDown.setVisibility(View.GONE);
		llAdd.setVisibility(View.GONE);
		llRemove.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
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
	 * 描述：查找子控件
	 * @param id
	 * @param <T>
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private <T extends View> T findView(int id) {
		return (T) mView.findViewById(id);
	}
	
	public void setOnViewClickListener(OnViewClickListener listener) {
		mListener = listener;
	}

	public void removeOnViewClickListener() {
		mListener = null;
	}

	/**
	 * Events are dropped when no listener is set.
	 */
	private void dispatchViewClickEvent(int type) {
		if (mListener != null) {
			mListener.onViewClick(type);
		}
	}

	public interface OnViewClickListener {
		void onViewClick(int type);
	}
}
