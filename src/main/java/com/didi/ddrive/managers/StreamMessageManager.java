/*
 * Keeps pushed stream messages in a FIFO queue until a page shows and consumes them, and can
 * repost the oldest unconsumed one on request. Every queue access locks on the list itself, and
 * events are posted after the lock is released.
 */
package com.didi.ddrive.managers;

import com.didi.ddrive.eventbus.EventManager;
import com.didi.ddrive.eventbus.event.StreamMessageEvent;
import com.didi.ddrive.model.StreamMessage;

import java.util.LinkedList;

/**
 * 信息流消息：长连接推来的消息先保存，发出 StreamMessageEvent，页面显示后 consume。未显示的消息在
 * notifyMessage 时再次通知。
 */
public class StreamMessageManager extends AbsManager {

    private static StreamMessageManager sInstance;

    private final LinkedList<StreamMessage> mMessages = new LinkedList<StreamMessage>();

    private StreamMessageManager() {
    }

    public static synchronized StreamMessageManager getInstance() {
        if (sInstance == null) {
            sInstance = new StreamMessageManager();
        }
        return sInstance;
    }

    public void addMessage(StreamMessage message) {
        synchronized (mMessages) {
            mMessages.add(message);
        }
        EventManager.getDefault().post(new StreamMessageEvent(message));
    }

    /**
     * Posts the oldest message not yet consumed, if any.
     */
    public void notifyMessage() {
        StreamMessage message;
        synchronized (mMessages) {
            // peek leaves the head in place, so each call reposts the same message until consume
            // removes it.
            message = mMessages.peek();
        }
        if (message != null) {
            EventManager.getDefault().post(new StreamMessageEvent(message));
        }
    }

    public void consume(StreamMessage message) {
        synchronized (mMessages) {
            // StreamMessage does not override equals, so this removes that same instance, and only
            // its first occurrence.
            mMessages.remove(message);
        }
    }

    /**
     * 新订单开始时清除之前的消息
     */
    public void cleare() {
        synchronized (mMessages) {
            mMessages.clear();
        }
    }

    @Override
    public void release() {
        // Dropping the singleton makes the next getInstance build a new, empty queue.
        sInstance = null;
    }
}
