/*
 * Alert panel with a title and a message line. setData sets the title and then the message, and
 * each setter clears its label when given nothing.
 */
package com.melrenia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrenia.android.safenavi.R;
import com.melrenia.android.util.StringUtils;

/**
 * 警报信息
 * 
 */
public class NaviWeatherTopView extends LinearLayout {
    
    private Context mContext;
    private View mView;
    
    private TextView tvTitle;
    private TextView tvMsg;
    
    public NaviWeatherTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        mView = inflate(mContext, R.layout.navi_weather_top, this);
        tvMsg = findView(R.id.tv_ahead_msg);
        tvTitle = findView(R.id.tv_ahead_title);
    }
    
    /**
     * A null or empty message, as judged by StringUtils.isNullOrEmpty, clears the label rather
     * than keeping the previous text.
     */
    public void setAheadMsg(String msg) {
        if (StringUtils.isNullOrEmpty(msg)) {
            tvMsg.setText("");
        } else {
            tvMsg.setText(msg);
        }
    }
    
    /**
     * Same rule for the title; unlike the car and ship panels, there is no placeholder text.
     */
    public void setAheadTitle(String title) {
        if (StringUtils.isNullOrEmpty(title)) {
            tvTitle.setText("");
        } else {
            tvTitle.setText(title);
        }
    }

    public void setData(String title, String msg) {
        setAheadTitle(title);
        setAheadMsg(msg);
    }
    
    @SuppressWarnings("unchecked")
    private <T extends View> T findView(int id) {
        return (T) mView.findViewById(id);
    }
}
