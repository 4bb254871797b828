/*
 * Listens for location fixes and, for each successful one, posts the order id with longitude and
 * latitude as a URL-encoded form body to URL. Each post runs on a new thread, off the listener's
 * own thread. Failed fixes are dropped, and a failed post is only printed.
 */
package app.order.common;

import com.galbebex.myapplication.Endmoney;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;

import java.net.URLEncoder;

/**
 * Posts each location fix with the order id, so the customer can follow the worker during an
 * accepted order.
 */
public class LocationCallback implements TencentLocationListener {
    public static final String URL = "https://www.repair-service.example/shifu.php/home/index/gj_location/.php";
    public String orderId;

    public LocationCallback(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public void onLocationChanged(final TencentLocation location, int error, String reason) {
        // Any code other than ERROR_OK returns before a thread is started, so a failed fix never
        // reaches the server.
        if (error != TencentLocation.ERROR_OK) {
            return;
        }
        // One thread per fix and no queue, so posts from fixes that arrive close together may
        // reach the server in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String body = "order_id=" + URLEncoder.encode(orderId, "UTF-8")
                            + "&longitude=" + URLEncoder.encode(String.valueOf(location.getLongitude()), "UTF-8")
                            + "&latitude=" + URLEncoder.encode(String.valueOf(location.getLatitude()), "UTF-8");
                    new Endmoney(URL, body).sendPost();
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
        }).start();
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {
    }
}
