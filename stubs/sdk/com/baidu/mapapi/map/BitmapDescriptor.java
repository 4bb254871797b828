// Stand-in for the Baidu map SDK: a marker icon, by its drawable resource.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    public final int resourceId;

    public BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
