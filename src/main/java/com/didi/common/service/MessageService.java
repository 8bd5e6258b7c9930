/*
 * Fetches a server message when a location arrives and shows it as a notification that opens
 * MainActivity. onStartCommand adds a location listener; an update sends a request with the stored
 * phone, the IMEI and the current coordinates, and a successful reply is posted via
 * sendNotification. When the request finishes, the listener is removed and the service stops
 * itself; onDestroy removes the listener too, in case the service ends before any reply.
 */
package com.didi.common.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.didi.common.base.BaseApplication;
import com.didi.common.config.Preferences;
import com.didi.common.model.ServerMessage;
import com.didi.common.net.ResponseListener;
import com.didi.common.util.Utils;
import com.didi.frame.MainActivity;
import com.didi.soso.location.ListenerCollection;
import com.didi.soso.location.LocationController;
import com.didi.soso.location.LocationInterface;
import com.didi.taxi.net.TaxiRequest;
import com.garvidor.didi.psnger.R;
import com.tencent.map.geolocation.TencentLocation;

public class MessageService extends Service {

    protected static final String TAG = MessageService.class.getSimpleName();
    
    /**
     * Every location update starts a request, so updates arriving before the first request
     * finishes can start more.
     */
    private LocationInterface mLocationListener = new LocationInterface() {
        @Override
        public void onLocationUpdate(TencentLocation location) {
            loadServerMessage();
        }
    };

    
    private void loadServerMessage() {
    	// Latitude and longitude are read as strings from LocationController at call time, not
    	// from the TencentLocation given to the listener.
    	TaxiRequest.getServerMessage(
                Preferences.getInstance().getPhone(),
                Utils.getIMEI(), LocationController.getInstance()
                        .getLatString(), LocationController.getInstance()
                        .getLngString(),
                        new ResponseListener<ServerMessage>() {
                            @Override
                            public void onSuccess(ServerMessage serverMessage) {
                                sendNotification(serverMessage);
                            }

                            @Override
                            public void onFinish(ServerMessage serverMessage) {
                                unlocate();
                                stopSelf();
                            }
                        });
    }

    private void locate() {
        ListenerCollection.addLocationLister(mLocationListener);
    }

    private void sendNotification(ServerMessage serverMessage) {
        String title = serverMessage.title;
        String message = serverMessage.message;
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The drawable id doubles as the notification id, so cancel followed by notify replaces
        // the previous message instead of stacking a second one.
        nm.cancel(R.drawable.ic_notification);

        Notification notification = new Notification(
                R.drawable.ic_notification, message,
                System.currentTimeMillis());
        // 清除通知
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // 推送
        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
        Bundle bundle = new Bundle();
        // These extras let MainActivity tell that it was opened from a push and which title and
        // text were shown.
        bundle.putBoolean("is_push", true);
        bundle.putString("push_title", title);
        bundle.putString("push_content", message);
        notificationIntent.putExtras(bundle);

        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.setClass(getApplicationContext(),
                MainActivity.class);
        notificationIntent
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent gets the
        // new extras, so a tap always delivers the latest title and content.
        PendingIntent contentIntent = PendingIntent.getActivity(
                BaseApplication.getAppContext(), 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(BaseApplication.getAppContext(),
                title, message, contentIntent);
        nm.notify(R.drawable.ic_notification, notification);
    }

    private void unlocate() {
        ListenerCollection.removeLocationListener(mLocationListener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        ListenerCollection.removeLocationListener(mLocationListener);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start adds the same listener object; removal later uses that same object.
        locate();
        return super.onStartCommand(intent, flags, startId);
    }
    

}
