/*
 * Top panel of ship navigation that shows distance, visibility, wind strength and wind direction
 * strings, plus a title and forecast message for the water ahead. Two setData overloads fill these
 * two groups separately. The title and message setters substitute fixed placeholders when given
 * nothing. The voice image is registered for clicks, which go to onClick.
 */
package com.melrenia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrenia.android.safenavi.R;
import com.melrenia.android.util.StringUtils;

/**
 * 顶部线路行驶信息
 * 
 */
public class NaviShipTopView extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    private View mView;

    private TextView tvDis;
    private TextView tvVis;
    private TextView tvWind;
    private TextView tvWindDirection;

    private TextView tvTitle;
    
    private TextView tvMsg;

    private ImageView ivVoice;

    public NaviShipTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
        initEvent();
    }

    private void initView() {
        mView = inflate(mContext, R.layout.navi_ship_top, this);
        tvDis = findView(R.id.tv_navi_line_distance);
        tvVis = findView(R.id.tv_navi_line_vis);
        tvWind = findView(R.id.tv_navi_line_wind);
        tvWindDirection = findView(R.id.tv_navi_line_wind_direction);
        ivVoice = findView(R.id.iv_navi_line_voice);
        tvMsg = findView(R.id.tv_ahead_msg);
        tvTitle = findView(R.id.tv_navi_line_title);
    }

    private void initEvent() {
        ivVoice.setOnClickListener(this);
    }
    
    /**
     * Four-string overload for the route readings; the values are shown as given, with no
     * fallback.
     */
    public void setData(String distance, String vis, String wind, String windDirection){
        tvDis.setText(distance);
        tvVis.setText(vis);
        tvWind.setText(wind);
        tvWindDirection.setText(windDirection);
    }
    
    /**
     * Falls back to the same fixed prompt as the car panel when StringUtils.isNullOrEmpty reports
     * the message as missing.
     */
    public void setAheadMsg(String msg) {
        if (StringUtils.isNullOrEmpty(msg)) {
            tvMsg.setText("正根据你的行驶方向,获取天气信息提示语");
        } else {
            tvMsg.setText(msg);
        }
    }
    
    /**
     * A missing title falls back to a label in nautical miles, the ship counterpart of the car
     * panel's kilometres.
     */
    public void setAheadTitle(String title) {
        if (StringUtils.isNullOrEmpty(title)) {
            tvTitle.setText("前方5海里");
        } else {
            tvTitle.setText(title);
        }
    }
    
    /**
     * Two-string overload; Java picks it over the four-string one by argument count.
     */
    public void setData(String title, String msg){
        setAheadTitle(title);
        setAheadMsg(msg);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T findView(int id) {
        return (T) mView.findViewById(id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case 0:
            break;
        default:
            break;
        }
    }
}
