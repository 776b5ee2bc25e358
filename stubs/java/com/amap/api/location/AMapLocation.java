/*
 * Stand-in for the AMap location SDK's AMapLocation: a fix of the device's GPS provider (an
 * android.location.Location with its latitude, longitude, speed and bearing), with the address
 * fields of the place near it (see AMapLocationClient), or, when there is no fix, an error code
 * other than 0 and its error info.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private int errorCode;
    private String errorInfo = "success";
    private String address;
    private String province;
    private String city;
    private String street;
    private String poiName;

    AMapLocation(Location fix) {
        super(fix);
    }

    AMapLocation(String provider, int errorCode, String errorInfo) {
        super(provider);
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    void setAddress(String address, String province, String city, String street, String poiName) {
        this.address = address;
        this.province = province;
        this.city = city;
        this.street = street;
        this.poiName = poiName;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getAddress() {
        return address;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getStreet() {
        return street;
    }

    public String getPoiName() {
        return poiName;
    }
}
