/*
 * Holds one section of a route: a road name, integer length, time and traffic-light count, and two
 * ordering integers, and formats the section as one labelled line.
 */
package com.melrenia.android.bean.vo;

/**
 * 路线分段信息VO
 */
public class RouteSection {
    private int length;
    private String name;
    private int traffics;
    private int time;
    /**
     * originOrder and lengthOrder are only stored and returned here; this class never sets or
     * compares them itself.
     */
    private int originOrder;
    private int lengthOrder;

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTraffics() {
        return traffics;
    }

    public void setTraffics(int traffics) {
        this.traffics = traffics;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getOriginOrder() {
        return originOrder;
    }

    public void setOriginOrder(int originOrder) {
        this.originOrder = originOrder;
    }

    public int getLengthOrder() {
        return lengthOrder;
    }

    public void setLengthOrder(int lengthOrder) {
        this.lengthOrder = lengthOrder;
    }

    @Override
    public String toString() {
        // Prints time in seconds and length in meters, so time 90, length 800 and traffics 2
        // appear as 花费时间:90秒, 长度:800米 and 红绿灯:2个.
        StringBuilder buffer = new StringBuilder();
        buffer.append("路线分段:{道路名称:").append(name).append(",");
        buffer.append("花费时间:").append(time).append("秒,");
        buffer.append("长度:").append(length).append("米,");
        buffer.append("费用:").append(time).append("元,");
        buffer.append("红绿灯:").append(traffics).append("个}");
        return buffer.toString();
    }
}
