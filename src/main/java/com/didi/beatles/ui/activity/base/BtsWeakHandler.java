/*
 * Forwards messages to an IHandler held only weakly, so pending messages do not keep the handler
 * alive.
 */
package com.didi.beatles.ui.activity.base;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 只弱引用处理者的 Handler，页面关闭后不会因为未处理的消息被持有；处理者已回收时消息被丢弃
 */
public class BtsWeakHandler extends Handler {

    public interface IHandler {
        void handleMessage(Message msg);
    }

    private final WeakReference<IHandler> mRef;

    public BtsWeakHandler(IHandler handler) {
        mRef = new WeakReference<IHandler>(handler);
    }

    @Override
    public void handleMessage(Message msg) {
        IHandler handler = mRef.get();
        // Once the handler has been collected, messages are dropped instead of delivered.
        if (handler != null) {
            handler.handleMessage(msg);
        }
    }
}
