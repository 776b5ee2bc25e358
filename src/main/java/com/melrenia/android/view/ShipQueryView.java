/*
 * Inflates the ship query dialog layout and sends taps on the query text and close icon to a
 * listener as EVENT_QUERY or EVENT_CLOSE. The caller then reads the typed ship name through
 * getKeyword. All three constructors run the same init.
 */
package com.melrenia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrenia.android.safenavi.R;

/**
 * 船舶查询窗口
 * 
 */
public class ShipQueryView extends LinearLayout implements View.OnClickListener
{
	public static final int EVENT_CLOSE = 1;
	public static final int EVENT_QUERY = 2;

	private Context mContext;
	private View mView;

	private TextView tvQuery;
	private ImageView ivClose;
	private EditText etShip;

	private OnViewClickListener mListener;

	public ShipQueryView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public ShipQueryView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	public ShipQueryView(Context context)
	{
		super(context);
		init(context);
	}

	private void init(Context context)
	{
		mContext = context;
		// Inflation must come before the lookups, since findView searches mView, the root returned
		// by inflate.
		mView = inflate(mContext, R.layout.dialog_query_ship, this);

		tvQuery = findView(R.id.tv_query);
		ivClose = findView(R.id.iv_query_close);
		etShip = findView(R.id.et_query_ship);

		tvQuery.setOnClickListener(this);
		ivClose.setOnClickListener(this);
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T findView(int id)
	{
		return (T) mView.findViewById(id);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_query_close:
				dispatchViewClickEvent(EVENT_CLOSE);
				break;
			case R.id.tv_query:
				dispatchViewClickEvent(EVENT_QUERY);
				break;
			default:
				break;
		}
	}

	public String getKeyword()
	{
		// Leading and trailing spaces are removed; blank input gives an empty string.
		return etShip.getText().toString().trim();
	}

	public static interface OnViewClickListener
	{
		void onViewClick(int id);
	}

	public void setOnViewClickListener(OnViewClickListener l)
	{
		mListener = l;
	}

	private void dispatchViewClickEvent(int id)
	{
		// With no listener set, taps are ignored.
		if (mListener != null)
		{
			mListener.onViewClick(id);
		}
	}
}
