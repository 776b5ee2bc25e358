/*
 * Supplies the road icon layout to its BaseLinearLayout parent through getLayout. Its init hooks
 * and click handler are empty, so it adds no behaviour of its own.
 */
package com.melrenia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.melrenia.android.safenavi.R;
import com.melrenia.android.typhoon.view.base.BaseLinearLayout;

public class BlockIconView extends BaseLinearLayout{

	public BlockIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public BlockIconView(Context context) {
		super(context);
	}
	
	public BlockIconView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void initView() {
		
	}

	@Override
	protected void initEvent() {
		
	}
	
	@Override
	protected void initData() {
		
	}

	@Override
	protected int getLayout() {
		return R.layout.view_icon_road;
	}

	@Override
	public void onClick(View view) {
		
	}


}
