/*
 * Declares an adapter over TransactionHistory items on the shared base adapter; its getView
 * returns null for every position and builds no row.
 */
package com.melrenia.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melrenia.android.adapter.base.AbstractBaseAdapter;
import com.melrenia.android.serve.vo.TransactionHistory;

import java.util.List;

public class TransactionHistoryAdapter extends AbstractBaseAdapter<TransactionHistory>{
	public TransactionHistoryAdapter(Context ctx, List<TransactionHistory> items) {
		super(ctx, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
