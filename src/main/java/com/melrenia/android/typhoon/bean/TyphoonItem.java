/*
 * Holds one typhoon track point as parsed from XML: two wind values, position, time, publisher,
 * type, interval and tip display values. Static arrays, matched by index, are combined once at
 * class load into maps from each publisher code to a display name, a pColors value and a drawable
 * resource. getPublishPosition returns a code's index in that same order, so it can be used
 * directly with pRes.
 */
package com.melrenia.android.typhoon.bean;

import android.annotation.SuppressLint;

import com.melrenia.android.safenavi.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TyphoonItem {

    /**
     * The parser sets this to -1 when the text is not numeric, and does the same for latitude,
     * longitude, time, type and interval.
     */
    private float wind10;
    private float wind7;
    private double latitude;

    /**
     * Raw coordinate text, kept even when the parsed latitude or longitude fell back to -1.
     */
    private String lat;
    private String lon;

    private double longitude;
    /**
     * Milliseconds, as toString passes it straight to new Date.
     */
    private long time;
    private String publisher;
    private int type;
    private int interval;
    private String tipColor;
    private String tipText;

    /**
     * These arrays and pRes below are matched by index and must keep the same length and order; a
     * shorter companion array would throw in the static block when the class loads.
     */
    private static final String[] publisherCodes = new String[] { "BABJ", "BEHZ", "RJTD", "PGTW", "ECWM", "VHHH", "RCTP", "RKSL" };
    private static final String[] publisherCnNames = new String[] { "中央台", "浙江台", "东京", "关岛", "欧洲", "香港", "台湾", "韩国" };
    private static final int[] pColors = { -2388619, -10785291, -10561581, -4603025, 268340892, -3094939, -6400877, -11481156 };
    public static final int[] pRes = { R.drawable.round_fill_h1, R.drawable.round_fill_h3, R.drawable.round_fill_h2, R.drawable.round_fill_h4, R.drawable.round_fill_h5,
            R.drawable.round_fill_h6, R.drawable.round_fill_h7, R.drawable.round_fill_h8 };
    public static final int[] colors = { -16711713, -68864, -94164, -130044, -116061, -5373735 };

    public static final Map<String, String> names = new HashMap<String, String>();

    public static final Map<String, Integer> publisherColors = new HashMap<String, Integer>();

    public static final Map<String, Integer> publisherRes = new HashMap<String, Integer>();

    static {
        // Each code takes its name, value and resource from the same index, so reordering just one
        // array mismatches all three maps.
        for (int i = 0; i < publisherCodes.length; i++) {
            names.put(publisherCodes[i], publisherCnNames[i]);
            publisherColors.put(publisherCodes[i], pColors[i]);
            publisherRes.put(publisherCodes[i], pRes[i]);
        }
    }

    /**
     * Linear search by exact match; an unknown or null code gives -1, and any other result indexes
     * the same entry in pRes.
     */
    public static int getPublishPosition(String code) {
        for (int i = 0; i < publisherCodes.length; i++) {
            if (publisherCodes[i].equals(code)) return i;
        }
        return -1;
    }

    public float getWind10() {
        return wind10;
    }

    public void setWind10(float wind10) {
        this.wind10 = wind10;
    }

    public float getWind7() {
        return wind7;
    }

    public void setWind7(float wind7) {
        this.wind7 = wind7;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public String getTipColor() {
        return tipColor;
    }

    public void setTipColor(String tipColor) {
        this.tipColor = tipColor;
    }

    public String getTipText() {
        return tipText;
    }

    public void setTipText(String tipText) {
        this.tipText = tipText;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{台风信息:");
        sb.append("10级别风圈:");
        sb.append(wind10);
        sb.append(" ");
        sb.append("7级别风圈:");
        sb.append(wind7);
        sb.append(" ");
        sb.append("经纬度:");
        sb.append("(");
        sb.append(latitude);
        sb.append(",");
        sb.append(longitude);
        sb.append(") ");
        sb.append("当前时间");
        // A new formatter is built on each call and uses the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sb.append(format.format(new Date(time)));
        sb.append(" ");
        sb.append("发布单位:");
        sb.append(publisher);
        sb.append(" ");
        sb.append("风类型");
        sb.append(type);
        sb.append(" ");
        sb.append("有效时间:");
        sb.append(interval);
        sb.append("}");
        return sb.toString();
    }
}
