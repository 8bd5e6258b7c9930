package com.didi.frame.push;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the interface of the maker's native push context (a JNI library in the original
 * app; see PushContext). Every call returns a PushContextWraper.RETCODE_* value.
 */
public interface IPushContext {

    /**
     * The wrapper that hears received messages (onMessageReceived) and send results
     * (onMessageSent).
     */
    void setCallback(IPushContextWrapper<Bundle> callback);

    int config(Context context, int msgQueueCapacity, int connTaskQueueCapacity, int connDnsTimeout,
            int connConnectTimeout, int heartbeatInterval, int heartbeatRetryCount, int heartbeatRetryInterval,
            int recvBufferSize, int fileTaskQueueCapacity, int fileConnectionNumber, int fileDnsTimeout,
            int fileConnectTimeout, int fileTaskTimeout, int dnsCacheCapacity, int dnsCacheTimeout);

    /**
     * Runs the connection loop on the calling thread until stopLoop.
     */
    int startLoop();

    int stopLoop();

    int startConnChannel(String ip, int port, String account, String token, byte[] extra, int extraSize, int role);

    int stopConnChannel();

    int setFileChannel(String ip, int port);

    int sendMessage(int msgType, byte[] data, int size, int priority, int waitForResponse, byte[] seqId);

    int cancel(long seqId);

    int sendFile(long sessionId, int msgType, long taskId, String filePath, byte[] meta, int metaSize, int flags,
            byte[] context);

    int recvFile(long sessionId, int msgType, String fileId, String filePath, int flags, byte[] context);

    /**
     * 1 while connected and accepted by the server, else 0
     */
    int isConnected();
}
