/*
 * Inflates the poi_detail layout directly into this LinearLayout when it is built from XML.
 */
package com.melrenia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.melrenia.android.safenavi.R;

public class PoiDetailView extends LinearLayout {

    private View mView;
    private Context mContext;

    public PoiDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mContext = context;
        initView();
    }

    private void initView() {
        // Because this view is passed as the root, inflate attaches the layout to it and returns
        // that root, so mView is this view itself.
        mView = LayoutInflater.from(mContext).inflate(R.layout.poi_detail, this);
    }

    /**
     * The cast is unchecked; T must match the found view's real class or the assignment throws
     * ClassCastException.
     */
    private <T extends View> T findView(int resid) {
        return (T) mView.findViewById(resid);
    }
}
