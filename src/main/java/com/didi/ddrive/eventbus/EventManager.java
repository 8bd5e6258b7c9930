/*
 * Dispatches event objects to subscriber methods found by reflection, on the main thread. register
 * scans a subscriber's public instance methods named onEventMainThread that take one parameter,
 * and records one Subscription per method. post moves the event onto the main looper, where
 * enqueue appends it to a queue and drains the queue in order. deliver invokes each subscription
 * whose parameter type accepts the event, subclasses included. The subscription list is guarded by
 * the instance lock, while the queue and the delivering flag are touched only on the main thread.
 */
package com.didi.ddrive.eventbus;

import android.os.Handler;
import android.os.Looper;

import com.didi.common.util.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 代驾的事件总线。订阅者的 public 方法 onEventMainThread(XxxEvent) 在主线程收到 XxxEvent
 * （及其子类）的事件；事件按投递顺序逐个送达，处理中投递的事件排在后面。
 */
public class EventManager {

    private static final String TAG = "EventManager";
    private static final String METHOD_NAME = "onEventMainThread";

    /**
     * Created lazily under the class lock by getDefault and kept from then on.
     */
    private static EventManager sDefault;

    /**
     * Guarded by this. It holds one entry per handler method, so a subscriber with two matching
     * overloads gets events for both parameter types.
     */
    private final List<Subscription> mSubscriptions = new ArrayList<Subscription>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read and written only on the main thread, so it is not locked. mDelivering marks a running
     * drain loop, so a nested post only appends.
     */
    private final LinkedList<Object> mQueue = new LinkedList<Object>();
    private boolean mDelivering;

    private static class Subscription {
        final Object subscriber;
        final Method method;
        final Class<?> eventType;

        Subscription(Object subscriber, Method method) {
            this.subscriber = subscriber;
            this.method = method;
            // This is the handler's single parameter type. An event matches it or any subclass of
            // it, so a handler that takes Object gets every event.
            this.eventType = method.getParameterTypes()[0];
        }
    }

    public static synchronized EventManager getDefault() {
        if (sDefault == null) {
            sDefault = new EventManager();
        }
        return sDefault;
    }

    /**
     * Registers only once, so a second call for the same subscriber does nothing.
     */
    public static void registEventBus(Object subscriber) {
        EventManager manager = getDefault();
        // register adds entries again on each call, so without this check every event would reach
        // the handler twice.
        if (!manager.isRegistered(subscriber)) {
            manager.register(subscriber);
        }
    }

    public static void unRegistEventBus(Object subscriber) {
        getDefault().unregister(subscriber);
    }

    public synchronized boolean isRegistered(Object subscriber) {
        for (Subscription s : mSubscriptions) {
            if (s.subscriber == subscriber) {
                return true;
            }
        }
        return false;
    }

    public synchronized void register(Object subscriber) {
        for (Method method : subscriber.getClass().getMethods()) {
            if (METHOD_NAME.equals(method.getName())
                    && method.getParameterTypes().length == 1
                    && !Modifier.isStatic(method.getModifiers())) {
                // Lets invoke reach a public method whose declaring class is not public, such as
                // an anonymous class.
                method.setAccessible(true);
                mSubscriptions.add(new Subscription(subscriber, method));
            }
        }
    }

    public synchronized void unregister(Object subscriber) {
        // Walks backward, so remove(i) shifts only entries that were already visited.
        for (int i = mSubscriptions.size() - 1; i >= 0; i--) {
            if (mSubscriptions.get(i).subscriber == subscriber) {
                mSubscriptions.remove(i);
            }
        }
    }

    /**
     * Delivers on the main thread: at once when called there, otherwise through the main looper.
     */
    public void post(final Object event) {
        if (event == null) {
            return;
        }
        // From the main thread, delivery happens before post returns, unless a drain is already
        // running.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            enqueue(event);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    enqueue(event);
                }
            });
        }
    }

    private void enqueue(Object event) {
        mQueue.add(event);
        if (mDelivering) {
            return;
        }
        // Example: a handler for event A posts event B. B is appended and that call returns, and
        // this loop delivers B after A's remaining handlers.
        mDelivering = true;
        try {
            while (!mQueue.isEmpty()) {
                deliver(mQueue.removeFirst());
            }
        } finally {
            mDelivering = false;
        }
    }

    private void deliver(Object event) {
        // Matches are copied under the lock, so handlers can register or unregister without
        // breaking this loop.
        List<Subscription> targets = new ArrayList<Subscription>();
        synchronized (this) {
            for (Subscription s : mSubscriptions) {
                if (s.eventType.isInstance(event)) {
                    targets.add(s);
                }
            }
        }
        for (Subscription s : targets) {
            // A subscriber removed by an earlier handler of this event gets nothing more.
            synchronized (this) {
                // contains compares Subscription objects by identity. A subscriber that is
                // unregistered and registered again during this event is skipped until the next
                // event.
                if (!mSubscriptions.contains(s)) {
                    continue;
                }
            }
            try {
                s.method.invoke(s.subscriber, event);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                // Unchecked failures from a handler propagate out of the drain and stop this event
                // from reaching later handlers. Checked ones are only logged.
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                LogUtil.d(TAG, "deliver failed : " + cause);
            } catch (IllegalAccessException e) {
                LogUtil.d(TAG, "deliver failed : " + e);
            }
        }
    }
}
