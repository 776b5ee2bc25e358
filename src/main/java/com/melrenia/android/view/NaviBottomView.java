/*
 * Bottom bar of the navigation screen that shows remaining distance and time as ready-made strings
 * and offers close and settings buttons. Taps on the two image buttons are mapped to TYPE_CLOSE or
 * TYPE_SETTING and forwarded to one OnViewClickListener, if one is set. changeTheme recolours the
 * background and the two caption labels, and clear empties both values.
 */
package com.melrenia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrenia.android.safenavi.R;

/**
 * 底部线路行驶信息
 * 
 */
public class NaviBottomView extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    private View mView;

    private ImageView ivClose;
    private ImageView ivSetting;

    private TextView tvDistance;
    private TextView tvTime;
    private TextView tvDisTitle;
    private TextView tvTimeTitle;

    private LinearLayout llBg;

    /**
     * Codes passed to OnViewClickListener.onViewClick to say which button was tapped.
     */
    public static final int TYPE_CLOSE = 1;
    public static final int TYPE_SETTING = 2;

    private OnViewClickListener mListener;

    /**
     * Only the attribute constructor exists, so this view can only be created with an
     * AttributeSet, as from a layout file.
     */
    public NaviBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
        initEvent();
    }

    private void initView() {
        mView = inflate(mContext, R.layout.navi_bottom_navi, this);
        ivClose = findView(R.id.iv_navi_exit);
        ivSetting = findView(R.id.iv_navi_settings);
        tvDistance = findView(R.id.tv_navi_distance);
        tvTime = findView(R.id.tv_navi_time);
        llBg = findView(R.id.ll_navi_bg);
        tvDisTitle = findView(R.id.tv_navi_distance_title);
        tvTimeTitle = findView(R.id.tv_navi_time_title);
    }

    private void initEvent() {
        ivClose.setOnClickListener(this);
        ivSetting.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_navi_exit:
            dispatchViewClick(TYPE_CLOSE);
            break;
        case R.id.iv_navi_settings:
            dispatchViewClick(TYPE_SETTING);
            break;
        default:
            break;
        }
    }

    /**
     * The text is shown exactly as given; any units or formatting come from the caller.
     */
    public void setDistance(String distance) {
        tvDistance.setText(distance);
    }

    public void setTime(String time) {
        tvTime.setText(time);
    }

    public void setDisAndTime(String distance, String time) {
        tvDistance.setText(distance);
        tvTime.setText(time);
    }

    /**
     * bgId goes to setBackgroundColor, so it is taken as a colour value such as 0xFF202020, not a
     * resource id; textColor is also a colour value. Only the captions change colour, not the
     * distance and time values.
     */
    public void changeTheme(int bgId, int textColor) {
        llBg.setBackgroundColor(bgId);
        tvTimeTitle.setTextColor(textColor);
        tvDisTitle.setTextColor(textColor);
    }

    /**
     * Empties both values; the captions stay.
     */
    public void clear() {
        tvTime.setText("");
        tvDistance.setText("");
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
     * Does nothing when no listener is set.
     */
    private void dispatchViewClick(int viewType) {
        if (mListener != null) {
            mListener.onViewClick(viewType);
        }
    }
}
