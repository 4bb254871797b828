// Stand-in for the Huawei (HMS) push service base. On a Huawei phone the push service hands the
// app a token when the service starts.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import java.util.UUID;

public class HmsMessageService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        // Token made locally at start; real HMS delivers it after a request.
        if ("huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
            onNewToken(UUID.nameUUIDFromBytes(("hms" + getPackageName()).getBytes()).toString());
        }
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
