// Stand-in for the Baidu map SDK: the map's state. A move goes straight to its end, telling the status
// listener that it started, changed and finished; overlays and location data are kept.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public MapStatus mapStatus = new MapStatus(new LatLng(0, 0), 12f);
    public OnMapStatusChangeListener listener;
    public List<Overlay> overlays = new ArrayList<Overlay>();
    public MyLocationData myLocationData;
    public boolean myLocationEnabled;
    public final MapView mapView;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        mapView.invalidate();
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.build();
        overlays.add(overlay);
        mapView.invalidate();
        return overlay;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.listener = listener;
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        mapStatus = new MapStatus(update.target, update.zoom == null ? mapStatus.zoom : update.zoom);
        if (listener != null) {
            // Only the one-argument start callback is called here, whereas Baidu's map also calls
            // the two-argument one with the reason for the move.
            listener.onMapStatusChangeStart(mapStatus);
            listener.onMapStatusChange(mapStatus);
            listener.onMapStatusChangeFinish(mapStatus);
        }
        mapView.invalidate();
    }
}
