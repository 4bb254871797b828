// Stand-in for the Baidu location SDK: one fix with its address and the places around it.
package com.baidu.location;

import java.util.List;

/**
 * This stub has no getLocType, unlike Baidu's BDLocation, so a listener can't tell how a fix was
 * made.
 */
public class BDLocation {
    public double latitude;
    public double longitude;
    public float radius;
    public float direction;
    public String province;
    public String city;
    public String district;
    public List<Poi> poiList;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public float getDirection() {
        return direction;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public List<Poi> getPoiList() {
        return poiList;
    }
}
