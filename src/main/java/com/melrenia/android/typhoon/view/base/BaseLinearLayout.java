package com.melrenia.android.typhoon.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 自定义组合控件基类（LinearLayout）
 * <p>
 * The layout of getLayout() is inflated into this view, then initView, initEvent and initData run
 * in that order. Subclasses report their clicks through dispatchViewClickEvent to the listener
 * set with setOnViewClickListener.
 */
public abstract class BaseLinearLayout extends LinearLayout implements View.OnClickListener {
	protected Context mContext;
	private View mView;

	private OnViewClickListener mListener;

	public BaseLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public BaseLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BaseLinearLayout(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		mView = inflate(mContext, getLayout(), this);
		initView();
		initEvent();
		initData();
	}

	protected abstract void initView();

	protected abstract void initEvent();

	protected abstract void initData();

	protected abstract int getLayout();

	@SuppressWarnings("unchecked")
	protected <T extends View> T findView(int id) {
		return (T) mView.findViewById(id);
	}

	public interface OnViewClickListener {
		void onViewClick(int position);
	}

	public void setOnViewClickListener(OnViewClickListener l) {
		mListener = l;
	}

	protected void dispatchViewClickEvent(int type) {
		if (mListener != null) {
			mListener.onViewClick(type);
		}
	}
}
