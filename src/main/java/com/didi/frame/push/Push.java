/*
 * Runs the app side of a native push connection as a process-wide singleton. Every outgoing
 * request gets a fresh sequence id, carried as 8 big-endian bytes; records that have a callback
 * wait in a map under that id. Incoming messages whose id matches a waiting record go to that
 * record's callback on the UI thread. Everything else is parsed by type and handed to at most one
 * listener per key. Send acknowledgements, refused commands and loop failures resolve or fail the
 * waiting records. The connection itself is configured through PushHelper once the push context
 * starts.
 */
package com.didi.frame.push;

import android.content.Context;
import android.os.Bundle;

import com.didi.common.handler.UiThreadHandler;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TraceDebugLog;
import com.didi.frame.protobuffer.MsgType;
import com.didi.frame.protobuffer.PushSvrReq;
import com.didi.frame.protobuffer.PushSvrRetryReq;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 推送通道<br/>
 * 
 * 1、按消息类型注册接收监听, 每个类型一个监听, 后注册的替换先注册的.<br/>
 * 2、服务端推送(kMsgTypePushSvrReq)按其中的PushMessageType分发, 其他消息按MsgType分发.<br/>
 * 3、发送的消息带一个8字节序列号, 服务端的应答带回该序列号, 由对应的PushOptionRecord回调.<br/>
 * Listeners are called on the push thread; option callbacks are posted to the UI thread.
 */
public class Push extends PushContextWraper<PushOptionRecord> {

    public interface OnPushMessageReceivedListener {
        /**
         * @param msgtype the type the listener was registered under
         * @param subtype the MsgType of the message that carried it
         * @param payload the message bytes
         */
        void onPushMessageReceived(int msgtype, int subtype, byte[] payload);
    }

    /**
     * Written only under the class lock in create and destroy, but read without it by getInstance.
     */
    private static Push sInstance;

    /**
     * At most one listener per key: registering again replaces the old one. Every access locks the
     * map itself, since registration and the push thread's lookups run on different threads.
     */
    private static final Map<Integer, OnPushMessageReceivedListener> sListeners = new HashMap<Integer, OnPushMessageReceivedListener>();

    /**
     * Holds only records that have a callback, keyed by their current sequence id. It is
     * concurrent because the push thread adds and reads entries while posted UI-thread callbacks
     * remove them.
     */
    private final Map<Long, PushOptionRecord> mPendingRecords = new ConcurrentHashMap<Long, PushOptionRecord>();

    /**
     * The first id issued is 1, so 0 is free to mean "no sequence id" when replies are matched.
     */
    private final AtomicLong mSeqId = new AtomicLong(0);

    private Push(Context context) {
        super(context);
    }

    /**
     * 创建推送通道. The connection is configured once the push thread runs.
     */
    static synchronized Push create(Context context) {
        // Repeated calls return the first instance, so a second create ignores its Context.
        if (sInstance == null) {
            sInstance = new Push(context);
        }
        return sInstance;
    }

    /**
     * 推送通道, null before PushHelper.initPush and after release
     */
    public static Push getInstance() {
        return sInstance;
    }

    static synchronized void destroy() {
        Push push = sInstance;
        // Cleared before the exit call, so code racing with teardown sees null from getInstance
        // instead of an exiting channel.
        sInstance = null;
        if (push != null) {
            push.exit(true);
            // Every record still waiting hears RETCODE_CONNECTIONSTOPED, because no reply can
            // arrive after exit.
            push.failPendingRecords(RETCODE_CONNECTIONSTOPED);
        }
    }

    public static void registerPushMessageReveiveListener(int msgType, OnPushMessageReceivedListener listener) {
        synchronized (sListeners) {
            sListeners.put(msgType, listener);
        }
    }

    public static void unregisterPushMessageReceiveListener(int msgType) {
        synchronized (sListeners) {
            sListeners.remove(msgType);
        }
    }

    public static boolean hadRegisterReceiveListener(int msgType) {
        synchronized (sListeners) {
            return sListeners.containsKey(msgType);
        }
    }

    private static OnPushMessageReceivedListener getListener(int msgType) {
        synchronized (sListeners) {
            return sListeners.get(msgType);
        }
    }

    static byte[] toSeqIdBytes(long seqId) {
        // Big-endian encoding: seqId 1 becomes seven zero bytes followed by 01.
        return ByteBuffer.allocate(8).putLong(seqId).array();
    }

    static long toSeqId(byte[] seqId) {
        // Null or wrongly sized ids map to 0, which never matches a record because ids start at 1.
        if (seqId == null || seqId.length != 8) {
            return 0;
        }
        return ByteBuffer.wrap(seqId).getLong();
    }

    public void doSendPushMessage(int msgType, byte[] data) {
        doSendPushMessage(new PushOptionRecord(msgType, data, null));
    }

    /**
     * @param args the message type (Integer) and the message bytes
     */
    public void doSendPushMessage(Object[] args) {
        doSendPushMessage(args, null);
    }

    public void doSendPushMessage(Object[] args, PushOptionRecord.PushOptionCallback callback) {
        // args[0] must be an Integer and args[1] a byte[]; anything else throws ClassCastException
        // from these casts.
        doSendPushMessage(new PushOptionRecord((Integer) args[0], (byte[]) args[1], callback));
    }

    /**
     * 发送一条记录. Each send, a retry included, gets a new sequence id.
     */
    public void doSendPushMessage(PushOptionRecord record) {
        // Overwrites the record's sequence id, so a record sent twice is matched only under its
        // newest id.
        long seqId = registerRecord(record);

        Bundle data = new Bundle();
        data.putInt(KEY_ARGV_MSGTYPE, record.getMsgType());
        // A null payload goes out as an empty array.
        data.putByteArray(KEY_ARGV_DATA, record.getData() == null ? new byte[0] : record.getData());
        data.putByteArray(KEY_ARGV_SEQID, toSeqIdBytes(seqId));
        // The record travels with the command, so onOptionDone can fail this exact record if the
        // push context refuses the send.
        data.putSerializable(KEY_PUSH_OPTION_RECORD, record);
        TraceDebugLog.debugLog("PushLog Push doSendPushMessage msgType:" + record.getMsgType() + " seqId:" + seqId);
        sendMessage(data, false);
    }

    /**
     * 经文件通道上传一个文件, 结果回到 record 的回调 (应答里有文件ID)
     */
    public void doSendPushFile(PushOptionRecord record, long sessionId, String filePath, byte[] meta) {
        long seqId = registerRecord(record);
        Bundle data = new Bundle();
        data.putLong(KEY_ARGV_SESSIONID, sessionId);
        data.putInt(KEY_ARGV_MSGTYPE, record.getMsgType());
        data.putString(KEY_ARGV_FILEPATH, filePath);
        data.putByteArray(KEY_ARGV_META, meta);
        data.putInt(KEY_ARGV_META_SIZE, meta == null ? 0 : meta.length);
        data.putByteArray(KEY_ARGV_SEQID, toSeqIdBytes(seqId));
        // The same id is also passed as a plain long request id alongside its byte form.
        data.putLong(KEY_ARGV_REQID, seqId);
        data.putSerializable(KEY_PUSH_OPTION_RECORD, record);
        sendFile(data, false);
    }

    /**
     * 经文件通道下载一个文件到 filePath, 结果回到 record 的回调
     */
    public void doRecvPushFile(PushOptionRecord record, long sessionId, String fileId, String filePath) {
        long seqId = registerRecord(record);
        Bundle data = new Bundle();
        data.putLong(KEY_ARGV_SESSIONID, sessionId);
        data.putInt(KEY_ARGV_MSGTYPE, record.getMsgType());
        data.putString(KEY_ARGV_FILEID, fileId);
        data.putString(KEY_ARGV_FILEPATH, filePath);
        data.putByteArray(KEY_ARGV_SEQID, toSeqIdBytes(seqId));
        data.putSerializable(KEY_PUSH_OPTION_RECORD, record);
        recvFile(data, false);
    }

    private long registerRecord(PushOptionRecord record) {
        long seqId = mSeqId.incrementAndGet();
        record.setSeqId(seqId);
        // A record without a callback is not tracked. Any reply to it falls through to listener
        // dispatch in handleReceiving.
        if (record.getCallback() != null) {
            mPendingRecords.put(seqId, record);
        }
        return seqId;
    }

    private void postCallback(final PushOptionRecord record, final boolean result, final int errno,
            final Object... response) {
        // Callbacks always run on the UI thread, never on the push thread that received the reply.
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // A callback returning true keeps the record waiting. For example, after a
                // successful send acknowledgement it can still receive the server's answer.
                // Returning false stops tracking.
                if (!record.callback(result, errno, response)) {
                    mPendingRecords.remove(record.getSeqId());
                }
            }
        });
    }

    private void failPendingRecords(int code) {
        // Posts a failure for each waiting record, then empties the map at once. The removals done
        // later by the posted callbacks find nothing.
        for (PushOptionRecord record : mPendingRecords.values()) {
            postCallback(record, false, code);
        }
        mPendingRecords.clear();
    }

    private void dispatch(int key, int subtype, byte[] payload) {
        OnPushMessageReceivedListener listener = getListener(key);
        LogUtil.d("Push dispatch type:" + key + " sub:" + subtype + " listener:" + listener);
        // A message whose key has no listener is logged and dropped.
        if (listener != null) {
            listener.onPushMessageReceived(key, subtype, payload);
        }
    }

    @Override
    protected void handleReceiving(int msgType, byte[] buffer, byte[] seqId) {
        if (buffer == null) {
            // An empty array lets the length check and the parsers below run without null checks.
            buffer = new byte[0];
        }
        long seq = toSeqId(seqId);
        // Replies with no id (0) skip the lookup, and ids without a waiting record fall through to
        // normal handling.
        PushOptionRecord record = seq == 0 ? null : mPendingRecords.get(seq);
        if (record != null) {
            // An answer to a request goes to its record only.
            postCallback(record, true, RETCODE_OK, msgType, buffer);
            return;
        }

        if (msgType == MsgType.kMsgTypeConnSvrConnectRsp.getValue()) {
            // The first 4 bytes are read as a big-endian return code. A shorter buffer, e.g.
            // empty, counts as RETCODE_OK.
            int code = buffer.length >= 4 ? ByteBuffer.wrap(buffer).getInt() : RETCODE_OK;
            PushHelper.onConnected(code);
            return;
        }

        try {
            if (msgType == MsgType.kMsgTypePushSvrReq.getValue()) {
                PushSvrReq req = new Wire().parseFrom(buffer, PushSvrReq.class);
                // A server push is dispatched under the push type carried inside it (DEFAULT_TYPE
                // when absent), not under the envelope MsgType, which goes along as the subtype.
                dispatch(Wire.get(req.type, PushSvrReq.DEFAULT_TYPE), msgType, req.payload == null ? new byte[0]
                        : req.payload.toByteArray());
                return;
            }
            if (msgType == MsgType.kMsgTypePushSvrRetryReq.getValue()) {
                PushSvrRetryReq retry = new Wire().parseFrom(buffer, PushSvrRetryReq.class);
                PushSvrReq req = retry.msg;
                // A retry envelope with no inner message is dropped.
                if (req != null) {
                    dispatch(Wire.get(req.type, PushSvrReq.DEFAULT_TYPE), msgType, req.payload == null ? new byte[0]
                            : req.payload.toByteArray());
                }
                return;
            }
        } catch (IOException e) {
            // A push that fails to parse is dropped.
            e.printStackTrace();
            return;
        }

        // Any other message goes to the listener registered under its own MsgType, which is also
        // passed as the subtype.
        dispatch(msgType, msgType, buffer);
    }

    @Override
    protected void handleSendCallback(int code, byte[] seqId) {
        long seq = toSeqId(seqId);
        // An unparseable id becomes 0, and get(0) finds nothing because tracked ids start at 1.
        PushOptionRecord record = mPendingRecords.get(seq);
        TraceDebugLog.debugLog("PushLog Push handleSendCallback code:" + code + " seqId:" + seq);
        if (record == null) {
            return;
        }
        if (code == RETCODE_OK) {
            // A successful send keeps the record waiting unless its callback returns false, so the
            // later server answer can still reach it.
            postCallback(record, true, code);
        } else {
            // On failure the record is removed before the callback is posted, so no reply can
            // reach it afterwards.
            mPendingRecords.remove(seq);
            postCallback(record, false, code);
        }
    }

    @Override
    protected void onPushContextStarted() {
        // The native context reports back through this wrapper from here on.
        mPushContext.setCallback(this);
        // Must follow setCallback, so the configuration and connect results sent by PushHelper can
        // come back through this object.
        PushHelper.onPushStarted(this);
    }

    @Override
    protected void onOptionDone(int command, int code, PushOptionRecord record) {
        LogUtil.d("Push onOptionDone command:" + command + " code:" + code);
        // A send or file transfer the push context refused (not connected, queue full) fails its
        // record at once.
        if ((command == CMD_SEND || command == CMD_SEND_FILE || command == CMD_RECV_FILE)
                && code != RETCODE_OK && record != null) {
            mPendingRecords.remove(record.getSeqId());
            if (record.getCallback() != null) {
                postCallback(record, false, code);
            }
        }
    }

    @Override
    protected void onStartLoopFailed(int code) {
        TraceDebugLog.debugLog("PushLog Push onStartLoopFailed code:" + code);
        // Without a running loop no reply will arrive, so every waiting record fails with the
        // loop's code.
        failPendingRecords(code);
    }
}
