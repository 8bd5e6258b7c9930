/*
 * Builds status-bar notifications for carpool orders. showPushNotice and showNewOrderNotice each
 * fill a Redirect and pass it to notify(), which wraps it in an Intent to MainActivity. When the
 * notification is tapped, processExtraData receives the Redirect and opens the driver or passenger
 * order page. All notifications share one id, so a new one replaces the last, and
 * cancleAllNotification removes it.
 */
package com.didi.beatles.notification;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.didi.beatles.model.pb.BtsNormalOrderPush;
import com.didi.beatles.net.BtsRequest;
import com.didi.beatles.push.model.BtsPushOrderStatus;
import com.didi.beatles.ui.activity.driver.BtsDriverHoldOrderActivity;
import com.didi.beatles.ui.activity.passenger.BtsPassengerWaitingForDriverActivity;
import com.didi.beatles.utils.BtsCommonDefine;
import com.didi.common.base.BaseApplication;
import com.didi.common.util.LogUtil;
import com.didi.frame.MainActivity;
import com.garvidor.didi.psnger.R;

import com.didi.common.util.TextUtil;

/**
 * 顺风车订单的通知栏消息，点击后由 MainActivity 交给 processExtraData 打开订单页
 */
public class BtsNotificationUtils {

    /**
     * Serves both as the notification id and as the PendingIntent request code, so only one
     * carpool notification shows at a time.
     */
    private static final int NOTIFY_ID = 0x0b75;

    /**
     * 订单状态推送带有文字时显示在通知栏
     */
    public static void showPushNotice(Activity activity, BtsPushOrderStatus status) {
        // Pushes without text are dropped and nothing is shown.
        if (activity == null || status == null || TextUtil.isEmpty(status.msg)) {
            return;
        }
        Redirect redirect = new Redirect();
        // 1 marks a long-connection push, per Redirect's field comment.
        redirect.pushType = 1;
        redirect.oid = status.oid;
        redirect.role = status.role;
        notify(activity, redirect, status.msg);
    }

    /**
     * 车主路线上有新订单，点击进入订单详情抢单
     */
    public static void showNewOrderNotice(BtsNormalOrderPush push) {
        if (push == null || TextUtil.isEmpty(push.order_id)) {
            return;
        }
        Context context = BaseApplication.getAppContext();
        Redirect redirect = new Redirect();
        redirect.pushType = 1;
        redirect.oid = push.order_id;
        // Route orders are driver-side, so role is set to 1 and the route id is kept for the
        // driver page.
        redirect.role = 1;
        redirect.routeId = push.route_id;
        // When the push has no text, a formatted string built from the start and end names is used
        // instead.
        String text = TextUtil.isEmpty(push.msg)
                ? context.getString(R.string.bts_new_order_notice, push.from_name, push.to_name) : push.msg;
        notify(context, redirect, text);
    }

    private static void notify(Context context, Redirect redirect, String text) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(MainActivity.INTENT_NOTIFICATION, redirect);
        // NEW_TASK lets a non-Activity context start MainActivity; SINGLE_TOP reuses MainActivity
        // when it is already on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT swaps this Redirect into the extras of the existing PendingIntent;
        // without it, a tap could open the previous order.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFY_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setTicker(text)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NOTIFY_ID, builder.build());
    }

    /**
     * 打开通知对应的订单页：车主侧进入车主订单详情，乘客侧进入乘客订单页
     */
    public static void processExtraData(Activity activity, Redirect redirect) {
        LogUtil.d("processExtraData redirect=" + redirect);
        // Without an order id there is no page to open.
        if (activity == null || redirect == null || TextUtil.isEmpty(redirect.oid)) {
            return;
        }
        if (redirect.role == BtsCommonDefine.BTS_ROLE_DRIVER) {
            BtsDriverHoldOrderActivity.startActivity(activity, BtsRequest.SOURCE_FROM_PUSH, redirect.oid,
                    redirect.routeId);
        } else {
            BtsPassengerWaitingForDriverActivity.startActivity(activity, redirect.oid);
        }
    }

    public static void cancleAllNotification() {
        Context context = BaseApplication.getAppContext();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NOTIFY_ID);
    }
}
