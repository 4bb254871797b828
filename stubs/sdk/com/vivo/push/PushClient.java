// Stand-in for the vivo push client. Push turns on only on a vivo phone; it then hands the app's
// receiver a registration id, as the vivo push service would, before it reports success.
package com.vivo.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import java.util.UUID;

public class PushClient {
    public static final int STATE_NOT_SUPPORTED = 101;
    public static PushClient instance;
    public Context context;

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void turnOnPush(IPushActionListener listener) {
        if (!"vivo".equalsIgnoreCase(Build.MANUFACTURER)) {
            listener.onStateChanged(STATE_NOT_SUPPORTED);
            return;
        }
        // The id goes straight to the app's receiver through onReceive, on this thread, where the
        // vivo push service delivers it itself.
        Intent intent = new Intent(OpenClientPushMessageReceiver.ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra("regId", UUID.nameUUIDFromBytes(("vivo" + context.getPackageName()).getBytes()).toString());
        // The id reaches the app's receiver before success is reported, so the listener can read it.
        for (ResolveInfo receiver : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            try {
                ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(context, intent);
            } catch (ReflectiveOperationException e) {
                listener.onStateChanged(STATE_NOT_SUPPORTED);
                return;
            }
        }
        listener.onStateChanged(0);
    }
}
