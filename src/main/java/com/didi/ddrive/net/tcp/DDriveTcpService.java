/*
 * Runs one background thread that keeps a line-based socket connection open while a service order
 * is in progress. onStartCommand starts the thread if none is alive. loop connects, reads until
 * the connection drops, closes the socket, waits and tries again. The mRunning and mSocket fields
 * are shared with the main thread. onDestroy clears mRunning and closes the socket so that a
 * blocked read ends. Parsed messages and the final stopSelf are posted to the main looper, so the
 * managers are only called on the main thread.
 */
package com.didi.ddrive.net.tcp;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.didi.common.util.LogUtil;
import com.didi.ddrive.managers.DDriveAlertManager;
import com.didi.ddrive.managers.DriveAccountManager;
import com.didi.ddrive.managers.OrderStateManager;
import com.didi.ddrive.managers.StreamMessageManager;
import com.didi.ddrive.model.DDriveOrder;
import com.didi.ddrive.model.OrderState;
import com.didi.ddrive.model.StreamMessage;
import com.didi.ddrive.preferences.KDPreferenceDrive;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 代驾长连接：渠道 2 的订单进行中时连到代驾推送服务，按行收发 JSON。
 * 连上后发送 {"pid","token","oid"}；收到 {"type":"state"} 立即查询订单状态，{"type":"stream","id","text"}
 * 为信息流消息，{"type":"alert","text"} 为提醒。断开后每 10 秒重连，订单结束或没有订单时停止。
 */
public class DDriveTcpService extends Service {

    private static final String TAG = "DDriveTcpService";

    /**
     * Read on every connect attempt, so a changed host or port takes effect on the next attempt.
     */
    public static String TCP_HOST = "push.ddrive.example";
    public static int TCP_PORT = 8100;

    private static final int CONNECT_TIMEOUT_MS = 10 * 1000;
    private static final long RECONNECT_DELAY_MS = 10 * 1000;

    /**
     * Runs message handling and stopSelf on the main thread, not on the socket thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Checked before each attempt, after each attempt and between lines. It is cleared by
     * onDestroy or when the order stops being active.
     */
    private volatile boolean mRunning;
    /**
     * Holds the socket of the current attempt, so that onDestroy on the main thread can close it
     * and unblock the worker.
     */
    private volatile Socket mSocket;
    private Thread mThread;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A new worker starts only when none is running, so repeated start commands never open two
        // connections at once.
        if (mThread == null || !mThread.isAlive()) {
            mRunning = true;
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    loop();
                }
            }, TAG);
            mThread.start();
        }
        // Not restarted by the system after being killed. A new start command is needed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is cleared before the socket is closed, so the worker sees it after the
        // resulting IOException and skips the reconnect wait.
        mRunning = false;
        closeSocket();
    }

    private void loop() {
        // Each pass runs one connection until it ends, then waits 10 seconds. The order is
        // re-checked before every attempt, so the service stops once the order is gone or final.
        while (mRunning && isOrderGoing()) {
            try {
                connect();
            } catch (IOException e) {
                LogUtil.d(TAG, "connection : " + e);
            } finally {
                closeSocket();
            }
            // Skips the 10-second wait when stopping.
            if (!mRunning) {
                break;
            }
            try {
                Thread.sleep(RECONNECT_DELAY_MS);
            } catch (InterruptedException e) {
                // An interrupt ends the loop at once, and the service is still stopped below.
                break;
            }
        }
        // Reached whenever the loop exits. The service stops itself from the main thread, which
        // Service calls expect.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                stopSelf();
            }
        });
    }

    /**
     * A ddrive order has been sent and has not reached a final state.
     */
    private boolean isOrderGoing() {
        // The DDrive sendable is assumed to be a DDriveOrder. A null order or oid 0 means nothing
        // has been sent yet.
        DDriveOrder order = (DDriveOrder) OrderHelper.getSendableByBusiness(Business.DDrive);
        if (order == null || order.oid == 0) {
            return false;
        }
        OrderState state = OrderStateManager.getInstance().getCurrentState();
        // Every state other than PAYED, CLOSED and TIMEOUT counts as active, including a null
        // current state.
        return state != OrderState.PAYED && state != OrderState.CLOSED && state != OrderState.TIMEOUT;
    }

    private void connect() throws IOException {
        Socket socket = new Socket();
        mSocket = socket;
        // Waits at most 10 seconds for the connection. The host name is resolved when the
        // InetSocketAddress is built.
        socket.connect(new InetSocketAddress(TCP_HOST, TCP_PORT), CONNECT_TIMEOUT_MS);
        LogUtil.d(TAG, "connected " + TCP_HOST + ":" + TCP_PORT);

        // The order is read again here. Any failure while building the hello is only logged, and
        // whatever was put in so far is still sent.
        DDriveOrder order = (DDriveOrder) OrderHelper.getSendableByBusiness(Business.DDrive);
        JSONObject hello = new JSONObject();
        try {
            KDPreferenceDrive.User user = DriveAccountManager.getInstance().getUser();
            // With no saved account, pid and token are left out and only oid is sent.
            if (user != null) {
                hello.put("pid", user.pid);
                hello.put("token", user.token);
            }
            hello.put("oid", order.oid);
        } catch (Exception e) {
            LogUtil.d(TAG, "hello : " + e);
        }
        OutputStream out = socket.getOutputStream();
        // One JSON object per line in UTF-8, the same framing the reader below expects from the
        // server.
        out.write((hello.toString() + "\n").getBytes("UTF-8"));
        out.flush();

        BufferedReader reader = new BufferedReader(
                new InputStreamReader(socket.getInputStream(), "UTF-8"));
        String line;
        // readLine returns null when the server closes the connection. The method then returns
        // normally and loop schedules the next attempt.
        while (mRunning && (line = reader.readLine()) != null) {
            onMessage(line);
            // Checked after each message. The state it reads may lag, because a "state" message
            // only posts a query that runs later on the main thread.
            if (!isOrderGoing()) {
                mRunning = false;
            }
        }
    }

    private void onMessage(String line) {
        final JSONObject message;
        try {
            // Lines that are not a JSON object are logged and dropped, and the connection stays
            // open.
            message = new JSONObject(line);
        } catch (Exception e) {
            LogUtil.d(TAG, "bad message : " + line);
            return;
        }
        // optString gives "" when "type" is missing, so such messages and unknown types fall
        // through the checks below and do nothing.
        final String type = message.optString("type");
        LogUtil.d(TAG, "message " + type);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if ("state".equals(type)) {
                    OrderStateManager.getInstance().queryOrderState();
                } else if ("stream".equals(type)) {
                    StreamMessage stream = new StreamMessage();
                    // Only "text" is copied into the StreamMessage.
                    stream.text = message.optString("text");
                    StreamMessageManager.getInstance().addMessage(stream);
                } else if ("alert".equals(type)) {
                    DDriveAlertManager.getInstance().showAlert(message.optString("text"));
                }
            }
        });
    }

    private void closeSocket() {
        // The field is cleared before closing, so the worker and onDestroy do not keep a reference
        // to a dead socket. Closing a socket that is already closed has no effect.
        Socket socket = mSocket;
        mSocket = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
