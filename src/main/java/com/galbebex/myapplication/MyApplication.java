/*
 * Registers with Mi Push and routes its log output to Logcat when the application starts. It also
 * keeps process-wide static references: the main activity stored by setMainActivity, and a
 * ToastHandler that shows toasts from messages. Push registration in onCreate runs only in the
 * main process, while the logger and the handler are set up in every process that runs this
 * Application.
 */
package com.galbebex.myapplication;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class MyApplication extends Application {
    public static MainActivity mainActivity;
    public static ToastHandler toastHandler;

    /**
     * Built in onCreate on the main thread, so it uses that thread's looper and its toasts show on
     * the UI thread even when messages are sent from other threads. msg.obj must be a String, and
     * null or empty text shows nothing.
     */
    public static class ToastHandler extends Handler{
        public Context context;
        public ToastHandler(Context context){
            this.context=context;
        }
        @Override
        public void handleMessage(Message msg) {
            String text = (String)msg.obj;
            getMainActivity();
            if (!TextUtils.isEmpty(text)) {
                Toast.makeText(context,text,Toast.LENGTH_LONG).show();
            }
        }
    }

    public static MainActivity getMainActivity(){
        return mainActivity;
    }

    /**
     * Returns true only when a running process has this pid and a name equal to the package name.
     * A process whose name has a suffix such as "pkg:push" gives false.
     */
    public final boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if(isMainProcess()){
            MiPushClient.registerPush(this,"YOUR_APP_ID","YOUR_APP_KEY");
            Log.e("我注册成功了","不是吗");
        }
        Logger.setLogger(this, new LoggerInterface() {
            @Override
            public void log(String content, Throwable t) {
                android.util.Log.d("com.xiaomi.mipush", content, t);
            }

            @Override
            public void log(String content) {
                android.util.Log.d("com.xiaomi.mipush", content);
            }
        });
        // The handler is created once per process; the null check keeps one that already exists.
        if (toastHandler == null) {
            toastHandler = new ToastHandler(getApplicationContext());
        }
    }
    
    /**
     * setMainActivity must have been called first, because the alias call reads the static
     * mainActivity.
     */
    public static void registerPushAccount(Context context){
        MiPushClient.registerPush(context.getApplicationContext(), "YOUR_APP_ID", "YOUR_APP_KEY");
        MiPushClient.setAlias(mainActivity.getApplicationContext(), "13800000000", null);
    }

    public static void setMainActivity(MainActivity mainActivity) {
        MyApplication.mainActivity = mainActivity;
    }
}
