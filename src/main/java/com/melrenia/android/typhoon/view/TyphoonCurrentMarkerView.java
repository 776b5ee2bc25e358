/*
 * Marker view that supplies view_typhoon_current_marker as its layout to BaseLinearLayout and
 * looks up iv_image in initView; setSize and setImage then act on that ImageView. The click, event
 * and data hooks are empty.
 */
package com.melrenia.android.typhoon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrenia.android.safenavi.R;
import com.melrenia.android.typhoon.view.base.BaseLinearLayout;

public class TyphoonCurrentMarkerView extends BaseLinearLayout {
	private ImageView ivImage;

	public TyphoonCurrentMarkerView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public TyphoonCurrentMarkerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TyphoonCurrentMarkerView(Context context) {
		super(context);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void initView() {
		ivImage = (ImageView) findView(R.id.iv_image);
	}

	@Override
	protected void initEvent() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected int getLayout() {
		return R.layout.view_typhoon_current_marker;
	}

	public void setSize(int size) {
		// The cast requires iv_image's parent to be a LinearLayout. The size is in pixels and sets
		// width and height alike, so the image stays square.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivImage.getLayoutParams();
		lp.height = size;
		lp.width = size;
		ivImage.setLayoutParams(lp);
	}

	public void setImage(int resourceID) {
		ivImage.setImageResource(resourceID);
	}

}
