// Stand-in for the Baidu map SDK: its settings, kept as given.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static Context context;
    public static CoordType coordType = CoordType.BD09LL;
    public static boolean httpsEnable;

    public static void initialize(Context applicationContext) {
        context = applicationContext;
    }

    public static void setCoordType(CoordType type) {
        coordType = type;
    }

    public static void setHttpsEnable(boolean enable) {
        httpsEnable = enable;
    }
}
