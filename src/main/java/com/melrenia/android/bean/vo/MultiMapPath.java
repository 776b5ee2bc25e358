package com.melrenia.android.bean.vo;

import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.List;

/**
 * 多路线计算结果中的一条路线
 * <p>
 * position is the route's place in the list shown, routeId the id AMapNavi gave it (used with
 * selectRouteId), strategy its planning strategy; difMiddle holds the points where it differs
 * from the other routes, when they are worked out.
 */
public class MultiMapPath {
    private AMapNaviPath path;
    private int routeId;
    private int position;
    private int strategy;
    private List<NaviLatLng> difMiddle;

    public MultiMapPath(AMapNaviPath path) {
        this.path = path;
    }

    public AMapNaviPath getPath() {
        return path;
    }

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getStrategy() {
        return strategy;
    }

    public void setStrategy(int strategy) {
        this.strategy = strategy;
    }

    public List<NaviLatLng> getDifMiddle() {
        return difMiddle;
    }

    public void setDifMiddle(List<NaviLatLng> difMiddle) {
        this.difMiddle = difMiddle;
    }
}
