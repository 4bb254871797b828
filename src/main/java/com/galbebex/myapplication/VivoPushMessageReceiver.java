/*
 * Handles vivo push callbacks. onReceiveRegId logs the registration id and stores it in the static
 * regId, which getRegId returns and which holds no_hw until the first id arrives. Pass-through
 * messages are shown in a long toast and logged.
 */
package com.galbebex.myapplication;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.vivo.push.model.UnvarnishedMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

/**
 * VIVO推送
 */
public class VivoPushMessageReceiver extends OpenClientPushMessageReceiver {
    public static String regId = "no_hw";

    public static String getRegId() {
        return regId;
    }


    /**
     * TOKEN 获取
     */
    @Override
    public void onReceiveRegId(Context context, String id) {
        Log.d("VivoPushReceiver", " onReceiveRegId= " + id);
        regId = id;
    }

    @Override
    public void onTransmissionMessage(Context context, UnvarnishedMessage unvarnishedMessage) {
        super.onTransmissionMessage(context, unvarnishedMessage);
        Toast.makeText(context, " 收到透传通知： " + unvarnishedMessage.getMessage(), Toast.LENGTH_LONG).show();
        Log.d("sahb", " onTransmissionMessage= " + unvarnishedMessage.getMessage());
    }


}
