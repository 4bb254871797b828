// Stand-in for the OPPO (Heytap) push client. Push is supported only on an OPPO phone, where
// registering reports a register id to the callback, as the OPPO push service would.
package com.heytap.msp.push;

import android.content.Context;
import android.os.Build;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.UUID;

public class HeytapPushManager {
    public static ICallBackResultService callback;
    public static String registerId;

    /**
     * Checks only the maker name; the real client checks that the push service is installed.
     */
    public static boolean isSupportPush() {
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService resultService) {
        callback = resultService;
        if (isSupportPush()) {
            registerId = UUID.nameUUIDFromBytes((appKey + appSecret + context.getPackageName()).getBytes()).toString();
            getRegister();
        }
    }

    public static void getRegister() {
        if (isSupportPush() && callback != null && registerId != null) {
            callback.onRegister(0, registerId);
        }
    }
}
