/*
 * Handles push callbacks from the MiPush SDK. When a notification arrives, is clicked, or a
 * pass-through message comes in, the message content is stored; if the message is addressed by
 * alias, MainActivity is brought to the front. A click also reloads orders through MyFragment.
 * After registration succeeds, the logged-in phone number from PrefsStorage is set as the push
 * alias, and set-alias and unset-alias results are copied into the alias field. When the SDK asks
 * for runtime permissions, PermissionActivity is opened with the list.
 */
package com.galbebex.myapplication;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.order.PermissionActivity;
import app.order.PrefsStorage;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MyMessageReceiver extends PushMessageReceiver {
    /**
     * messageContent and alias hold the last values seen by any callback on this receiver
     * instance; within this class they are only written and logged.
     */
    public  String messageContent;
    public  String alias;
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        messageContent = message.getContent();
        Log.e("接收通知的消息",messageContent);
        // Topic is tested before alias, and alias before user account, so only the first non-empty
        // one is acted on; the topic and user-account branches read the value without keeping it.
        if (!TextUtils.isEmpty(message.getTopic())) {
            message.getTopic();
            Intent intent = new Intent(context, MainActivity.class);
            // NEW_TASK is required because a receiver's context is not an Activity; CLEAR_TOP
            // removes activities above an existing MainActivity so that instance comes to the
            // front.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } else if (!TextUtils.isEmpty(message.getAlias())) {
           alias = message.getAlias();
            Log.e("我试试是不是这个别名以及这个", alias);
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);

        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            message.getUserAccount();
        }
        // Runs after every click whichever branch matched, including when topic, alias and user
        // account are all empty.
        MyFragment.reloadOrders();
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        messageContent = message.getContent();
        Log.e("接收到的传输的数据",messageContent);
    // Unlike a click, a topic-only pass-through message opens nothing; only the alias branch
    // starts MainActivity.
    if  (!TextUtils.isEmpty(message.getTopic())) {
            message.getTopic();

        } else if (!TextUtils.isEmpty(message.getAlias())) {
            alias = message.getAlias();

            Log.e("我试试是不是这个别名还有这个", alias);
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            message.getUserAccount();
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        messageContent = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            alias = message.getAlias();
            Log.e("我试试是不是这个别名", alias);
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            message.getUserAccount();
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage result) {
        Log.e("我应该是注册的消息","真的很笨但");
        // The phone number saved at login under "telphone" becomes the push alias once
        // registration succeeds.
        String userName = PrefsStorage.getLoginParams(context).get("telphone");
        String command = result.getCommand();
        Log.e("我应该是注册的消息", command);
        List<String> arguments = result.getCommandArguments();
        String cmdArg1 = null;
        String cmdArg2 = null;
        // Each index is read only when the list is long enough, so cmdArg1 and cmdArg2 stay null
        // for short or null argument lists.
        if (arguments != null && arguments.size() > 0) {
            cmdArg1 = arguments.get(0);
        }
        if (arguments != null && arguments.size() > 1) {
            cmdArg2 = arguments.get(1);
        }
        if ("register".equals(command)) {
            // Result code 0 means the command succeeded; only then is the alias set, with null as
            // the third argument.
            if (result.getResultCode() == 0) {

                MiPushClient.setAlias(context,userName, null );
            }
            return;
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage result) {
        String command = result.getCommand();
        Log.e("我应该是注册收到的的消息", command);
        List<String> arguments = result.getCommandArguments();
        String cmdArg1 = null;
        String cmdArg2 = null;
        if (arguments != null && arguments.size() > 0) {
            cmdArg1 = arguments.get(0);
        }
        if (arguments != null && arguments.size() > 1) {
            cmdArg2 = arguments.get(1);
        }
        if ("register".equals(command)) {
            if (result.getResultCode() == 0) {
            }

            return;
        } else if ("set-alias".equals(command)) {
            if (result.getResultCode() == 0) {
                this.alias = cmdArg1;
                Log.e("我的别名", alias);
            }
            return;
        } else if ("unset-alias".equals(command)) {
            if (result.getResultCode() == 0) {
                this.alias = cmdArg1;
                Log.e("我的第二个别名", alias);
            }
            return;
        } else if ("subscribe-topic".equals(command)) {
            if (result.getResultCode() == 0) {
            }
            return;
        } else if ("unsubscibe-topic".equals(command)) {
            if (result.getResultCode() == 0) {
            }
            return;
        } else if ("accept-time".equals(command)) {
            if (result.getResultCode() == 0) {

            }
            return;
        }
    }
    @Override
    public void onRequirePermissions(Context context, String[] permissions) {
        super.onRequirePermissions(context, permissions);
        Log.e("com.xiaomi.mipush", "onRequirePermissions is called. need permission" + formatPermissions(permissions));
        // Before API 23, or when the app targets an older SDK, permissions are granted at install
        // time, so nothing is started.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("permissions", permissions);
        intent.setComponent(new ComponentName(context.getPackageName(), PermissionActivity.class.getCanonicalName()));
        // NEW_TASK is needed to start an activity from a receiver context; EXCLUDE_FROM_RECENTS
        // keeps the permission screen out of the recents list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }


    /**
     * Starts with one space and appends each name followed by a space, e.g. {"A","B"} gives " A B
     * "; an empty array gives a single space.
     */
    public String formatPermissions(String[] permissions) {
        String permissionText = " ";
        for (String permission : permissions) {
            permissionText += permission + " ";
        }
        return permissionText;
    }


}
