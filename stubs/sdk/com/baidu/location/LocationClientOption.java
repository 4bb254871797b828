// Stand-in for the Baidu location SDK: the client's settings, kept as given.
package com.baidu.location;

public class LocationClientOption {
    public boolean openGps;
    public String coorType;
    public boolean needAddress;
    public boolean needLocationDescribe;
    public boolean needLocationPoiList;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    /**
     * Only stored here: LocationClient never reads it, so no location description is filled in.
     */
    public void setIsNeedLocationDescribe(boolean needLocationDescribe) {
        this.needLocationDescribe = needLocationDescribe;
    }

    public void setIsNeedLocationPoiList(boolean needLocationPoiList) {
        this.needLocationPoiList = needLocationPoiList;
    }
}
