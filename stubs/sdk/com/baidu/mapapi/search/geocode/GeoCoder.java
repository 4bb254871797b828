// Stand-in for the Baidu search SDK: reverse geocoding answers from the place data (Places) with the
// nearest place's address and the places around the point, on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.Places;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {
    public OnGetGeoCoderResultListener listener;
    public Handler handler = new Handler(Looper.getMainLooper());

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void destroy() {
        listener = null;
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /**
     * Answers at once from the local place data, where the SDK sends a request to Baidu's online
     * service; this always returns true.
     */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.location = option.location;
        result.poiList = new ArrayList<PoiInfo>();
        List<String[]> near = Places.nearest(option.location, 10);
        for (String[] place : near) {
            result.poiList.add(new PoiInfo(place[0], place[1], Places.point(place)));
        }
        if (near.isEmpty()) {
            result.error = ReverseGeoCodeResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.address = near.get(0)[5] + near.get(0)[6] + near.get(0)[7] + near.get(0)[1];
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }
}
