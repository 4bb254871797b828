// Stand-in for the Xiaomi push client. There is no push server here: each call is answered at once
// to the app's receiver (PushMessageReceiver) by a broadcast, as the client would answer after
// asking its server.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

public class MiPushClient {
    public static final String PHONE_STATE = "android.permission.READ_PHONE_STATE";
    public static String regId;

    /** Registers the app; without the phone-state permission, asks for it instead. */
    public static void registerPush(Context context, String appId, String appKey) {
        if (context.checkSelfPermission(PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Intent intent = intent(context, "permissions", null);
            intent.putExtra("permissions", new String[]{PHONE_STATE});
            context.sendBroadcast(intent);
            return;
        }
        if (regId == null) {
            // The regId is a name-based UUID of app id, key and package, kept for the process
            // after the first call, where the real client gets its regId from the push server.
            regId = UUID.nameUUIDFromBytes((appId + appKey + context.getPackageName()).getBytes()).toString();
        }
        Logger.log("register " + regId);
        context.sendBroadcast(intent(context, "register", new MiPushCommandMessage("register", list(regId), 0)));
    }

    /** Sets an alias; an empty alias fails. */
    public static void setAlias(Context context, String alias, String category) {
        aliasCommand(context, "set-alias", alias);
    }

    /** Unsets an alias; an empty alias fails. */
    public static void unsetAlias(Context context, String alias, String category) {
        aliasCommand(context, "unset-alias", alias);
    }

    static void aliasCommand(Context context, String command, String alias) {
        // Only a null or empty alias gives a nonzero code here, where the real client's code comes
        // from its server.
        long code = alias == null || alias.isEmpty() ? 1 : 0;
        Logger.log(command + " " + alias + " " + code);
        context.sendBroadcast(intent(context, "command", new MiPushCommandMessage(command, list(alias), code)));
    }

    static Intent intent(Context context, String kind, Serializable result) {
        Intent intent = new Intent(PushMessageReceiver.ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra("kind", kind);
        intent.putExtra("result", result);
        return intent;
    }

    static ArrayList<String> list(String value) {
        ArrayList<String> list = new ArrayList<String>();
        list.add(value);
        return list;
    }
}
