package com.didi.frame.push;

import android.content.Context;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

/**
 * Stand-in for the maker's native push context (a JNI library in the original app): a small Java
 * client that speaks to the back-end stand-in over TCP, at the ip and port the app passes to
 * startConnChannel (the push channel) and setFileChannel (the file channel).
 *
 * <h3>Framing</h3>
 * All numbers are big-endian. Every message on either channel is one frame:
 * <pre>
 *   frame   := int32 length | int32 msgType | int64 seqId | payload
 *   length  := 12 + payload byte count (it counts msgType, seqId and payload)
 *   string  := uint16 byte count | bytes   (Java DataOutput.writeUTF)
 * </pre>
 * seqId is the 8-byte sequence id the app gave the request (0 for a message nobody asked for);
 * an answer carries the seqId of its request, and the app routes it to that request.
 *
 * <h3>Push channel</h3>
 * <ul>
 * <li>On connect the client sends msgType 1 CONNECT_REQ, payload
 *     <code>string account | string token | int32 role | int32 extraSize | extra</code>.
 *     account is the phone number, token the login token, role 1 passenger.</li>
 * <li>The server answers msgType 2 CONNECT_RSP, payload <code>int32 retCode</code> (0 accepted,
 *     -17 authentication failed). The frame is handed to the app too
 *     (MsgType.kMsgTypeConnSvrConnectRsp = 2).</li>
 * <li>msgType 3 HEARTBEAT_REQ, sent when nothing arrived for the heartbeat interval; the server
 *     answers 4 HEARTBEAT_RSP. Both have empty payloads and stay in this class.</li>
 * <li>Every other frame is an app message: the client sends the bytes the app gives it with the
 *     app's msgType (MsgType values, from 0x100 on), and hands every frame it receives to the app
 *     as (msgType, payload, seqId).</li>
 * <li>A lost connection is opened again every heartbeat retry interval until stopConnChannel.</li>
 * </ul>
 *
 * <h3>App messages (com.didi.frame.protobuffer, Wire/protobuf encoded)</h3>
 * <ul>
 * <li>The app sends 0x201 kMsgTypeCollectSvrNoRspReq and 0x301 kMsgTypeDispatchSvrNoRspReq, each
 *     a BinaryMsg whose type (CollectSvrMessageType / DispatchMessageType) names its payload:
 *     CollectSvrCoordinateReq, PassengerOrderGetReq, PassengerPayStatusReq,
 *     PassengerDiverLocGetReq, PassengerDiverLocGetByIdReq.</li>
 * <li>The server sends 0x101 kMsgTypeCdntSvrDownReq (a CdntSvrDownReq with the driver position,
 *     local_id = order id) and 0x401 kMsgTypePushSvrReq, a PushSvrReq whose type is a
 *     PushMessageType value naming its payload (PassengerOrderStatusReq, OrderRealtimeCountReq,
 *     TaxiDriverLetPayReq, ...). 0x402 kMsgTypePushSvrRetryReq wraps a PushSvrReq again.</li>
 * <li>An answer to a request the app sent carries the request's seqId.</li>
 * </ul>
 *
 * <h3>File channel</h3>
 * One TCP connection per transfer, one request frame and one answer frame:
 * <ul>
 * <li>msgType 10 FILE_SEND, seqId the task id, payload
 *     <code>int64 sessionId | int32 appMsgType | int32 metaSize | meta | int32 fileSize | file</code>;
 *     answer 10, payload <code>int32 retCode | string fileId</code>.</li>
 * <li>msgType 11 FILE_RECV, seqId 0, payload <code>int64 sessionId | int32 appMsgType | string fileId</code>;
 *     answer 11, payload <code>int32 retCode | int32 fileSize | file</code>.</li>
 * </ul>
 * Results reach the app through onMessageSent (retCode and the request's context as seqId); the
 * FILE_SEND answer is also handed over as a received message with msgType 10.
 */
public class PushContext implements IPushContext {

    public static final int FRAME_CONNECT_REQ = 1;
    public static final int FRAME_CONNECT_RSP = 2;
    public static final int FRAME_HEARTBEAT_REQ = 3;
    public static final int FRAME_HEARTBEAT_RSP = 4;
    public static final int FRAME_FILE_SEND = 10;
    public static final int FRAME_FILE_RECV = 11;

    private static final int MAX_FRAME = 16 * 1024 * 1024;

    private final Object mLock = new Object();

    private IPushContextWrapper<Bundle> mCallback;

    private int mConnectTimeout = 10;
    private int mHeartbeatInterval = 60;
    private int mHeartbeatRetryCount = 3;
    private int mHeartbeatRetryInterval = 10;
    private int mFileConnectTimeout = 10;
    private int mFileTaskTimeout = 60;

    private volatile boolean mConfigured;
    private volatile boolean mLooping;
    private volatile boolean mConnected;

    private String mIp;
    private int mPort;
    private String mAccount;
    private String mToken;
    private byte[] mExtra;
    private int mRole;
    /** bumped by every startConnChannel/stopConnChannel, so the loop notices a new target */
    private int mTargetVersion;

    private String mFileIp;
    private int mFilePort;

    private Socket mSocket;
    private DataOutputStream mOut;

    @Override
    public void setCallback(IPushContextWrapper<Bundle> callback) {
        mCallback = callback;
    }

    @Override
    public int config(Context context, int msgQueueCapacity, int connTaskQueueCapacity, int connDnsTimeout,
            int connConnectTimeout, int heartbeatInterval, int heartbeatRetryCount, int heartbeatRetryInterval,
            int recvBufferSize, int fileTaskQueueCapacity, int fileConnectionNumber, int fileDnsTimeout,
            int fileConnectTimeout, int fileTaskTimeout, int dnsCacheCapacity, int dnsCacheTimeout) {
        // Zero means "not given": the defaults stay.
        if (connConnectTimeout > 0) mConnectTimeout = connConnectTimeout;
        if (heartbeatInterval > 0) mHeartbeatInterval = heartbeatInterval;
        if (heartbeatRetryCount > 0) mHeartbeatRetryCount = heartbeatRetryCount;
        if (heartbeatRetryInterval > 0) mHeartbeatRetryInterval = heartbeatRetryInterval;
        if (fileConnectTimeout > 0) mFileConnectTimeout = fileConnectTimeout;
        if (fileTaskTimeout > 0) mFileTaskTimeout = fileTaskTimeout;
        mConfigured = true;
        return PushContextWraper.RETCODE_OK;
    }

    @Override
    public int startLoop() {
        if (!mConfigured) {
            return PushContextWraper.RETCODE_NOTINITED;
        }
        synchronized (mLock) {
            if (mLooping) {
                return PushContextWraper.RETCODE_HASSTARTEDERROR;
            }
            mLooping = true;
        }
        int missedHeartbeats = 0;
        int version = -1;
        while (mLooping) {
            Socket socket;
            synchronized (mLock) {
                if (mIp == null) {
                    closeSocket();
                    waitQuietly(1000);
                    continue;
                }
                if (version != mTargetVersion) {
                    // A new target: drop the old connection.
                    closeSocket();
                    version = mTargetVersion;
                }
                socket = mSocket;
            }
            if (socket == null) {
                socket = open(version);
                if (socket == null) {
                    synchronized (mLock) {
                        waitQuietly(mHeartbeatRetryInterval * 1000L);
                    }
                    continue;
                }
                missedHeartbeats = 0;
            }
            try {
                Frame frame = readFrame(new DataInputStream(socket.getInputStream()));
                missedHeartbeats = 0;
                onFrame(frame);
            } catch (SocketTimeoutException e) {
                missedHeartbeats++;
                if (missedHeartbeats > mHeartbeatRetryCount || !writeFrame(FRAME_HEARTBEAT_REQ, 0, new byte[0])) {
                    disconnect(socket);
                }
            } catch (IOException e) {
                disconnect(socket);
            }
        }
        synchronized (mLock) {
            closeSocket();
        }
        return PushContextWraper.RETCODE_OK;
    }

    @Override
    public int stopLoop() {
        synchronized (mLock) {
            mLooping = false;
            closeSocket();
            mLock.notifyAll();
        }
        return PushContextWraper.RETCODE_OK;
    }

    @Override
    public int startConnChannel(String ip, int port, String account, String token, byte[] extra, int extraSize,
            int role) {
        if (ip == null || port <= 0) {
            return PushContextWraper.RETCODE_PARAMERROR;
        }
        synchronized (mLock) {
            mIp = ip;
            mPort = port;
            mAccount = account == null ? "" : account;
            mToken = token == null ? "" : token;
            mExtra = new byte[Math.max(0, Math.min(extraSize, extra == null ? 0 : extra.length))];
            if (extra != null) {
                System.arraycopy(extra, 0, mExtra, 0, mExtra.length);
            }
            mRole = role;
            mTargetVersion++;
            closeSocket();
            mLock.notifyAll();
        }
        return PushContextWraper.RETCODE_OK;
    }

    @Override
    public int stopConnChannel() {
        synchronized (mLock) {
            mIp = null;
            mTargetVersion++;
            closeSocket();
            mLock.notifyAll();
        }
        return PushContextWraper.RETCODE_OK;
    }

    @Override
    public int setFileChannel(String ip, int port) {
        if (ip == null || port <= 0) {
            return PushContextWraper.RETCODE_PARAMERROR;
        }
        mFileIp = ip;
        mFilePort = port;
        return PushContextWraper.RETCODE_OK;
    }

    @Override
    public int sendMessage(int msgType, byte[] data, int size, int priority, int waitForResponse, byte[] seqId) {
        if (data == null || size < 0 || size > data.length) {
            return PushContextWraper.RETCODE_PARAMERROR;
        }
        if (!mConnected) {
            return PushContextWraper.RETCODE_NOTALIVE;
        }
        byte[] payload = new byte[size];
        System.arraycopy(data, 0, payload, 0, size);
        if (!writeFrame(msgType, toLong(seqId), payload)) {
            return PushContextWraper.RETCODE_SENDERROR;
        }
        notifySent(PushContextWraper.RETCODE_OK, seqId);
        return PushContextWraper.RETCODE_OK;
    }

    @Override
    public int cancel(long seqId) {
        // Messages are written at once, so there is never a queued one to cancel.
        return PushContextWraper.RETCODE_NOTFOUND;
    }

    @Override
    public int sendFile(final long sessionId, final int msgType, final long taskId, final String filePath,
            final byte[] meta, final int metaSize, int flags, final byte[] context) {
        if (mFileIp == null || filePath == null || !new File(filePath).isFile()) {
            return PushContextWraper.RETCODE_PARAMERROR;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    DataOutputStream out = new DataOutputStream(bytes);
                    out.writeLong(sessionId);
                    out.writeInt(msgType);
                    int size = meta == null ? 0 : Math.max(0, Math.min(metaSize, meta.length));
                    out.writeInt(size);
                    if (size > 0) {
                        out.write(meta, 0, size);
                    }
                    byte[] file = readFile(filePath);
                    out.writeInt(file.length);
                    out.write(file);
                    Frame answer = fileRequest(FRAME_FILE_SEND, taskId, bytes.toByteArray());
                    DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(answer.payload));
                    code = in.readInt();
                    if (code == PushContextWraper.RETCODE_OK) {
                        deliver(FRAME_FILE_SEND, context, answer.payload);
                    }
                } catch (IOException e) {
                    code = PushContextWraper.RETCODE_FILEERROR;
                }
                notifySent(code, context);
            }
        }).start();
        return PushContextWraper.RETCODE_OK;
    }

    @Override
    public int recvFile(final long sessionId, final int msgType, final String fileId, final String filePath,
            int flags, final byte[] context) {
        if (mFileIp == null || fileId == null || filePath == null) {
            return PushContextWraper.RETCODE_PARAMERROR;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    DataOutputStream out = new DataOutputStream(bytes);
                    out.writeLong(sessionId);
                    out.writeInt(msgType);
                    out.writeUTF(fileId);
                    Frame answer = fileRequest(FRAME_FILE_RECV, 0, bytes.toByteArray());
                    DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(answer.payload));
                    code = in.readInt();
                    if (code == PushContextWraper.RETCODE_OK) {
                        byte[] file = new byte[in.readInt()];
                        in.readFully(file);
                        FileOutputStream os = new FileOutputStream(filePath);
                        try {
                            os.write(file);
                        } finally {
                            os.close();
                        }
                    }
                } catch (IOException e) {
                    code = PushContextWraper.RETCODE_FILEERROR;
                }
                notifySent(code, context);
            }
        }).start();
        return PushContextWraper.RETCODE_OK;
    }

    @Override
    public int isConnected() {
        return mConnected ? 1 : 0;
    }

    // ------------------------------------------------------------------

    private static final class Frame {
        int msgType;
        long seqId;
        byte[] payload;
    }

    private static long toLong(byte[] seqId) {
        if (seqId == null || seqId.length != 8) {
            return 0;
        }
        return ByteBuffer.wrap(seqId).getLong();
    }

    private static byte[] toBytes(long seqId) {
        return ByteBuffer.allocate(8).putLong(seqId).array();
    }

    private static Frame readFrame(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 12 || length > MAX_FRAME) {
            throw new IOException("bad frame length " + length);
        }
        Frame frame = new Frame();
        frame.msgType = in.readInt();
        frame.seqId = in.readLong();
        frame.payload = new byte[length - 12];
        in.readFully(frame.payload);
        return frame;
    }

    private static void writeFrame(DataOutputStream out, int msgType, long seqId, byte[] payload) throws IOException {
        out.writeInt(12 + payload.length);
        out.writeInt(msgType);
        out.writeLong(seqId);
        out.write(payload);
        out.flush();
    }

    private boolean writeFrame(int msgType, long seqId, byte[] payload) {
        synchronized (mLock) {
            if (mOut == null) {
                return false;
            }
            try {
                writeFrame(mOut, msgType, seqId, payload);
                return true;
            } catch (IOException e) {
                closeSocket();
                return false;
            }
        }
    }

    private static byte[] readFile(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Opens the push channel and sends CONNECT_REQ; null when the server can't be reached.
     */
    private Socket open(int version) {
        String ip;
        int port;
        byte[] hello;
        synchronized (mLock) {
            ip = mIp;
            port = mPort;
            if (ip == null || version != mTargetVersion) {
                return null;
            }
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                out.writeUTF(mAccount);
                out.writeUTF(mToken);
                out.writeInt(mRole);
                out.writeInt(mExtra.length);
                out.write(mExtra);
                hello = bytes.toByteArray();
            } catch (IOException e) {
                return null;
            }
        }
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(ip, port), mConnectTimeout * 1000);
            socket.setSoTimeout(mHeartbeatInterval * 1000);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            writeFrame(out, FRAME_CONNECT_REQ, 0, hello);
            synchronized (mLock) {
                if (!mLooping || version != mTargetVersion) {
                    socket.close();
                    return null;
                }
                mSocket = socket;
                mOut = out;
            }
            return socket;
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            return null;
        }
    }

    private void onFrame(Frame frame) {
        switch (frame.msgType) {
            case FRAME_HEARTBEAT_RSP:
                return;
            case FRAME_HEARTBEAT_REQ:
                writeFrame(FRAME_HEARTBEAT_RSP, frame.seqId, new byte[0]);
                return;
            case FRAME_CONNECT_RSP:
                int code = frame.payload.length >= 4 ? ByteBuffer.wrap(frame.payload).getInt()
                        : PushContextWraper.RETCODE_OK;
                mConnected = code == PushContextWraper.RETCODE_OK;
                break;
            default:
                break;
        }
        deliver(frame.msgType, toBytes(frame.seqId), frame.payload);
    }

    private void deliver(int msgType, byte[] seqId, byte[] payload) {
        IPushContextWrapper<Bundle> callback = mCallback;
        if (callback == null) {
            return;
        }
        Bundle data = new Bundle();
        data.putInt(PushContextWraper.KEY_ARGV_MSGTYPE, msgType);
        data.putByteArray(PushContextWraper.KEY_ARGV_DATA, payload);
        data.putByteArray(PushContextWraper.KEY_ARGV_SEQID, seqId);
        callback.onMessageReceived(data, false);
    }

    /** Tells the callback a send ended with code; seqId is the sender's context. */
    private void notifySent(int code, byte[] seqId) {
        IPushContextWrapper<Bundle> callback = mCallback;
        if (callback != null) {
            Bundle result = new Bundle();
            result.putInt(PushContextWraper.KEY_ARGV_RETCODE, code);
            result.putByteArray(PushContextWraper.KEY_ARGV_SEQID, seqId);
            callback.onMessageSent(result, false);
        }
    }

    private Frame fileRequest(int frameType, long seqId, byte[] payload) throws IOException {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(mFileIp, mFilePort), mFileConnectTimeout * 1000);
            socket.setSoTimeout(mFileTaskTimeout * 1000);
            writeFrame(new DataOutputStream(socket.getOutputStream()), frameType, seqId, payload);
            Frame answer = readFrame(new DataInputStream(socket.getInputStream()));
            if (answer.msgType != frameType) {
                throw new IOException("unexpected answer " + answer.msgType);
            }
            return answer;
        } finally {
            socket.close();
        }
    }

    private void disconnect(Socket socket) {
        synchronized (mLock) {
            if (mSocket == socket) {
                closeSocket();
            }
        }
    }

    /** Called with mLock held. */
    private void closeSocket() {
        mConnected = false;
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException ignored) {
            }
        }
        mSocket = null;
        mOut = null;
    }

    /** Called with mLock held. */
    private void waitQuietly(long millis) {
        try {
            mLock.wait(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
