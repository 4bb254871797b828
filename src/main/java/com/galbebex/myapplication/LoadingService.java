/*
 * Posts an ongoing notification whose custom layout holds a progress bar, using a
 * NotificationManager fetched in the constructor from the Context passed in. Each
 * showProgressNotification call builds a fresh notification and posts it under the layout's
 * resource id, so later calls replace the earlier one rather than adding more.
 */
package com.galbebex.myapplication;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

public class LoadingService extends IntentService {
    public NotificationManager notificationManager;
    public Context context;
    public LoadingService(String tag, String url, String local, Context context) {
        // The name given to IntentService names its worker thread.
        super("MyService");
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    }



    @Override
    public void onHandleIntent(Intent intent) {

    }

    /**
     * 发送进度通知
     */
    public void showProgressNotification(long s1,long progress) {
        //设置通知信息获取它的NotifitionCompat.Builder类对象
        NotificationCompat.Builder builder= new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        //设置RemoteView
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_item);
        // progress is drawn on a 0–100 scale and narrowed from long to int.
        remoteViews.setProgressBar(R.id.progress,100, (int)progress,false);
        // An ongoing notification cannot be swiped away by the user while progress is shown.
        builder.setOngoing(true);
        Notification notification = builder.build();
        notification.contentView = remoteViews;
        //发送通知
        notificationManager.notify(R.layout.notification_item, notification);
    }
}
