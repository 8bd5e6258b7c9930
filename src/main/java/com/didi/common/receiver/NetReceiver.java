/*
 * Handles network-change broadcasts through two static hooks that every receiver instance shares.
 * Each broadcast posts MSG_NET_CHANGED to the set Handler, with the connection state as a Boolean
 * obj. Only a connected state also calls the NetListener. Setting a hook replaces the previous
 * one, and passing null turns it off.
 */
package com.didi.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.didi.common.util.LogUtil;
import com.didi.common.util.Utils;

/**
 * 网络变化的广播：网络连上时回调监听者，并给设置的 Handler 发消息
 */
public class NetReceiver extends BroadcastReceiver {

    /** 发给 Handler 的消息，obj 为是否已连接 */
    public static final int MSG_NET_CHANGED = 0x1101;

    public interface NetListener {
        /** 网络连上了 */
        void callback();
    }

    private static Handler sHandler;

    private static NetListener sNetListener;

    public static void setHandler(Handler handler) {
        sHandler = handler;
    }

    public static void setNetListener(NetListener listener) {
        sNetListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = Utils.isNetworkConnected();
        LogUtil.d("NetReceiver", "network changed, connected=" + connected);
        if (sHandler != null) {
            sHandler.obtainMessage(MSG_NET_CHANGED, connected).sendToTarget();
        }
        if (connected && sNetListener != null) {
            sNetListener.callback();
        }
    }
}
