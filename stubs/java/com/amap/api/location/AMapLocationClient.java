/*
 * Stand-in for the AMap location SDK's AMapLocationClient (its fixes come from the vendor's
 * service and native code, which can't run here): a device stand-in that takes the fixes of
 * Android's LocationManager, GPS provider. startLocation listens to the provider and, on the main
 * thread, hands the listener the newest fix (the provider's updates or its last known location)
 * at once and then every interval of the option, or only once when the option says so. With no fix
 * (or only a mock fix while mocks are refused) the listener gets an AMapLocation whose error code
 * is not 0. When the option needs the address, the table of places of the search stand-in fills
 * the address fields.
 * Coordinates are handed on as the device gives them (see com.amap.api.maps.CoordinateConverter).
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceTable;
import com.amap.api.services.geocoder.GeocodeSearch;

import java.util.List;

public class AMapLocationClient {

    /** No permission to read the location. */
    static final int ERROR_NO_PERMISSION = 1;
    /** The GPS provider has no fix. */
    static final int ERROR_NO_FIX = 2;
    /** The only fix is a mock one and the option refuses mocks. */
    static final int ERROR_MOCK = 3;
    /** Shortest interval between two fixes, in milliseconds. */
    private static final long MIN_INTERVAL = 1000L;

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private Location latest;
    private boolean started;
    private boolean permissionDenied;

    private final LocationListener providerListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            latest = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            locate();
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    /** The one listener that gets the fixes (a later call replaces it). */
    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    /** Starts locating; when already started, the next fix is handed on at once. */
    public void startLocation() {
        if (!started) {
            started = true;
            try {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval(), 0f,
                        providerListener, Looper.getMainLooper());
                permissionDenied = false;
            } catch (SecurityException e) {
                permissionDenied = true;
            } catch (IllegalArgumentException e) {
                // No GPS provider on this device: only a last known fix can be had.
            }
        }
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(tick);
        try {
            locationManager.removeUpdates(providerListener);
        } catch (RuntimeException e) {
            // Never registered.
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private long interval() {
        return Math.max(MIN_INTERVAL, option.getInterval());
    }

    private void locate() {
        AMapLocation location = currentLocation();
        if (option.isOnceLocation()) {
            stopLocation();
        } else {
            handler.postDelayed(tick, interval());
        }
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }

    private AMapLocation currentLocation() {
        Location fix = latest;
        Location known = lastKnown();
        if (fix == null || (known != null && known.getTime() > fix.getTime())) {
            fix = known;
        }
        if (fix == null) {
            return permissionDenied
                    ? new AMapLocation(LocationManager.GPS_PROVIDER, ERROR_NO_PERMISSION, "no permission to read the location")
                    : new AMapLocation(LocationManager.GPS_PROVIDER, ERROR_NO_FIX, "no fix from the GPS provider");
        }
        if (!option.isMockEnable() && fix.isFromMockProvider()) {
            return new AMapLocation(LocationManager.GPS_PROVIDER, ERROR_MOCK, "mock location refused");
        }
        AMapLocation location = new AMapLocation(fix);
        if (option.isNeedAddress()) {
            fillAddress(location);
        }
        return location;
    }

    private Location lastKnown() {
        try {
            return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            permissionDenied = true;
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The address comes from the table of places that stands in for the vendor's service (as the
     * reverse geocode does, com.amap.api.services.geocoder.GeocodeSearch): the nearest place within
     * its land range gives province, city and the address; the street, the place's name and its
     * full address only when it lies within the town range. Farther (at sea) the fields stay empty.
     */
    private void fillAddress(AMapLocation location) {
        List<PlaceTable.Place> places = PlaceTable.places();
        if (places == null) {
            return;
        }
        PlaceTable.Place nearest = null;
        double best = Double.MAX_VALUE;
        for (PlaceTable.Place place : places) {
            double d = place.distanceTo(location.getLatitude(), location.getLongitude());
            if (d < best) {
                best = d;
                nearest = place;
            }
        }
        if (nearest == null || best > GeocodeSearch.LAND_RANGE) {
            return;
        }
        if (best <= GeocodeSearch.TOWN_RANGE) {
            String township = nearest.township();
            String street = nearest.address.substring(township.length()).replaceFirst("\\d+号$", "");
            location.setAddress(nearest.adminAddress() + nearest.address, nearest.province, nearest.city,
                    street.isEmpty() ? township : street, nearest.name);
        } else {
            location.setAddress(nearest.adminAddress(), nearest.province, nearest.city, "", "");
        }
    }
}
