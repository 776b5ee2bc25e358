/*
 * Plain bean for a port as the port list and port search calls return it, holding two separate
 * pairs of coordinates plus a description and channel text.
 */
package com.melrenia.android.bean.vo;

/**
 * 港口（GetPortList、PortSearchByName、PortSearchByLocation 返回）
 * rx is the longitude and ry the latitude the map uses.
 */
public class Port {
    private String portName;
    private String description;
    /**
     * Channel text as the server gives it, unparsed.
     */
    private String channel;
    /**
     * latitude and longitude are kept alongside rx and ry, and nothing here converts between the
     * two pairs.
     */
    private double latitude;
    private double longitude;
    /**
     * Mind the order: rx is the x axis, so it pairs with longitude, and a lat-first map point is
     * built as (ry, rx).
     */
    private double rx;
    private double ry;

    public String getPortName() {
        return portName;
    }

    public void setPortName(String portName) {
        this.portName = portName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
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

    public double getRx() {
        return rx;
    }

    public void setRx(double rx) {
        this.rx = rx;
    }

    public double getRy() {
        return ry;
    }

    public void setRy(double ry) {
        this.ry = ry;
    }
}
