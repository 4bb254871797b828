// Stand-in for the Xiaomi push SDK's message receiver base. The push client (MiPushClient) delivers
// to it by broadcast; "kind" says which callback the intent is for.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String kind = intent.getStringExtra("kind");
        if ("clicked".equals(kind)) {
            onNotificationMessageClicked(context, (MiPushMessage) intent.getSerializableExtra("message"));
        } else if ("passthrough".equals(kind)) {
            onReceivePassThroughMessage(context, (MiPushMessage) intent.getSerializableExtra("message"));
        } else if ("arrived".equals(kind)) {
            onNotificationMessageArrived(context, (MiPushMessage) intent.getSerializableExtra("message"));
        } else if ("register".equals(kind)) {
            onReceiveRegisterResult(context, (MiPushCommandMessage) intent.getSerializableExtra("result"));
        } else if ("command".equals(kind)) {
            onCommandResult(context, (MiPushCommandMessage) intent.getSerializableExtra("result"));
        } else if ("permissions".equals(kind)) {
            onRequirePermissions(context, intent.getStringArrayExtra("permissions"));
        }
    }

    /** A notification was clicked. */
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    /** A pass-through message arrived. */
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    /** A notification arrived. */
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    /** The result of registering. */
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage result) {
    }

    /** The result of any other command. */
    public void onCommandResult(Context context, MiPushCommandMessage result) {
    }

    /** Registering needs these permissions first. */
    public void onRequirePermissions(Context context, String[] permissions) {
        Logger.log("permissions needed: " + permissions.length);
    }
}
