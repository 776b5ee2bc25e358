/*
 * Describes one straight leg of a ship's track: its end coordinates, the index range it covers in
 * a larger point sequence, and its angle to north. A caller finds the leg holding an index with
 * isInStep, then turns that index, which may be fractional, into a progress ratio and a position
 * along the leg, either by interpolating latitude and longitude directly or by interpolating
 * screen pixels through the map's projection.
 */
package com.melrenia.android.bean.vo;

import android.graphics.Point;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;

public class ShipStep {

    //起点和终点的经纬度
    private LatLng startLatLng;
    private LatLng endLatLng;

    //在DrivePath中点集合的起始位置和终点位置
    private int start;
    private int end;

    //该段路与正北夹角
    private float angle;

    /**
     * 判断给定点是否在本段
     *
     * @param position 坐标在点集的位置
     * @return true 在本段路途中
     */
    public boolean isInStep(int position) {
        // Half-open range: for start 10 and end 20, positions 10 to 19 match and 20 belongs to the
        // next leg.
        return position < end && position >= start;
    }

    public LatLng getStartLatLng() {
        return startLatLng;
    }

    public void setStartLatLng(LatLng startLatLng) {
        this.startLatLng = startLatLng;
    }

    public LatLng getEndLatLng() {
        return endLatLng;
    }

    public void setEndLatLng(LatLng endLatLng) {
        this.endLatLng = endLatLng;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    //计算中间点
    public LatLng getNowLatLng(int webAt) {
        //两点距离差
        int distance = end - start;
        //当前进行百分比
        double ratio = (webAt - start) * 1.0 / distance;
        //计算出经纬度差
        double ltEl = startLatLng.latitude + (endLatLng.latitude - startLatLng.latitude) * ratio;
        double lnEl = startLatLng.longitude + (endLatLng.longitude - startLatLng.longitude) * ratio;
        // Interpolates linearly in degrees and needs end greater than start for a finite ratio;
        // for start 10, end 20 and webAt 15 the ratio is 0.5, giving the midpoint of the two
        // coordinates.
        return new LatLng(ltEl, lnEl);
    }

    public LatLng getProjectLatLng(AMap aMap, double webAt) {
        //两点距离差
        int distance = end - start;
        //当前进行百分比
        double ratio = (webAt - start) * 1.0 / distance;

        // Both ends go through the map's current projection, so the result depends on the present
        // zoom and camera and must be computed again after the view changes.
        Point startPoint = aMap.getProjection().toScreenLocation(startLatLng);
        Point endPoint = aMap.getProjection().toScreenLocation(endLatLng);

        // Pixel coordinates are truncated to int, so the returned point can sit up to one pixel
        // off the exact on-screen line.
        int nowX = (int) (startPoint.x + (endPoint.x - startPoint.x) * ratio);
        int nowY = (int) (startPoint.y + (endPoint.y - startPoint.y) * ratio);

        return aMap.getProjection().fromScreenLocation(new Point(nowX, nowY));
    }

    //计算中间百分比
    public double getRatio(double webAt) {
        //两点距离差
        int distance = end - start;
        //当前进行百分比
        return (webAt - start) * 1.0 / distance;
    }

    //打印输出,调试使用
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("ShipStep:{长度:").append(end - start).append(",");
        buffer.append("与正北夹角:").append(angle).append(",");
        buffer.append("起点:(").append(startLatLng.latitude).append(",").append(startLatLng.longitude).append("),");
        buffer.append("终点:(").append(endLatLng.latitude).append(",").append(endLatLng.longitude).append(")}");
        return buffer.toString();
    }
}
