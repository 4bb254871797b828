/*
 * Bound service that drives location tracking for an order. A client binds, receives the
 * BackGroupBinder and calls startLocationUpdates with an order id, which registers a
 * LocationCallback built with that id on the Tencent location manager. stopUpdates unregisters it,
 * so it must follow a start call, because the manager and listener fields stay null until then.
 * The lifecycle methods only log; all work happens through the binder.
 */
package com.galbebex.myapplication;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import app.order.common.LocationCallback;

import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

/**
 * 后台 Service
 */

public class BackGroupService extends Service {
    public TencentLocationManager locationManager;
    public LocationCallback listener;

    /**
     * One binder per service instance, returned to every client that binds.
     */
    public BackGroupBinder binder = new BackGroupBinder();

    @Override
    public IBinder onBind(Intent intent) {
        Log.e("Service", "onBind");
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        Log.e("Service", "onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.e("Service", "onDestroy");
        super.onDestroy();
    }

    public class BackGroupBinder extends Binder {

        /**
         * 开始定位更新
         */
        public void startLocationUpdates(String orderId) {
            System.out.println(orderId);
            locationManager = TencentLocationManager.getInstance(getApplicationContext());//定位服务
            TencentLocationRequest locationRequest = TencentLocationRequest.create();//定位请求
            listener = new LocationCallback(orderId);
            locationRequest.setInterval(3000);
            locationRequest.setRequestLevel(1);
            locationRequest.setAllowGPS(true);//允许使用GPS
            locationRequest.setAllowDirection(false);
            locationRequest.setIndoorLocationMode(false);//禁止室内定位
            // A second start call overwrites the listener field, so stopUpdates removes only the
            // most recently registered callback.
            locationManager.requestLocationUpdates(locationRequest, listener);

        }

        /**
         * 停止定位更新
         */
        public void stopUpdates() {
            locationManager.removeUpdates(listener);
        }
    }
}
