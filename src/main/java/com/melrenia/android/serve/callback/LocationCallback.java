/*
 * Copies latitude, longitude and address text from an AMap location fix into a new MyLocation. No
 * other fields of the fix are copied.
 */
package com.melrenia.android.serve.callback;

import com.amap.api.location.AMapLocation;
import com.melrenia.android.serve.vo.MyLocation;

public abstract class LocationCallback implements Callback<AMapLocation, MyLocation> {
    @Override
    public MyLocation translate(AMapLocation aMapLocation) {
        MyLocation location = new MyLocation();
        location.setLat(aMapLocation.getLatitude());
        location.setLon(aMapLocation.getLongitude());
        location.setAddress(aMapLocation.getAddress());

        return location;
    }
}
