// Stand-in for the Baidu location SDK. Fixes come from the device through Android's LocationManager; the
// address and the places around each fix come from the place data (Places).
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.Places;

import java.util.ArrayList;
import java.util.List;

public class LocationClient implements LocationListener {
    public Context context;
    public LocationClientOption option = new LocationClientOption();
    public List<BDAbstractLocationListener> listeners = new ArrayList<BDAbstractLocationListener>();

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            String provider = option.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            // Asks for a fix every second until stop(), whereas Baidu's client follows the scan
            // span in its options and locates only once when none is set.
            manager.requestLocationUpdates(provider, 1000, 0, this, Looper.getMainLooper());
        } catch (SecurityException e) {
            System.out.println(e);
        }
    }

    public void stop() {
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location fix) {
        BDLocation location = new BDLocation();
        // Coordinates pass on as the device reports them, and coorType is ignored; Baidu's client
        // converts them to the coordinate type set in its options.
        location.latitude = fix.getLatitude();
        location.longitude = fix.getLongitude();
        location.radius = fix.getAccuracy();
        location.direction = fix.getBearing();
        location.poiList = new ArrayList<Poi>();
        List<String[]> near = Places.nearest(new LatLng(location.latitude, location.longitude), 10);
        if (option.needAddress && !near.isEmpty()) {
            location.province = near.get(0)[5];
            location.city = near.get(0)[6];
            location.district = near.get(0)[7];
        }
        if (option.needLocationPoiList) {
            for (String[] place : near) {
                location.poiList.add(new Poi(place[0], place[2], place[1]));
            }
        }
        for (BDAbstractLocationListener listener : new ArrayList<BDAbstractLocationListener>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
