/*
 * Stand-in for AndroidEventBus (org.simple.eventbus.EventBus): register finds the @Subscriber
 * methods of an object (its class and superclasses, private ones too); post delivers an event to
 * each registered method whose tag matches and whose parameter type the event is an instance of,
 * on the thread mode that the method asks for.
 */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class EventBus {

    public static final String DEFAULT_TAG = "default_tag";

    private static final String TAG = "EventBus";

    private static EventBus sDefault;

    private final List<Subscription> mSubscriptions = new CopyOnWriteArrayList<Subscription>();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private final ExecutorService mAsyncExecutor = Executors.newCachedThreadPool(new ThreadFactory() {

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, TAG);
            t.setDaemon(true);
            return t;
        }
    });

    public static synchronized EventBus getDefault() {
        if (sDefault == null) {
            sDefault = new EventBus();
        }
        return sDefault;
    }

    public void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        for (Subscription s : mSubscriptions) {
            if (s.subscriber == subscriber) {
                return;
            }
        }
        for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Subscriber annotation = method.getAnnotation(Subscriber.class);
                if (annotation == null || method.getParameterTypes().length != 1) {
                    continue;
                }
                method.setAccessible(true);
                mSubscriptions.add(new Subscription(subscriber, method,
                        wrap(method.getParameterTypes()[0]), annotation.tag(), annotation.mode()));
            }
        }
    }

    public void unregister(Object subscriber) {
        for (Subscription s : mSubscriptions) {
            if (s.subscriber == subscriber) {
                mSubscriptions.remove(s);
            }
        }
    }

    public void post(Object event, String tag) {
        if (event == null) {
            return;
        }
        for (final Subscription s : mSubscriptions) {
            if (!s.tag.equals(tag) || !s.eventType.isInstance(event)) {
                continue;
            }
            final Object e = event;
            Runnable call = new Runnable() {

                @Override
                public void run() {
                    // A subscriber unregistered before a queued delivery runs gets nothing.
                    if (mSubscriptions.contains(s)) {
                        s.invoke(e);
                    }
                }
            };
            switch (s.mode) {
                case POST:
                    call.run();
                    break;
                case ASYNC:
                    mAsyncExecutor.execute(call);
                    break;
                default:
                    mMainHandler.post(call);
                    break;
            }
        }
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == boolean.class) {
            return Boolean.class;
        } else if (type == double.class) {
            return Double.class;
        } else if (type == float.class) {
            return Float.class;
        } else if (type == short.class) {
            return Short.class;
        } else if (type == byte.class) {
            return Byte.class;
        }
        return Character.class;
    }

    private static final class Subscription {

        /**
         * Held strongly, so a registered object stays reachable until unregister; AndroidEventBus
         * keeps only a weak reference to subscribers.
         */
        final Object subscriber;

        final Method method;

        final Class<?> eventType;

        final String tag;

        final ThreadMode mode;

        Subscription(Object subscriber, Method method, Class<?> eventType, String tag, ThreadMode mode) {
            this.subscriber = subscriber;
            this.method = method;
            this.eventType = eventType;
            this.tag = tag;
            this.mode = mode;
        }

        void invoke(Object event) {
            try {
                method.invoke(subscriber, event);
            } catch (IllegalAccessException e) {
                Log.e(TAG, "cannot call " + method, e);
            } catch (InvocationTargetException e) {
                // A subscriber that throws makes this rethrow the cause, which in POST mode
                // reaches the poster and stops delivery to later subscriptions; AndroidEventBus
                // only prints the stack trace and goes on.
                throw new RuntimeException(e.getCause());
            }
        }
    }
}
