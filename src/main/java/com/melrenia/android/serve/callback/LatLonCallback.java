/*
 * Turns an AMap forward-geocode result into a MyLatLon from the point of its first address match,
 * or null when there is no match. The match list itself must be non-null, or the isEmpty check
 * throws.
 */
package com.melrenia.android.serve.callback;

import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.melrenia.android.serve.vo.MyLatLon;

public abstract class LatLonCallback implements Callback<GeocodeResult, MyLatLon>{
    @Override
    public MyLatLon translate(GeocodeResult geocodeResult) {
        MyLatLon latLon = new MyLatLon();

        // Only the first geocode match is used. An empty match list gives null.
        if (geocodeResult.getGeocodeAddressList().isEmpty()) {
            return null;
        }
        GeocodeAddress loc = geocodeResult.getGeocodeAddressList().get(0);
        latLon.setLat(loc.getLatLonPoint().getLatitude());
        latLon.setLon(loc.getLatLonPoint().getLongitude());

        return latLon;
    }
}
