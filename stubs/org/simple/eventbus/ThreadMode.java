/*
 * Stand-in for the AndroidEventBus thread modes (org.simple.eventbus.ThreadMode): MAIN calls the
 * subscriber on the main looper, POST on the posting thread, ASYNC on a worker thread.
 */
package org.simple.eventbus;

public enum ThreadMode {
    MAIN, POST, ASYNC
}
