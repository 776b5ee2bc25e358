/*
 * Shows two title/value rows of port readings, each filled from a KeyValue. Titles get a colon
 * appended. A value is suffixed with ℃ when its title is exactly "温度".
 */
package com.melrenia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.melrenia.android.safenavi.R;
import com.melrenia.android.serve.vo.KeyValue;
import com.melrenia.android.typhoon.view.base.BaseLinearLayout;
import com.melrenia.android.util.StringUtils;

public class PortRealView extends BaseLinearLayout {
    private TextView tvKey1;
    private TextView tvValue1;
    private TextView tvKey2;
    private TextView tvValue2;

    public PortRealView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PortRealView(Context context) {
        super(context);
    }

    public PortRealView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        tvKey1 = findView(R.id.tv_weather_key);
        tvValue1 = findView(R.id.tv_weather_value);
        tvKey2 = findView(R.id.tv_weather_key2);
        tvValue2 = findView(R.id.tv_weather_value2);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayout() {
        return R.layout.view_port_real;
    }

    @Override
    public void onClick(View v) {

    }

    public void setData(KeyValue keyValue, KeyValue keyValue2) {
        // A null first pair, or one with an empty title, shows "未知:" as its key. A missing value
        // leaves the value text empty.
        if (keyValue != null) {
            if (StringUtils.isNullOrEmpty(keyValue.getTitle())) {
                tvKey1.setText("未知:");
            } else {
                tvKey1.setText(keyValue.getTitle() + ":");
            }

            if (StringUtils.isNullOrEmpty(keyValue.getValue())) {
                tvValue1.setText("");
            } else {
                // The unit is added only on an exact title match. Title "温度" with value "25" shows
                // "25℃"; any other title shows the value unchanged.
                if ("温度".equals(keyValue.getTitle())) {
                    tvValue1.setText(keyValue.getValue() + "℃");
                } else {
                    tvValue1.setText(keyValue.getValue());
                }
            }
        } else {
            tvKey1.setText("未知:");
            tvValue1.setText("");
        }

        if (keyValue2 != null) {
            if (StringUtils.isNullOrEmpty(keyValue2.getTitle())) {
                tvKey2.setText("未知:");
            } else {
                tvKey2.setText(keyValue2.getTitle() + ":");
            }
            if (StringUtils.isNullOrEmpty(keyValue2.getValue())) {
                tvValue2.setText("");
            } else {
                if ("温度".equals(keyValue2.getTitle())) {
                    tvValue2.setText(keyValue2.getValue() + "℃");
                } else {
                    tvValue2.setText(keyValue2.getValue());
                }
            }
        } else {
            // Unlike the first row, a null second pair blanks both its key and value, so the row
            // shows nothing instead of "未知:".
            tvKey2.setText("");
            tvValue2.setText("");
        }
    }
}
