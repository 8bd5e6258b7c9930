/*
 * Keeps the app in the foreground by running a started service that shows a notification. run
 * stores its start intent in a static field and starts the service; stop reuses that intent, so
 * stop does nothing until run has been called in this process. onCreate enters the foreground
 * through startInForeground, and onDestroy leaves the foreground and removes the notification.
 */
package com.didi.common.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.didi.frame.DaemonActivity;
import com.garvidor.didi.psnger.R;

public class DaemonService extends Service {

    public static final int DAEMON_NOTIFICATION_ID = 0x110;

    private static Intent sDaemonIntent;

    public static void run(Context context) {
        // Each call replaces the stored intent; stop uses whichever was stored last.
        sDaemonIntent = new Intent(context, DaemonService.class);
        context.startService(sDaemonIntent);
    }

    public static void stop(Context context) {
        if (sDaemonIntent != null) {
            context.stopService(sDaemonIntent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        startInForeground(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        stopForeground(true);
    }

    /**
     * Builds the notification whose tap opens DaemonActivity in a new task, then promotes the
     * service with it.
     */
    public void startInForeground(Context context) {
        /** 通知栏点击Intent. **/
        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
        notificationIntent
                .setComponent(new ComponentName(getPackageName(),
                        DaemonActivity.class.getName()));
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // FLAG_ONE_SHOT lets this PendingIntent be used for only one tap.
        PendingIntent intent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_ONE_SHOT);

        String title = getString(R.string.daemon_title);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_notification)
                .setWhen(System.currentTimeMillis())
                .setOngoing(false)
                .setContentTitle(title)
                .setTicker(title)
                .setAutoCancel(false)
                .setDefaults(64)
                .setContent(new RemoteViews(context.getPackageName(),
                        R.layout.car_count_notification))
                .setContentIntent(intent);
        // The fixed id 0x110 ties the notification to this service; stopForeground(true) in
        // onDestroy removes it.
        startForeground(DAEMON_NOTIFICATION_ID, builder.build()); // 开始前台服务
    }
}
