// Stand-in for the Baidu search SDK: a place found for an address.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
    public LatLng location;

    public LatLng getLocation() {
        return location;
    }
}
