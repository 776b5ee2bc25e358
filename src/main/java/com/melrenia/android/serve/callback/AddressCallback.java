/*
 * Converts an AMap reverse-geocode result into an Address with the formatted address text and the
 * latitude and longitude of the queried point, not of the matched address.
 */
package com.melrenia.android.serve.callback;

import com.amap.api.services.geocoder.RegeocodeResult;
import com.melrenia.android.serve.vo.Address;

public abstract class AddressCallback implements Callback<RegeocodeResult, Address> {
    @Override
    public Address translate(RegeocodeResult regeocodeResult) {
        Address address = new Address();
        address.setAddress(regeocodeResult.getRegeocodeAddress().getFormatAddress());
        address.setLat(regeocodeResult.getRegeocodeQuery().getPoint().getLatitude());
        address.setLon(regeocodeResult.getRegeocodeQuery().getPoint().getLongitude());
        return address;
    }
}
