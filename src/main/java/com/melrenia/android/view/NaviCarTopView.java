/*
 * Top panel of car navigation that shows a title and a forecast message for the road ahead, with
 * fixed placeholder texts when either is missing.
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
 * 汽车导航上中方预报信息
 * 
 */
public class NaviCarTopView extends LinearLayout {

    private Context mContext;
    private View mView;

    private TextView tvTitle;
    
    private TextView tvMsg;

    public NaviCarTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
        initEvent();
    }

    private void initView() {
        mView = inflate(mContext, R.layout.navi_car_top, this);
        tvMsg = findView(R.id.tv_ahead_msg);
        tvTitle = findView(R.id.tv_navi_line_title);
    }

    private void initEvent() {

    }
    
    /**
     * A null or empty message, as judged by StringUtils.isNullOrEmpty, shows a fixed prompt
     * instead of leaving the label blank.
     */
    public void setAheadMsg(String msg) {
        if (StringUtils.isNullOrEmpty(msg)) {
            tvMsg.setText("正根据你的行驶方向,获取天气信息提示语");
        } else {
            tvMsg.setText(msg);
        }
    }
    
    /**
     * A missing title falls back to a fixed distance label in kilometres.
     */
    public void setAheadTitle(String title) {
        if (StringUtils.isNullOrEmpty(title)) {
            tvTitle.setText("前方5公里");
        } else {
            tvTitle.setText(title);
        }
    }
    
    /**
     * Sets the message before the title; the two labels are independent, so the order has no
     * visible effect.
     */
    public void setData(String title, String msg){
        setAheadMsg(msg);
        setAheadTitle(title);
    }
    
    @SuppressWarnings("unchecked")
    private <T extends View> T findView(int id) {
        return (T) mView.findViewById(id);
    }
}
