package com.didi.frame.push;

import java.io.Serializable;

/**
 * 一次推送请求的记录: the message type and bytes that were sent, its sequence id and the
 * callback that hears the result. doOption sends the same request again.
 */
public class PushOptionRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 请求结果回调. result is true when the request went through; errno is the push return code
     * (PushContextWraper.RETCODE_*); response holds the message type (Integer) and bytes (byte[])
     * of the server's answer when there is one. Returning true keeps the record waiting for
     * further answers.
     */
    public interface PushOptionCallback {
        boolean onOptionCallback(PushOptionRecord option, boolean result, int errno, Object... response);
    }

    private final int mMsgType;

    private final byte[] mData;

    private long mSeqId;

    private transient PushOptionCallback mCallback;

    public PushOptionRecord(int msgType, byte[] data, PushOptionCallback callback) {
        mMsgType = msgType;
        mData = data;
        mCallback = callback;
    }

    public int getMsgType() {
        return mMsgType;
    }

    public byte[] getData() {
        return mData;
    }

    public long getSeqId() {
        return mSeqId;
    }

    void setSeqId(long seqId) {
        mSeqId = seqId;
    }

    public PushOptionCallback getCallback() {
        return mCallback;
    }

    /**
     * 回调结果, true when the record should keep waiting
     */
    boolean callback(boolean result, int errno, Object... response) {
        if (mCallback == null) {
            return false;
        }
        return mCallback.onOptionCallback(this, result, errno, response);
    }

    /**
     * 重新执行该请求. Without a push instance the callback hears the failure at once.
     */
    public void doOption() {
        Push push = Push.getInstance();
        if (push == null) {
            callback(false, PushContextWraper.RETCODE_NOTINITED);
            return;
        }
        push.doSendPushMessage(this);
    }
}
