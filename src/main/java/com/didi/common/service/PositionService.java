/*
 * Timed alarms drive the location reports for an order. initPositionSendAlarm registers the
 * service Handler with CommonAlarmReceiver and schedules a repeating alarm whose intent carries a
 * Message; its what value selects the 3 s or 40 s branch in handleMessage. Each branch decrements
 * its own counter and sends; at zero, the current alarm is cancelled and either the 40 s phase
 * starts or the service stops. isCarSend routes each send to the car or the taxi push helper.
 */
package com.didi.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.didi.car.helper.CarPushHelper;
import com.didi.common.alarm.CommonAlarmManager;
import com.didi.common.alarm.CommonAlarmReceiver;
import com.didi.common.util.LogUtil;
import com.didi.frame.protobuffer.PassengerState;
import com.didi.taxi.helper.TaxiPushHelper;

/**
 * 乘客端上报位置信息(每3秒,每40秒) Intent参数带过来的business为true时为专车
 */
public class PositionService extends Service {
	
	public static final String KEY_ORDER_ID = "oid";
    public static final String KEY_BUSINESS_ID = "business";

    private boolean isCarSend = false;
    /**位置信息上报 3秒钟消息标识*/
    private static final int SERVICE_MARK_POSITION_SENDING_3S = 1;
    /**位置信息上报 40秒钟消息标识*/
    private static final int SERVICE_MARK_POSOTION_SENDING_40S = 2;
    /** 3S和40S轮询使用的Handler*/
    private Handler mHandler;
    /*三秒钟轮询次数*/
    private int m3SecondsTimes;
    /*40秒钟轮询次数*/
    private int m40SecondsTimes;
    
    private Intent mPositionIntent;
    
    private String oid;
    
    public PositionService() {

    	super();
        mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SERVICE_MARK_POSITION_SENDING_3S:
					do3SPositionSend();
					break;
				case SERVICE_MARK_POSOTION_SENDING_40S:
					do40SPositionSend();
					break;
				}
			}
        };
    }
    
    /**
     * The order id is only logged; neither helper call receives it.
     */
    public static void doPositionSend(String oid, boolean isSend){
    	LogUtil.d("doPositionSend oid: " + oid + " isCarSend: " + isSend);
    	if (isSend) { //专车位置发送
    		// The car path always reports the has-paid-off passenger state value.
    		CarPushHelper.sendLocation(false, PassengerState.PassengerStateHasPaidOff.getValue());
		} else {
			TaxiPushHelper.sendLocation(false);
		}
    }
    
    /**
     * 设置位置信息上报Alarm
     * @param action 闹钟Intent的action
     * @param msWhat 发给Handler的消息标识
     * @param msTime 重复间隔(毫秒)
     */
    private void initPositionSendAlarm(String action
    		, int msWhat, int msTime) {
    	Handler handler = mHandler;
		Message msg = handler.obtainMessage(msWhat);
		Intent intent = new Intent(PositionService.this, CommonAlarmReceiver.class);
		intent.setAction(action);
		// The Message travels inside the alarm intent while the Handler itself is stored
		// statically in CommonAlarmReceiver.
		intent.putExtra("msg", msg);
		CommonAlarmReceiver.setPositionSendHandler(handler);// 将HANDLER保存，用来接受位置信息上报轮询任务
		CommonAlarmManager.setRepeatingAlarm(intent, msTime);
		// Only the latest alarm intent is kept, so it is the one cancelled on a phase switch, a
		// restart or destroy.
		mPositionIntent = intent;
    }
    
    /**
     * 位置信息3秒定时上报任务
     */
    protected void do3SPositionSend() {
		// At 3000 ms per tick, 200 sends take about 600 s; the 201st tick switches to the 40 s
		// alarm.
		if (m3SecondsTimes > 0) {
			m3SecondsTimes--;
			doPositionSend(oid, isCarSend);
		} else {
			if (mPositionIntent != null) {
				CommonAlarmManager.cancelAlarm(mPositionIntent);
			}
			// 转成40秒轮询
			initPositionSendAlarm("send_position_40s", SERVICE_MARK_POSOTION_SENDING_40S, 40000);
		}
	}
    
    /**
     * 位置信息40秒定时上报任务
     */
    protected void do40SPositionSend() {
		// 22 sends at 40000 ms cover about 880 s before the service stops itself.
		if (m40SecondsTimes > 0) {
			m40SecondsTimes--;
			doPositionSend(oid, isCarSend);
		} else {
			if (mPositionIntent != null) {
				CommonAlarmManager.cancelAlarm(mPositionIntent);
			}
			stopSelf();
		}
	}


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		if (mPositionIntent != null) {
			CommonAlarmManager.cancelAlarm(mPositionIntent);
		}
		// Drops queued ticks so no send runs after the service is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 3秒轮询200次，之后40秒轮询22次
		m3SecondsTimes = 200;
		// Counters reset on every start, so a new start command returns to the 3 s phase even in
		// the middle of the 40 s phase.
		m40SecondsTimes = 22;
		// For a null intent, the previous oid and isCarSend are kept.
		if (intent != null) {
			oid = intent.getStringExtra(KEY_ORDER_ID);
			isCarSend = intent.getBooleanExtra(KEY_BUSINESS_ID, false);
		}
		// Cancelling before rescheduling keeps a single alarm running when the service is started
		// again.
		if (mPositionIntent != null) {
			CommonAlarmManager.cancelAlarm(mPositionIntent);
		}
		// 3秒上报
		initPositionSendAlarm("send_position_3s"
				, SERVICE_MARK_POSITION_SENDING_3S, 3000);
		return super.onStartCommand(intent, flags, startId);
	}
}
