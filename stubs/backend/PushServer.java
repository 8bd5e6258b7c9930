/*
 * Stand-in for the app's servers (the back-end stand-in, see Backend): the server side of the push
 * channel whose framing stubs/com/didi/frame/push/PushContext.java documents. It signs in a
 * connection by phone and token, answers heartbeats, keeps the files of the file channel, hands
 * the app's coordinate and dispatch requests (BinaryMsg envelopes) to the dispatch stand-in and
 * delivers pushes, holding those for a user who is not connected until the user connects.
 */
package backend;

import com.didi.frame.protobuffer.MsgType;
import com.didi.frame.protobuffer.PushMessageType;
import com.didi.frame.protobuffer.PushSvrReq;
import com.squareup.wire.Message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okio.ByteString;

final class PushServer {

    static final int CONNECT_REQ = 1, CONNECT_RSP = 2, HEARTBEAT_REQ = 3, HEARTBEAT_RSP = 4, FILE_SEND = 10,
            FILE_RECV = 11;
    static final int RET_OK = 0, RET_AUTHFAILED = -17, RET_FILEERROR = -14;

    /** What a service (dispatch, chat) does with the app's requests. */
    interface Listener {
        /** A frame the app sent, from the signed-in user; answers carry the frame's seqId. */
        void onAppMessage(Store.User user, int msgType, long seqId, byte[] payload) throws IOException;
    }

    private final Store store;
    private final Map<String, DataOutputStream> connections = new HashMap<String, DataOutputStream>();
    private final Map<String, List<Object[]>> waiting = new HashMap<String, List<Object[]>>();
    /** The services by the frame types they take. */
    final Map<Integer, Listener> listeners = new java.util.concurrent.ConcurrentHashMap<Integer, Listener>();
    private volatile ServerSocket server;

    PushServer(Store store) {
        this.store = store;
    }

    void start(InetAddress address, int port) throws IOException {
        server = Backend.listen(address, port, "backend-push", this::serve);
    }

    int port() {
        return server.getLocalPort();
    }

    void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        synchronized (connections) {
            for (DataOutputStream out : connections.values()) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            connections.clear();
        }
    }

    /** A server push: PushSvrReq{type, payload} in a kMsgTypePushSvrReq frame. */
    void push(String phone, PushMessageType type, Message msg) {
        PushSvrReq req = new PushSvrReq.Builder().type(type.getValue()).payload(ByteString.of(msg.toByteArray())).build();
        send(phone, MsgType.kMsgTypePushSvrReq.getValue(), req.toByteArray());
    }

    /** A frame of msgType to the user's connection, held until the user connects (positions are not held). */
    void send(String phone, int msgType, byte[] payload) {
        send(phone, msgType, 0, payload);
    }

    /** A frame answering the request seqId (0: a push), held until the user connects. */
    void send(String phone, int msgType, long seqId, byte[] payload) {
        synchronized (connections) {
            DataOutputStream out = connections.get(phone);
            if (out != null) {
                try {
                    writeFrame(out, msgType, seqId, payload);
                    return;
                } catch (IOException e) {
                    connections.remove(phone);
                }
            }
            if (msgType == MsgType.kMsgTypeCdntSvrDownReq.getValue()) {
                return; // a driver position is stale by the time the user connects
            }
            List<Object[]> list = waiting.get(phone);
            if (list == null) {
                list = new ArrayList<Object[]>();
                waiting.put(phone, list);
            }
            list.add(new Object[] {msgType, payload, seqId});
        }
    }

    private void serve(Socket socket) {
        String phone = null;
        DataOutputStream out = null;
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
            while (!server.isClosed()) {
                int length = in.readInt();
                if (length < 12 || length > 16 * 1024 * 1024) {
                    break;
                }
                int msgType = in.readInt();
                long seqId = in.readLong();
                byte[] payload = new byte[length - 12];
                in.readFully(payload);
                DataInputStream data = new DataInputStream(new ByteArrayInputStream(payload));
                switch (msgType) {
                    case CONNECT_REQ: {
                        String account = data.readUTF();
                        Store.User user = store.user(data.readUTF());
                        boolean ok = user != null && user.phone.equals(account);
                        synchronized (connections) {
                            writeFrame(out, CONNECT_RSP, seqId, intBytes(ok ? RET_OK : RET_AUTHFAILED));
                            if (ok) {
                                phone = account;
                                connections.put(phone, out);
                                List<Object[]> held = waiting.remove(phone);
                                if (held != null) {
                                    for (Object[] frame : held) {
                                        writeFrame(out, (Integer) frame[0], (Long) frame[2], (byte[]) frame[1]);
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case HEARTBEAT_REQ:
                        synchronized (connections) {
                            writeFrame(out, HEARTBEAT_RSP, seqId, new byte[0]);
                        }
                        break;
                    case FILE_SEND:
                        data.readLong();
                        data.readInt();
                        data.skipBytes(data.readInt());
                        byte[] file = new byte[data.readInt()];
                        data.readFully(file);
                        String fileId = String.valueOf(store.nextId());
                        synchronized (store) {
                            store.files.put(fileId, file);
                        }
                        ByteArrayOutputStream answer = new ByteArrayOutputStream();
                        DataOutputStream a = new DataOutputStream(answer);
                        a.writeInt(RET_OK);
                        a.writeUTF(fileId);
                        writeFrame(out, FILE_SEND, seqId, answer.toByteArray());
                        break;
                    case FILE_RECV: {
                        data.readLong();
                        data.readInt();
                        byte[] stored;
                        synchronized (store) {
                            stored = store.files.get(data.readUTF());
                        }
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        DataOutputStream b = new DataOutputStream(bytes);
                        b.writeInt(stored == null ? RET_FILEERROR : RET_OK);
                        if (stored != null) {
                            b.writeInt(stored.length);
                            b.write(stored);
                        }
                        writeFrame(out, FILE_RECV, seqId, bytes.toByteArray());
                        break;
                    }
                    default:
                        Store.User user;
                        synchronized (store) {
                            user = phone == null ? null : store.users.get(phone);
                        }
                        Listener l = listeners.get(msgType);
                        if (user != null && l != null) {
                            l.onAppMessage(user, msgType, seqId, payload);
                        }
                        break;
                }
            }
        } catch (IOException e) {
            // the connection ended
        } finally {
            if (phone != null) {
                synchronized (connections) {
                    if (connections.get(phone) == out) {
                        connections.remove(phone);
                    }
                }
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static byte[] intBytes(int value) {
        return java.nio.ByteBuffer.allocate(4).putInt(value).array();
    }

    private static void writeFrame(DataOutputStream out, int msgType, long seqId, byte[] payload) throws IOException {
        synchronized (out) {
            out.writeInt(12 + payload.length);
            out.writeInt(msgType);
            out.writeLong(seqId);
            out.write(payload);
            out.flush();
        }
    }
}
