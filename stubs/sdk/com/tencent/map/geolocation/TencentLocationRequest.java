// Stand-in for the Tencent location SDK: the request's settings, kept as given.
package com.tencent.map.geolocation;

public class TencentLocationRequest {
    public long interval = 10000;
    /**
     * Kept but never read here; only interval and allowGPS reach Android's location manager.
     */
    public int requestLevel;
    public boolean allowGPS;
    public boolean allowDirection;
    public boolean indoorLocationMode;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public TencentLocationRequest setRequestLevel(int requestLevel) {
        this.requestLevel = requestLevel;
        return this;
    }

    public TencentLocationRequest setAllowGPS(boolean allowGPS) {
        this.allowGPS = allowGPS;
        return this;
    }

    public TencentLocationRequest setAllowDirection(boolean allowDirection) {
        this.allowDirection = allowDirection;
        return this;
    }

    public TencentLocationRequest setIndoorLocationMode(boolean indoorLocationMode) {
        this.indoorLocationMode = indoorLocationMode;
        return this;
    }
}
