/*
 * A small image whose scale pulses with an index. changeImage(resId, index) picks a pixel size
 * from a ten-entry table built at init and scales the image by that size divided by 5.
 */
package com.melrenia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.melrenia.android.safenavi.R;
import com.melrenia.android.typhoon.view.base.BaseLinearLayout;
import com.melrenia.android.util.ScreenUtils;

public class RedDotView extends BaseLinearLayout {
    private ImageView ivImage;
    private int[] mSize;

    public RedDotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RedDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RedDotView(Context context) {
        super(context);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initView() {
        ivImage = findView(R.id.iv_image);
    }

    @Override
    protected void initEvent() {
        // Entry i holds 5.0 − 0.5·i dp converted to pixels, so sizes shrink from 5 dp at index 0
        // to 0.5 dp at index 9.
        mSize = new int[10];
        for (int i = 0; i < 10; i++) {
            mSize[i] = ScreenUtils.convertDip2Px((float) (5.0 - i * 0.5));
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayout() {
        return R.layout.view_red_dot;
    }

    public void changeImage(int resId) {
        ivImage.setImageResource(resId);
    }

    public void changeImage(int resId, int index) {
        int px;
        // Indexes 0 to 9 read the table forward, and 10 to 19 read it backward (10 → mSize[9], 19
        // → mSize[0]), so 0 to 19 is one shrink-then-grow cycle. Any other index gives 0 and hides
        // the image at scale 0.
        if (index >= 0 && index <= 9) {
            px = mSize[index];
        } else if (index >= 10 && index <= 19) {
            px = mSize[19 - index];
        } else {
            px = 0;
        }

        ivImage.setImageResource(resId);
        // The scale is a pixel count divided by 5, so the resulting size depends on screen
        // density, not on dp alone.
        ivImage.setScaleX(px*1.0f/5);
        ivImage.setScaleY(px*1.0f/5);
    }
}
