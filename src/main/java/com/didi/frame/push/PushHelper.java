/*
 * Coordinates the push channel's lifecycle through static state. initPush registers a login hook
 * and creates the Push singleton. Once the push thread reports it has started, onPushStarted
 * configures the native context, marks the channel started and tries to connect. Any later login
 * also connects, but only after that start. A successful connect response is relayed to
 * ReConnectionListeners on the UI thread. disconnPush closes the connection but keeps the thread,
 * while release stops the channel.
 */
package com.didi.frame.push;

import android.os.Bundle;

import com.didi.common.base.BaseApplication;
import com.didi.common.config.Preferences;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.listener.ListenerHub;
import com.didi.common.listener.LoginListener;
import com.didi.common.util.Constant;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceDebugLog;
import com.didi.frame.protobuffer.Role;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 推送通道管理<br/>
 * 
 * 1、启动时创建推送通道, 登录后用手机号和token建立连接.<br/>
 * 2、连接(或断线后重连)成功时通知ReConnectionListener.<br/>
 * The server address is Constant.PUSH_TEST_URL and Constant.PUSH_TEST_PORT.
 */
public class PushHelper {

    public interface ReConnectionListener {
        void onPushReConnection();
    }

    /**
     * Copy-on-write lets onConnected iterate on the UI thread while other code registers or
     * removes listeners. Duplicates are kept out at registration.
     */
    private static final CopyOnWriteArrayList<ReConnectionListener> sReConnectionListeners = new CopyOnWriteArrayList<ReConnectionListener>();

    /**
     * Set once, so repeated initPush calls never add a second login hook.
     */
    private static LoginListener sLoginListener;

    /**
     * Gates connect until the context has received its configuration. Logins before that point do
     * nothing, and onPushStarted connects afterwards.
     */
    private static boolean sStarted;

    /**
     * 创建推送通道
     */
    public static void initPush() {
        // Runs even when Push already exists, so the login hook is in place in every case.
        registerLoginListener();
        if (Push.getInstance() != null) {
            return;
        }
        Push.create(BaseApplication.getAppContext());
    }

    /**
     * 登录后建立推送连接
     */
    public static void registerLoginListener() {
        if (sLoginListener != null) {
            return;
        }
        sLoginListener = new LoginListener() {
            @Override
            public void onLogin(int opType, String phone, String token) {
                // The phone and token passed in are ignored; connect reads the current values from
                // Preferences instead.
                connect();
            }

            @Override
            public void onRedPoint(int newPoint) {
            }
        };
        ListenerHub.addLoginListener(sLoginListener);
    }

    /**
     * Runs on the push thread once its looper is ready: configures the push context, which starts
     * its loop, then connects when a user is logged in.
     */
    static void onPushStarted(Push push) {
        Bundle config = new Bundle();
        // Queue capacities, timeouts, heartbeat timing, the receive buffer (64 * 1024 = 65536) and
        // DNS cache settings, all passed to the native context unchanged.
        config.putInt(PushContextWraper.KEY_CONFIG_MSGQUEUE_CAPACITY, 100);
        config.putInt(PushContextWraper.KEY_CONFIG_CONNCHANNEL_TASKQUEUE_CAPAICITY, 100);
        config.putInt(PushContextWraper.KEY_CONFIG_CONNCHANNEL_DNS_TIMEOUT, 10);
        config.putInt(PushContextWraper.KEY_CONFIG_CONNCHANNEL_CONNECT_TIMEOUT, 10);
        config.putInt(PushContextWraper.KEY_CONFIG_CONNCHANNEL_HEARTBEAT_INTERVAL, 60);
        config.putInt(PushContextWraper.KEY_CONFIG_CONNCHANNEL_HEARTBEATRETRY_COUNT, 3);
        config.putInt(PushContextWraper.KEY_CONFIG_CONNCHANNEL_HEARTBEATRETRY_INTERVAL, 10);
        config.putInt(PushContextWraper.KEY_CONFIG_CONNCHANNEL_RECVBUFFER_SIZE, 64 * 1024);
        config.putInt(PushContextWraper.KEY_CONFIG_FILECHANNEL_TASKQUEUE_CAPAICITY, 10);
        config.putInt(PushContextWraper.KEY_CONFIG_FILECHANNEL_CONNECTION_NUMBER, 2);
        config.putInt(PushContextWraper.KEY_CONFIG_FILECHANNEL_DNS_TIMEOUT, 10);
        config.putInt(PushContextWraper.KEY_CONFIG_FILECHANNEL_CONNECT_TIMEOUT, 10);
        config.putInt(PushContextWraper.KEY_CONFIG_FILECHANNEL_TASK_TIMEOUT, 60);
        config.putInt(PushContextWraper.KEY_CONFIG_DNSCACHE_CAPCITY, 10);
        config.putInt(PushContextWraper.KEY_CONFIG_DNSCACHE_TIMEOUT, 600);
        // Configuration has to come first: sStarted is only set afterwards, so no connect can run
        // before the context is configured.
        push.config(config, false);
        sStarted = true;
        connect(push);
    }

    /**
     * 用当前登录用户建立连接; without a user, an address or a running push thread nothing happens.
     */
    private static void connect() {
        connect(Push.getInstance());
    }

    private static void connect(Push push) {
        if (push == null || !sStarted) {
            return;
        }
        String phone = Preferences.getInstance().getPhone();
        String token = Preferences.getInstance().getToken();
        String ip = Constant.PUSH_TEST_URL;
        int port = 0;
        try {
            // A non-numeric port becomes 0, which the check below rejects.
            port = Integer.parseInt(Constant.PUSH_TEST_PORT);
        } catch (Exception e) {
            port = 0;
        }
        TraceDebugLog.debugLog("PushLog PushHelper connect ip:" + ip + " port:" + port + " phone:" + phone);
        // Any missing value, or a port of 0 or less, skips the connection silently. A later login
        // triggers another attempt.
        if (TextUtil.isEmpty(phone) || TextUtil.isEmpty(token) || TextUtil.isEmpty(ip) || port <= 0) {
            return;
        }

        Bundle data = new Bundle();
        data.putString(PushContextWraper.KEY_ARGV_IP, ip);
        data.putInt(PushContextWraper.KEY_ARGV_PORT, port);
        data.putString(PushContextWraper.KEY_ARGV_ACCOUNT, phone);
        data.putString(PushContextWraper.KEY_ARGV_TOKEN, token);
        // Always connects in the passenger role.
        data.putInt(PushContextWraper.KEY_ARGV_ROLE, Role.Passenger.getValue());
        push.createConnection(data, false);

        Bundle file = new Bundle();
        file.putString(PushContextWraper.KEY_ARGV_IP, ip);
        file.putInt(PushContextWraper.KEY_ARGV_PORT, port);
        // The file channel uses the same host and port as the message connection.
        push.setFileChannel(file, false);
    }

    /**
     * 连接结果, reported by Push when the server answers the connect request
     */
    static void onConnected(int code) {
        LogUtil.d("PushHelper onConnected code:" + code);
        // Failed connects notify no one; listeners hear only of successful connections and
        // reconnections.
        if (code != PushContextWraper.RETCODE_OK) {
            return;
        }
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // Listeners run on the UI thread, in registration order.
                for (ReConnectionListener listener : sReConnectionListeners) {
                    listener.onPushReConnection();
                }
            }
        });
    }

    public static boolean isConnected() {
        Push push = Push.getInstance();
        // False whenever no Push exists, i.e. before initPush or after release.
        return push != null && push.isConnected();
    }

    /**
     * 断开连接(退出登录); the push thread stays for the next login
     */
    public static void disconnPush() {
        Push push = Push.getInstance();
        if (push == null) {
            return;
        }
        // Closing needs no arguments, so an empty Bundle is passed.
        push.closeConnection(new Bundle(), false);
    }

    /**
     * 退出时释放推送通道
     */
    public static void release() {
        // Cleared first, so a login arriving during teardown cannot start a connection on the
        // channel being destroyed.
        sStarted = false;
        Push.destroy();
    }

    public static void registReconnectionListener(ReConnectionListener listener) {
        // Null listeners and listeners already registered are ignored, so each listener is called
        // at most once per connect.
        if (listener != null && !sReConnectionListeners.contains(listener)) {
            sReConnectionListeners.add(listener);
        }
    }

    public static void unRegistReconnectionListener(ReConnectionListener listener) {
        sReConnectionListeners.remove(listener);
    }
}
