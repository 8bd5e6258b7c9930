/*
 * Opens the device's SMS app with a recipient and body filled in, then watches the SMS content
 * provider to report the outcome through a caller's Handler. registerSmsObserver records a
 * baseline of the message count and the newest date. On each provider change, SmsReceiver calls
 * checkSmsState, which compares fresh values against that baseline and hands the newest row to
 * mListener. sendSms installs a listener that maps the row's type column to SMS_SUCCESSED,
 * SMS_FAILED or SMS_SENDING, then stops observing.
 */
package com.didi.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.didi.common.base.BaseApplication;
import com.garvidor.didi.psnger.R;

public class SMSUtil {
    private static final Uri mConversationsUri = Uri.parse("content://mms-sms/conversations");
    private static final Uri mSmsUri = Uri.parse("content://sms");
    public static final int SMS_SENDING = 9001;
    public static final int SMS_SUCCESSED = 9000;
    public static final int SMS_FAILED = -9000;
    /**
     * Values compared against the type column of SMS rows: 1 is received, 2 is sent and 5 is
     * failed.
     */
    public static final int  SMS_INBOX_TYPE= 1;
    public static final int SMS_OUTBOX_TYPE = 2;
    public static final int SMS_OUTBOX_FAILED_TYPE = 5;
    private SmsListener mListener;
    /**
     * Baseline taken at registration; checkSmsState reads it but never updates it.
     */
    private long mMaxDate;
    private int mSmsCount;
    private Handler mHandler;
    private SmsReceiver mSmsReceiver;
    /**
     * Reset by sendSms so that SMS_SUCCESSED or SMS_SENDING is posted at most once per send.
     */
    private boolean isSendMsg = false;

    public SMSUtil() {
    }

    private void checkSmsState() {
        long maxDate = this.getMaxDate();
        int smsCount = this.getSmsCount();
        // Because && binds tighter than ||, this returns when the query failed, or when neither
        // the date nor the count has grown. Example: with a baseline of date 1000 and count 5, a
        // new date of 1000 and count 5 returns, while a count of 6 continues.
        if(maxDate == -1L || maxDate <= this.mMaxDate && smsCount <= this.mSmsCount) {
            return;
        }

        Cursor cursor = this.getLatestSms();
        // A non-empty cursor passes to the listener, which must close it; the listener in sendSms
        // does.
        if(cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            this.mListener.onSmsChanged(cursor);
        } else if(cursor != null) {
            cursor.close();
        }
    }

    private Cursor getLatestSms() {
        ContentResolver cr = BaseApplication.getAppContext().getContentResolver();
        // The sort string appends a LIMIT clause, so only the newest row by _id comes back.
        return cr.query(mSmsUri, null, null, null, "_id DESC limit 1");
    }

    private long getMaxDate() {
        long maxDate = 0L;
        ContentResolver cr = BaseApplication.getAppContext().getContentResolver();
        Cursor cursor = cr.query(mSmsUri, new String[]{"date"}, null, null, "_id DESC limit 1");
        // -1 marks a failed query, while an empty table gives 0.
        if(cursor == null)
            return -1L;

        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            maxDate = cursor.getLong(cursor.getColumnIndex("date"));
        }

        cursor.close();
        return maxDate;
    }

    private int getSmsCount() {
        int smsCount = 0;
        ContentResolver cr = BaseApplication.getAppContext().getContentResolver();
        // Only rows with an address are counted.
        Cursor cursor = cr.query(mSmsUri, null, "address is not null", null, "date DESC");
        if(cursor != null) {
            smsCount = cursor.getCount();
            cursor.close();
        }

        return smsCount;
    }

    public void registerSmsObserver(ContentObserver observer) {
        BaseApplication.getAppContext().getContentResolver().registerContentObserver(mConversationsUri, true, observer);
        // Without READ_SMS the baseline keeps its previous values, which are 0 on a new instance.
        if(Utils.checkUserPermission("android.permission.READ_SMS")) {
            this.mSmsCount = this.getSmsCount();
            this.mMaxDate = this.getMaxDate();
        }

    }

    public void registerSmsObserver(SmsListener listener) {
        this.mListener = listener;
        // Removes any earlier receiver so that two observers never feed the same listener.
        unregisterSmsObserver();
        this.mSmsReceiver = new SmsReceiver(BaseApplication.getAppContext(), new Handler());
        this.registerSmsObserver(this.mSmsReceiver);
    }

    public void unregisterSmsObserver() {
        if(this.mSmsReceiver != null) {
            BaseApplication.getAppContext().getContentResolver().unregisterContentObserver(this.mSmsReceiver);
        }

    }

    /**
     * 发送短信
     * @param context
     * @param strPhone 接收短信的手机号
     * @param strSmsBody 短信的内容
     * @param handler 返回短信发送结果
     */
    public void sendSms(Context context, String strPhone, String strSmsBody, Handler handler) {
        isSendMsg = false;
        this.mHandler = handler;
        // A fresh receiver and baseline are set before launching the SMS app, so the message it
        // writes counts as new.
        unregisterSmsObserver();
        mSmsReceiver = new SmsReceiver(BaseApplication.getAppContext(), new Handler());
        registerSmsObserver(mSmsReceiver);

        Uri uri = Uri.parse("smsto:" + strPhone);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", strSmsBody);
        // With no context, observing stops and the previous listener is left in place.
        if (context == null) {
            unregisterSmsObserver();
            return;
        }

        context.startActivity(intent);
        // The listener is replaced only after the activity starts, so any change handled before
        // this runs goes to the previous listener.
        this.mListener = new SmsListener() {
            @Override
            public void onSmsChanged(Cursor cursor) {
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                cursor.close();
                TraceDebugLog.debugLog("SMSUtil smscode type:"+type);
                //2表示发送信息
                if(type == SMS_OUTBOX_TYPE) {
                    Toast.makeText(BaseApplication.getAppContext(), BaseApplication.getAppContext().getString(R.string.send_success_txt), Toast.LENGTH_SHORT).show();
                    TraceDebugLog.debugLog("SMSUtil smscode SMS_OUTBOX_TYPE mHandler:"+mHandler+" isSendMsg:"+isSendMsg);
                    if(mHandler != null &&!isSendMsg) {
                        isSendMsg = true;
                        mHandler.sendEmptyMessage(SMS_SUCCESSED);
                    }
                    unregisterSmsObserver();
                }else if(type == SMS_OUTBOX_FAILED_TYPE) {
                    // Failure is posted even if isSendMsg is already set.
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(SMS_FAILED);
                    }
                    unregisterSmsObserver();
                } else {
                    // Any other type, such as a received message, reports SMS_SENDING and still
                    // ends observing.
                    if (mHandler != null && !isSendMsg) {
                        isSendMsg = true;
                        mHandler.sendEmptyMessage(SMS_SENDING);
                    }
                    unregisterSmsObserver();

                }

            }
        };

    }

    public static interface SmsListener {
        void onSmsChanged(Cursor cursor);
    }

    class SmsReceiver extends ContentObserver {
        public SmsReceiver(Context context, Handler handler) {
            super(handler);
        }

        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Changes are ignored while READ_SMS is not granted.
            if(Utils.checkUserPermission("android.permission.READ_SMS")) {
                SMSUtil.this.checkSmsState();
            }

        }
    }
}
