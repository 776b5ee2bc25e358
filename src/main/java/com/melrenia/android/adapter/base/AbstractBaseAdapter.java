/*
 * Base list adapter that keeps a context, an inflater built from it and the item list. Subclasses
 * supply getView, and can use findView and dispatchViewClick to report clicks to one replaceable
 * listener.
 */
package com.melrenia.android.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.List;


public abstract class AbstractBaseAdapter<U> extends BaseAdapter {
	protected Context mContext;
	protected LayoutInflater mInflater;
	/**
	 * findView(int) searches this view, so a subclass must assign it before calling that overload.
	 */
	protected View mView;
	protected List<U> mItems;

	public AbstractBaseAdapter(Context context, List<U> items) {
		super();
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.mItems = items;
	}

	/**
	 * Only swaps the list reference; nothing here refreshes the attached view.
	 */
	public void setItems(List<U> items) {
		this.mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T findView(View parent, int id) {
		return (T) parent.findViewById(id);
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T findView(int id) {
		return (T) mView.findViewById(id);
	}

	protected OnViewClickListener mListener;

	public interface OnViewClickListener {
		void onViewClick(int position, int viewId);
	}

	public void setOnViewClickListener(OnViewClickListener listener) {
		mListener = listener;
	}

	public void removeOnViewClickListener() {
		mListener = null;
	}

	/**
	 * Does nothing while no listener is set.
	 */
	protected void dispatchViewClick(int position, int viewId) {
		if (mListener != null)
			mListener.onViewClick(position, viewId);
	}
}
