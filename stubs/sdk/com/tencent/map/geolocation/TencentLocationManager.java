// Stand-in for the Tencent location SDK. Fixes come from the device through Android's LocationManager, at the
// request's interval.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class TencentLocationManager {
    public static TencentLocationManager instance;
    public LocationManager locationManager;
    public Map<TencentLocationListener, LocationListener> listeners = new HashMap<TencentLocationListener, LocationListener>();

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager();
        }
        instance.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return instance;
    }

    /** Returns 0 when updates were started, 1 when location is not allowed. */
    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        LocationListener forward = new LocationListener() {
            @Override
            public void onLocationChanged(final Location fix) {
                listener.onLocationChanged(new TencentLocation() {
                    @Override
                    public double getLatitude() {
                        return fix.getLatitude();
                    }

                    @Override
                    public double getLongitude() {
                        return fix.getLongitude();
                    }
                }, TencentLocation.ERROR_OK, "OK");
            }
        };
        try {
            // Only allowGPS and interval are used, to pick one Android provider; the SDK does its
            // own positioning and also honours the request level, direction and indoor mode.
            String provider = request.allowGPS ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            locationManager.requestLocationUpdates(provider, request.interval, 0, forward, Looper.getMainLooper());
        } catch (SecurityException e) {
            return 1;
        }
        listeners.put(listener, forward);
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener forward = listeners.remove(listener);
        if (forward != null) {
            locationManager.removeUpdates(forward);
        }
    }
}
