/*
 * Shows one forecast entry: date, weekday, weather, temperature and wind force and direction. Each
 * field after the first two has a Chinese label prefix. setData fills the fields from a Forecast,
 * and a null Forecast resets them through clearData.
 */
package com.melrenia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.melrenia.android.safenavi.R;
import com.melrenia.android.serve.vo.Forecast;
import com.melrenia.android.typhoon.view.base.BaseLinearLayout;
import com.melrenia.android.util.StringUtils;

public class PortForecastWeatherView extends BaseLinearLayout {
    private TextView tvDate;
    private TextView tvDay;
    private TextView tvWeather;
    private TextView tvTemp;
    private TextView tvWindV;
    private TextView tvWindD;

    public PortForecastWeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PortForecastWeatherView(Context context) {
        super(context);
    }

    public PortForecastWeatherView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        tvDate = findView(R.id.tv_forecast_date);
        tvDay = findView(R.id.tv_forecast_day);
        tvWeather = findView(R.id.tv_forecast_weather);
        tvTemp = findView(R.id.tv_forecast_temp);
        tvWindV = findView(R.id.tv_forecast_wv);
        tvWindD = findView(R.id.tv_forecast_wd);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {
        // A new view starts with empty date and weekday and with bare labels, the same state as
        // setData(null).
        clearData();
    }

    @Override
    protected int getLayout() {
        return R.layout.view_weather_forecast;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Keeps the label prefixes so the rows stay readable when there is no data.
     */
    private void clearData() {
        tvDate.setText("");
        tvDay.setText("");
        tvTemp.setText("温度:");
        tvWeather.setText("天气:");
        tvWindV.setText("风力:");
        tvWindD.setText("风向:");
    }

    public void setData(Forecast forecast) {
        if (forecast == null) {
            clearData();
        } else {
            String date = forecast.getDateTime();
            if (StringUtils.isNullOrEmpty(date)) {
                tvDate.setText("");
            } else {
                tvDate.setText(date);
            }

            String day = forecast.getWeekDay();
            if (StringUtils.isNullOrEmpty(day)) {
                tvDay.setText("");
            } else {
                tvDay.setText(day);
            }

            String[] weathers = forecast.getWtString();
            // The array needs at least two elements, and only the first is shown. For example,
            // {"晴","多云"} gives "天气:晴", while a null, empty or one-element array leaves only "天气:".
            if (weathers == null || weathers.length <= 1 || StringUtils.isNullOrEmpty(weathers[0])) {
                tvWeather.setText("天气:");
            } else {
                tvWeather.setText("天气:" + weathers[0]);
            }

            String minTemp = forecast.getMinTemp();
            String maxTemp = forecast.getMaxTemp();
            // Both present gives a range, e.g. min "12" and max "20" give "温度:12-20℃". With one
            // value only that value is shown with ℃. With neither, the label stands alone.
            if (!StringUtils.isNullOrEmpty(minTemp) && !StringUtils.isNullOrEmpty(maxTemp)) {
                tvTemp.setText("温度:" + minTemp + "-" + maxTemp + "℃");
            } else if (!StringUtils.isNullOrEmpty(minTemp)) {
                tvTemp.setText("温度:" + minTemp + "℃");
            } else if (!StringUtils.isNullOrEmpty(maxTemp)) {
                tvTemp.setText("温度:" + maxTemp + "℃");
            } else {
                tvTemp.setText("温度:");
            }

            String[] windVs = forecast.getWindV();
            // Same rule as the weather array: two or more elements are required, and only the
            // first is displayed.
            if (windVs == null || windVs.length <= 1 || StringUtils.isNullOrEmpty(windVs[0])) {
                tvWindV.setText("风力:");
            } else {
                tvWindV.setText("风力:" + windVs[0]);
            }

            String[] windDs = forecast.getWindD();
            // Wind direction follows the same two-element rule and shows the first element.
            if (windDs == null || windDs.length <= 1 || StringUtils.isNullOrEmpty(windDs[0])) {
                tvWindD.setText("风向:");
            } else {
                tvWindD.setText("风向:" + windDs[0]);
            }
        }
    }
}
