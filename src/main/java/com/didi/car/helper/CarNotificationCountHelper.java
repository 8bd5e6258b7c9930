/*
 * Shows car trip progress as one notification that each call overwrites, since every call posts
 * under the same fixed id. Fee updates are ongoing and silent. Driver change, bill and payment
 * events play the default sound and clear when tapped. Tapping brings back an existing
 * MainActivity instead of stacking a new one. resetNotification removes the notification.
 */
package com.didi.car.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.didi.car.model.CarVoucherInfo;
import com.didi.car.model.FeeDetail;
import com.didi.common.util.TextUtil;
import com.didi.frame.MainActivity;
import com.garvidor.didi.psnger.R;

/**
 * 专车行程中的通知栏计价：开始计费、费用刷新、换司机、账单、支付完成。同一条通知不断更新
 */
public class CarNotificationCountHelper {

	private static final int NOTIFICATION_ID = 0x4341;

	private Context mContext;
	private NotificationManager mManager;

	public CarNotificationCountHelper(Context context) {
		// Keeps the application context when there is one, so the helper does not hold on to an
		// activity.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// If this is null, notify and resetNotification do nothing.
		mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void startBilling(float fee) {
		notify(mContext.getString(R.string.car_notification_start_billing),
				mContext.getString(R.string.car_notification_fee, String.valueOf(fee)), false);
	}

	public void feeRefresh(float fee) {
		notify(mContext.getString(R.string.car_notification_driving),
				mContext.getString(R.string.car_notification_fee, String.valueOf(fee)), false);
	}

	public void driverChange() {
		notify(mContext.getString(R.string.car_notification_driver_change),
				mContext.getString(R.string.car_notification_driver_change_content), true);
	}

	public void costDetail(FeeDetail feeDetail) {
		costDetail(null, feeDetail);
	}

	/**
	 * 行程结束的账单，有默认券时注明已用券
	 */
	public void costDetail(CarVoucherInfo voucherInfo, FeeDetail feeDetail) {
		if (feeDetail == null) {
			return;
		}
		// Example: an empty payTitle uses the default bill text. With ticketAmount "5", the result
		// is that text, a space, and the voucher string formatted with "5".
		String content = TextUtil.isEmpty(feeDetail.payTitle)
				? mContext.getString(R.string.car_notification_cost_detail_content) : feeDetail.payTitle;
		if (voucherInfo != null && !TextUtil.isEmpty(voucherInfo.ticketAmount)) {
			content = content + " " + mContext.getString(R.string.car_notification_voucher,
					voucherInfo.ticketAmount);
		}
		notify(mContext.getString(R.string.car_notification_cost_detail), content, true);
	}

	public void payResult() {
		notify(mContext.getString(R.string.car_notification_pay_result),
				mContext.getString(R.string.car_notification_pay_result_content), true);
	}

	/**
	 * 去掉通知栏里的计价通知
	 */
	public void resetNotification() {
		if (mManager != null) {
			mManager.cancel(NOTIFICATION_ID);
		}
	}

	private void notify(String title, String content, boolean alert) {
		if (mManager == null) {
			return;
		}
		Intent intent = new Intent(mContext, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification reuse one
		// PendingIntent. FLAG_IMMUTABLE stops other apps from filling in the intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// Non-alert updates are ongoing, so a running fee cannot be swiped away. Alert updates
		// cancel themselves when tapped.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
				.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(title)
				.setContentText(content)
				.setContentIntent(pendingIntent)
				.setOngoing(!alert)
				.setAutoCancel(alert);
		if (alert) {
			builder.setDefaults(Notification.DEFAULT_SOUND);
		}
		mManager.notify(NOTIFICATION_ID, builder.build());
	}
}
