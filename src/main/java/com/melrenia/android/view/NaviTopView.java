/*
 * Top bar of route guidance that shows a turn icon, distance, from and to names, and a collapsible
 * weather alert box. updateRouteInfo fills the route line, updateAlert sets the styled alert text,
 * and showWeatherAlert and hideWeatherAlert toggle the box. A tap on the delete icon hides the
 * alert and then reports TYPE_ALERT, and a tap on the voice icon reports TYPE_VOICE. Both go to
 * one OnViewClickListener, if one is set.
 */
package com.melrenia.android.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrenia.android.safenavi.R;
import com.melrenia.android.util.NaviConst;

/**
 * 顶部线路行驶信息
 * 
 */
public class NaviTopView extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    private View mView;
    private ImageView ivIcon;
    private ImageView ivDel;
    private ImageView ivVoice;

    private TextView tvDistance;
    private TextView tvFrom;
    private TextView tvTo;
    private TextView tvWeather;

    private LinearLayout llAlert;

    /**
     * Codes passed to onViewClick to say which icon was tapped.
     */
    public static final int TYPE_ALERT = 1;
    public static final int TYPE_VOICE = 2;

    private OnViewClickListener mListener;

    public NaviTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
        initEvent();
    }

    private void initView() {
        mView = inflate(mContext, R.layout.navi_top, this);
        tvDistance = findView(mView, R.id.tv_navi_line_distance);
        tvFrom = findView(mView, R.id.tv_navi_line_from);
        tvTo = findView(mView, R.id.tv_navi_line_to);
        tvWeather = findView(mView, R.id.tv_navi_line_weather);
        ivIcon = findView(mView, R.id.iv_navi_line_icon);
        ivDel = findView(mView, R.id.iv_navi_del);
        ivVoice = findView(mView, R.id.iv_navi_line_voice);
        llAlert = findView(mView, R.id.ll_navi_alert);
    }

    private void initEvent() {
        ivDel.setOnClickListener(this);
        ivVoice.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.iv_navi_del:
            // Hides the box before notifying, so the listener sees it already gone.
            hideWeatherAlert();
            dispatchEvent(TYPE_ALERT);
            break;
        case R.id.iv_navi_line_voice:
            dispatchEvent(TYPE_VOICE);
            break;
        default:
            break;
        }
    }

    public void showWeatherAlert() {
        llAlert.setVisibility(View.VISIBLE);
    }

    public void hideWeatherAlert() {
        llAlert.setVisibility(View.GONE);
    }

    /**
     * Takes a SpannableStringBuilder so that colours or styles set by the caller carry into the
     * label; the box's visibility is not changed here.
     */
    public void updateAlert(SpannableStringBuilder sb) {
        tvWeather.setText(sb);
    }

    public void updateRouteInfo(int iconType, String distance, String from, String to) {
        tvDistance.setText(distance);
        tvFrom.setText(from);
        tvTo.setText(to);
        // iconType indexes NaviConst.ICONTYPES directly, so it must lie within that array; a value
        // outside it throws ArrayIndexOutOfBoundsException after the three texts have already been
        // set.
        ivIcon.setImageResource(NaviConst.ICONTYPES[iconType]);
    }

    /**
     * Exposes the alert box itself so the caller can change it beyond showing and hiding.
     */
    public LinearLayout getAlertLinearLayout() {
        return llAlert;
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T findView(View parent, int id) {
        return (T) parent.findViewById(id);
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

    private void dispatchEvent(int viewType) {
        if (mListener != null) {
            mListener.onViewClick(viewType);
        }
    }
}
