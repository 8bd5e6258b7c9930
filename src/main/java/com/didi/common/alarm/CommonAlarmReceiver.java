/*
 * Receives the alarms that CommonAlarmManager schedules and routes each one by its action string.
 * Most actions carry a Message in the MSG extra, which is forwarded to one of four static Handlers
 * that other code registers through the setters. Until a handler is set, or when the extra is
 * missing, such an alarm is dropped. Other actions open MainActivity or post a notification for a
 * booked order, count down the five-minute polling alarm, close the app when it is in the
 * background, or log app info or stop that logging.
 */
package com.didi.common.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.didi.common.base.BaseApplication;
import com.didi.common.helper.ExitHelper;
import com.didi.common.util.Constant;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TraceDebugLog;
import com.didi.common.util.Utils;
import com.didi.frame.MainActivity;
import com.didi.frame.log.helper.HomeBackAppHelper;
import com.garvidor.didi.psnger.R;

public class CommonAlarmReceiver extends BroadcastReceiver {
    public static final String FROM_NOTIFY = "from_notify";

    public static final String CHECK_STATUS_ACTION = "check_status_action";

    public static final String BOOK_CHECK_STATUS_ACTION = "book_check_status_action";

    public static final String EVALUATE_ACTION = "evaluate_action";

    public static final String BOOK_HALF_HOUR_ACTION = "book_half_hour_action";

    public static final String BOOK_ONE_HOUR_ACTION = "book_one_hour_action";

    public static final String BOOK_EVALUATE_ACTION = "book_evaluate_action";

    public static final String FIFTEEN_NOTICE_ACTION = "fifteen_notice_action";

    //五分钟轮询服务Action
    public static final String FIVE_MINUTE_POLLING_ACTION = "five_minute_polling_action";

    public static final String SEND_POSITION_3S = "send_position_3s";

    //发送定位信息
    public static final String SEND_POSITION_40S = "send_position_40s";

    public static final String ACTION_REPEAT_CHECK_ANSWER = "action_repeat_check_answer";
    public static final String CHECK_PAY_RESULT = "check_pay_result";

    /**
     * These are static, so a handler set once through the setters below is seen by every receiver
     * instance until it is replaced.
     */
    private static Handler mHandlerChkAnswer = null;
    private static Handler mHandlerBookChkAnswer = null;
    private static Handler mHandlerChkPayResult = null;
    private static Handler mHandlerPositionSend = null;

    public static void setBookChkAnswerHandler(Handler handler){
        mHandlerBookChkAnswer = handler;
    }

    public static void setChkAnswerHandler(Handler handler){
        mHandlerChkAnswer = handler;
    }

    public static void setChkPayResultHandler(Handler handler){
        mHandlerChkPayResult = handler;
    }

    public static void setPositionSendHandler(Handler handler){
        mHandlerPositionSend = handler;
    }

    public static final String HOME_BACK_PROCESS_ACTION = "home_back_process_action";
    
    public static final String HOME_BACK_APP_LOG_ACTION = "home_back_app_log_action";

    public static final String MSG = "msg";
    public static final String ORDER_ID = "orderId";
    
    public static final int NOTIFYCATION_ID = 9999;

    /**
     * Replaces any earlier notification posted under R.id.about with one that uses the custom
     * notification_view layout. The title and ticker fill its two text views, and tapping it opens
     * MainActivity with action "hint_type_history" and then clears it through FLAG_AUTO_CANCEL.
     */
    private void showNotifycation(String title, String ticker) {
        // 调用一个系统级的服务
        NotificationManager notificationManager = (NotificationManager) BaseApplication
                .getAppContext().getSystemService(
                Context.NOTIFICATION_SERVICE);

        // 先取消之前在通知栏上的通知
        notificationManager.cancel(R.id.about);

        // 构造一个Notification对象
        int icon = R.drawable.ic_notification;
        CharSequence tickerText = ticker;
        long when = System.currentTimeMillis(); // 发送时间
        Notification notification = new Notification(icon, tickerText, when);
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // 构建启动MainActivity的PendingIntent
        Intent intent = new Intent(BaseApplication.getAppContext(),
                MainActivity.class);

        intent.setAction("hint_type_history");

        // Request code 0 and a fixed action mean every notification built here reuses the same
        // PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(
                BaseApplication.getAppContext(), 0, intent, 0);

        // 构建RemoteViews对象，在拉开的状态栏中显示为自定义样式
        RemoteViews remoteView = new RemoteViews(BaseApplication.getAppContext()
                .getPackageName(), R.layout.notification_view);
        remoteView.setTextViewText(R.id.notify_content, ticker);
        remoteView.setTextViewText(R.id.notify_title, title);

        notification.contentView = remoteView;
        notification.contentIntent = contentIntent;

        notificationManager.notify(R.id.about, notification);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        TraceDebugLog.debugLog("CommonAlarmReceiver--onReceive--ACTION_REPEAT_CHECK_ANSWER  intent:" + intent.getAction());

        // 检查用户的状态是否变化
        if (action.equals(CHECK_STATUS_ACTION)) {
            // The Message travels as a Parcelable extra; it is sent only when both it and
            // mHandlerChkAnswer exist, otherwise the alarm is ignored.
            Message msg = intent.getParcelableExtra(MSG);
            if (msg != null && mHandlerChkAnswer != null) {
                mHandlerChkAnswer.sendMessage(msg);
            }
            return;
        }
        else if(action.equals(ACTION_REPEAT_CHECK_ANSWER)){
            // Repeated answer checks share mHandlerChkAnswer with CHECK_STATUS_ACTION and
            // EVALUATE_ACTION, so that handler can tell them apart only by the fields of the
            // Message itself.
            Message msg = intent.getParcelableExtra(MSG);
            TraceDebugLog.debugLog("CommonAlarmReceiver--onReceive--ACTION_REPEAT_CHECK_ANSWER  msg:" + msg + " handler:" + mHandlerChkAnswer);
            if(msg != null && mHandlerChkAnswer != null){
                mHandlerChkAnswer.sendMessage(msg);
            }
            return;
        }
        // 检查用户的订单评价状态是否变化
        else if (action.equals(EVALUATE_ACTION)) {

            Message msg = intent.getParcelableExtra(MSG);
            if (msg != null && mHandlerChkAnswer != null) {
                mHandlerChkAnswer.sendMessage(msg);
            }
            return;
        } else if (action.equals(BOOK_HALF_HOUR_ACTION)) {
            // When the app is running, MainActivity is brought up with action "hint_type_dialog"
            // and the alarm's extras; otherwise the user gets a notification instead.
            if (Utils.isMyAppRunning(context)) {
                Intent i = new Intent(context, MainActivity.class);
                i.setAction("hint_type_dialog");
                // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
                // Activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtras(intent.getExtras());
                context.startActivity(i);
            } else {
                showNotifycation(context.getString(R.string.book_order_notice),
                        context.getString(R.string.book_order_half_hour));
            }
            return;
        } else if (action.equals(BOOK_CHECK_STATUS_ACTION)) {
            Message msg = intent.getParcelableExtra(MSG);
            if (msg != null && mHandlerBookChkAnswer != null) {
                mHandlerBookChkAnswer.sendMessage(msg);

            }
            return;
        }
        else if(action.equals(FIVE_MINUTE_POLLING_ACTION))
        {
            // Each delivery of the five-minute poll adds one to the shared Constant.REQUEST_CNT.
            // If it started at 0, the seventh tick makes it 7, which passes 6, so the repeating
            // alarm is cancelled and the count is reset so that a later setRequest4Trace starts a
            // fresh run.
            Constant.REQUEST_CNT += 1;
            if(Constant.REQUEST_CNT > 6)
            {
                CommonAlarmManager.cancelRequest4Trace();
                Constant.REQUEST_CNT = 0;
            }
        }
        else  if (action.equals(CHECK_PAY_RESULT)) {
            Message msg = intent.getParcelableExtra(MSG);
            if(msg != null && mHandlerChkPayResult != null){
                mHandlerChkPayResult.sendMessage(msg);
            }
        }
        else if ( action.equals(SEND_POSITION_3S) || action.equals(SEND_POSITION_40S)){
            // Both position actions feed the same mHandlerPositionSend, and only when a Message is
            // present and the handler is registered.
            Message msg = intent.getParcelableExtra(MSG);
            if (msg != null && mHandlerPositionSend != null) {
                mHandlerPositionSend.sendMessage(msg);

            }

        }
        else if (HOME_BACK_PROCESS_ACTION.equals(action)) {
            try {
                LogUtil.d("AlarmBackKill");
                // If the app's own package is in the foreground the alarm does nothing; otherwise
                // ExitHelper.exit() is called. Any exception from the check or the exit is caught
                // and ignored, so the receiver does not crash.
                boolean front = Utils.isAppTopFront(BaseApplication.getAppContext(),
                        Utils.getPackageName(BaseApplication.getAppContext()));
                if (front) {
                    return;
                }
                LogUtil.d("AlarmBackKillDo");
                ExitHelper.exit();
            } catch (Exception e) {

            }
        } else if (HOME_BACK_APP_LOG_ACTION.equals(action)) {
            // Each tick either logs app info or, once HomeBackAppHelper reports a timeout, stops
            // that logging.
            if (HomeBackAppHelper.isTimeOut()) {
                HomeBackAppHelper.stop();
            } else {
                HomeBackAppHelper.logAppInfo();
            }
        }
    }
}
