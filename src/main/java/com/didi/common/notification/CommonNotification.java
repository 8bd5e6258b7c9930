/*
 * Posts and clears the app's status-bar notice. notification() skips when the app is in front; the
 * sendNotification overloads build an intent for the target activity, wrap it in a PendingIntent
 * and post it. All of them share one id, so a new notice replaces the one shown and
 * cancelNotification removes it.
 */
package com.didi.common.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.didi.common.base.BaseApplication;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.util.Utils;
import com.didi.frame.MainActivity;
import com.garvidor.didi.psnger.R;

/**
 * 状态栏通知：订单状态变化时提醒在后台的用户，点开回到应用
 */
public class CommonNotification {

    private static final int NOTIFICATION_ID = 0x2015;

    private static NotificationManager getManager() {
        return (NotificationManager) BaseApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * 司机接单后，应用不在前台时提醒
     */
    public static void notification() {
        // Returns without posting when the app is in front.
        if (Utils.isAppFront(BaseApplication.getAppContext())) {
            return;
        }
        sendNotification(ResourcesHelper.getString(R.string.app_name),
                ResourcesHelper.getString(R.string.common_notification_driver_accepted), MainActivity.class);
    }

    /**
     * 发一条通知，点开打开 cls
     */
    public static void sendNotification(String title, String content, Class<?> cls) {
        sendNotification(title, content, null, cls, false);
    }

    /**
     * 发一条通知，点开打开 cls，extras 带给它；sound 为 true 时响系统提示音
     */
    public static void sendNotification(String title, String content, Bundle extras, Class<?> cls, boolean sound) {
        Context context = BaseApplication.getAppContext();
        Intent intent = new Intent(context, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // NEW_TASK allows starting from the application context; SINGLE_TOP reuses the activity if
        // it is already on top instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT means each new notice's extras overwrite those
        // of the pending intent already issued; FLAG_IMMUTABLE marks it unmodifiable.
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // setAutoCancel removes the notice once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(content)
                .setContentIntent(pending)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());
        if (sound) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }
        getManager().notify(NOTIFICATION_ID, builder.build());
    }

    public static void cancelNotification() {
        getManager().cancel(NOTIFICATION_ID);
    }
}
