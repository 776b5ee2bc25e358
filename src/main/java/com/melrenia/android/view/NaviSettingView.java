/*
 * Settings panel with a spacer at the top and a finish button. Tapping finish reports TYPE_FINISH
 * to one OnViewClickListener, if one is set. setTopHeight lets the host resize the spacer.
 */
package com.melrenia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrenia.android.safenavi.R;

/**
 * 实景地图设置布局
 * 
 */
public class NaviSettingView extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    private View mView;

    private View vTop;

    private TextView tvFinish;

    /**
     * Value sent to onViewClick when finish is tapped.
     */
    public static final int TYPE_FINISH = 0;

    private OnViewClickListener mListener;

    public NaviSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
        initEvent();
    }

    private void initView() {
        mView = inflate(mContext, R.layout.navi_settings, this);
        vTop = findView(R.id.v_navi_settings_top);
        tvFinish = findView(R.id.tv_navi_setting_finish);
    }

    private void initEvent() {
        tvFinish.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_navi_setting_finish:
            dispatchViewClick(TYPE_FINISH);
            break;
        default:
            break;
        }
    }

    /**
     * The height is in pixels. The cast requires the spacer's parent in the layout to be a
     * LinearLayout; otherwise it throws ClassCastException. Setting the params again requests a
     * new layout, so the change takes effect.
     */
    public void setTopHeight(int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vTop.getLayoutParams();
        params.height = height;
        vTop.setLayoutParams(params);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T findView(int id) {
        return (T) mView.findViewById(id);
    }

    /**
     * 视图点击事件接口
     * 
     */
    public interface OnViewClickListener {
        void onViewClick(int viewType);
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        mListener = listener;
    }

    public void removeOnViewClickListener() {
        mListener = null;
    }

    /**
     * Ignored when no listener is set.
     */
    private void dispatchViewClick(int viewType) {
        if (mListener != null) {
            mListener.onViewClick(viewType);
        }
    }
}
