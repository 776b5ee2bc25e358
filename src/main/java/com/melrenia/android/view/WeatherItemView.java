package com.melrenia.android.view;

import android.content.Context;

/**
 * 天气气泡中的一行：两个天气项（标题与值）
 * <p>
 * The same row as PortRealView, whose setData fills it; a null second item leaves that half blank.
 */
public class WeatherItemView extends PortRealView {

    public WeatherItemView(Context context) {
        super(context);
    }
}
