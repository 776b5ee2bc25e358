/*
 * A map marker label that shows a port name, falling back to a default text when no name is given.
 */
package com.melrenia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.melrenia.android.safenavi.R;
import com.melrenia.android.typhoon.view.base.BaseLinearLayout;
import com.melrenia.android.util.StringUtils;

public class PortMarkerView extends BaseLinearLayout {
    private TextView tvName;

    public PortMarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PortMarkerView(Context context) {
        super(context);
    }

    public PortMarkerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        tvName = findView(R.id.tv_port_name);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayout() {
        return R.layout.view_port_marker;
    }

    @Override
    public void onClick(View v) {

    }

    public void setName(String name) {
        // A null or empty name shows "港口" instead of leaving the label blank.
        if (StringUtils.isNullOrEmpty(name)) {
            tvName.setText("港口");
        } else {
            tvName.setText(name);
        }
    }
}
