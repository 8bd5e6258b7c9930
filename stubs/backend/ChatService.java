/*
 * Stand-in for the app's servers (the back-end stand-in, see Backend): the chat (IM) message server
 * on the push channel, the frame types of com.didi.im.helper.IMPushHelper: send text, send a voice
 * object (its file went up the file channel), fetch messages; answers carry the request's seqId.
 * Messages are kept per session (sessions come from the common host's im/createsession). The
 * stand-in driver of the order answers a passenger's text with where he is, a moment later, and the
 * passenger is told of it with a MessageSvrNotification push.
 */
package backend;

import com.didi.frame.protobuffer.InstantMessageMessage;
import com.didi.frame.protobuffer.InstantMessageMessageArrived;
import com.didi.frame.protobuffer.InstantMessageType;
import com.didi.frame.protobuffer.MessageSvrGetMessagesReq;
import com.didi.frame.protobuffer.MessageSvrGetMessagesRsp;
import com.didi.frame.protobuffer.MessageSvrNotification;
import com.didi.frame.protobuffer.MessageSvrSendObjectReq;
import com.didi.frame.protobuffer.MessageSvrSendObjectRsp;
import com.didi.frame.protobuffer.MessageSvrSendTextReq;
import com.didi.frame.protobuffer.MessageSvrSendTextRsp;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okio.ByteString;

final class ChatService implements PushServer.Listener {

    /** IMPushHelper's frame types. */
    static final int SEND_TEXT_REQ = 0x501, SEND_TEXT_RSP = 0x502, GET_MESSAGES_REQ = 0x503, GET_MESSAGES_RSP = 0x504,
            SEND_OBJECT_REQ = 0x507, SEND_OBJECT_RSP = 0x508, NOTIFICATION = 0x50B;
    /** rc of a session that is not there (IMChatHelper.SESSION_DELETED). */
    static final int RC_SESSION_DELETED = 1004;

    /** The stand-in driver takes a moment to answer. */
    static final long ANSWER_MILLIS = 1000;

    private final Store store;
    private final PushServer push;
    private final ScheduledExecutorService answers = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "backend-chat");
        t.setDaemon(true);
        return t;
    });

    ChatService(Store store, PushServer push) {
        this.store = store;
        this.push = push;
        for (int type : new int[] {SEND_TEXT_REQ, GET_MESSAGES_REQ, SEND_OBJECT_REQ}) {
            push.listeners.put(type, this);
        }
    }

    @Override
    public void onAppMessage(Store.User user, int msgType, long seqId, byte[] payload) throws IOException {
        Wire wire = new Wire();
        if (msgType == SEND_TEXT_REQ) {
            MessageSvrSendTextReq req = wire.parseFrom(payload, MessageSvrSendTextReq.class);
            Store.Session s = session(user, Wire.get(req.sid, 0L));
            InstantMessageMessage m = s == null ? null : add(s, user.pid, InstantMessageType.kInstantMessageTypeText,
                    req.text, null, null, Wire.get(req.request_id, 0L));
            push.send(user.phone, SEND_TEXT_RSP, seqId, new MessageSvrSendTextRsp.Builder()
                    .rc(m == null ? RC_SESSION_DELETED : 0).mid(m == null ? 0L : m.mid)
                    .time(m == null ? 0L : m.time).build().toByteArray());
            if (m != null) {
                final Store.Session session = s;
                answers.schedule(() -> driverAnswers(user, session), ANSWER_MILLIS, TimeUnit.MILLISECONDS);
            }
        } else if (msgType == SEND_OBJECT_REQ) {
            MessageSvrSendObjectReq req = wire.parseFrom(payload, MessageSvrSendObjectReq.class);
            Store.Session s = session(user, Wire.get(req.sid, 0L));
            boolean stored;
            synchronized (store) {
                stored = req.fid != null && store.files.containsKey(req.fid);
            }
            InstantMessageMessage m = s == null || !stored ? null : add(s, user.pid,
                    InstantMessageType.kInstantMessageTypeVoice, null, req.fid, req.meta, Wire.get(req.request_id, 0L));
            push.send(user.phone, SEND_OBJECT_RSP, seqId, new MessageSvrSendObjectRsp.Builder()
                    .rc(s == null ? RC_SESSION_DELETED : m == null ? PushServer.RET_FILEERROR : 0)
                    .mid(m == null ? 0L : m.mid).time(m == null ? 0L : m.time).fid(req.fid).build().toByteArray());
        } else if (msgType == GET_MESSAGES_REQ) {
            MessageSvrGetMessagesReq req = wire.parseFrom(payload, MessageSvrGetMessagesReq.class);
            Store.Session s = session(user, Wire.get(req.sid, 0L));
            List<InstantMessageMessage> found = new ArrayList<InstantMessageMessage>();
            long newest = 0;
            if (s != null) {
                long mid = Wire.get(req.mid, 0L), last = Wire.get(req.last, 0L);
                int count = Wire.get(req.count, 0) > 0 ? req.count : 20;
                synchronized (store) {
                    // mid > 0: the messages from mid on, oldest first; else those up to last (all when 0), newest first
                    List<InstantMessageMessage> all = new ArrayList<InstantMessageMessage>(s.messages);
                    if (mid <= 0) {
                        Collections.reverse(all);
                    }
                    for (InstantMessageMessage m : all) {
                        boolean wanted = mid > 0 ? m.mid >= mid : last <= 0 || m.mid <= last;
                        if (wanted && found.size() < count) {
                            found.add(m);
                        }
                        newest = Math.max(newest, m.mid);
                    }
                }
            }
            push.send(user.phone, GET_MESSAGES_RSP, seqId, new MessageSvrGetMessagesRsp.Builder()
                    .rc(s == null ? RC_SESSION_DELETED : 0).messages(found).mid(newest).build().toByteArray());
        }
    }

    /** The session of sid when the user belongs to it, else null. */
    private Store.Session session(Store.User user, long sid) {
        synchronized (store) {
            Store.Session s = store.sessions.get(sid);
            return s != null && s.phones.contains(user.phone) ? s : null;
        }
    }

    private InstantMessageMessage add(Store.Session s, long uid, InstantMessageType type, String text, String fid,
            ByteString meta, long requestId) {
        synchronized (store) {
            InstantMessageMessage m = new InstantMessageMessage.Builder().mid((long) s.messages.size() + 1)
                    .type(type.getValue()).time(System.currentTimeMillis()).uid(uid).text(text).fid(fid)
                    .request_id(requestId).meta(meta).build();
            s.messages.add(m);
            return m;
        }
    }

    /** The stand-in driver of the session's order tells where he is, and the passenger hears of it. */
    private void driverAnswers(Store.User user, Store.Session s) {
        String text;
        long did;
        synchronized (store) {
            Store.Order o = store.orders.get(s.oid);
            if (o == null || o.driver == null || !o.driver.business.equals(o.business)) {
                return; // no driver, or a user driving himself answers on his own
            }
            did = o.driver.did;
            switch (o.phase) {
                case ACCEPTED:
                    int meters = Dispatch.driverDistance(o);
                    text = String.format(Locale.CHINA, "我是%s，离您约%.1f公里，%d分钟左右到", o.driver.name, meters / 1000.0,
                            Store.minutes(meters));
                    break;
                case ARRIVED:
                    text = "我已经到了" + o.from.name + "，车牌" + o.driver.card;
                    break;
                case ON_TRIP:
                    text = String.format(Locale.CHINA, "好的，离%s还有约%.1f公里", o.to.name, Dispatch.driverDistance(o) / 1000.0);
                    break;
                default:
                    text = "订单已结束";
            }
        }
        InstantMessageMessage m = add(s, did, InstantMessageType.kInstantMessageTypeText, text, null, null, 0);
        push.send(user.phone, NOTIFICATION, new MessageSvrNotification.Builder().messages(Collections.singletonList(
                new InstantMessageMessageArrived.Builder().sid(s.sid).mid(m.mid).product(Long.parseLong(
                        s.protype != null && s.protype.matches("\\d{1,9}") ? s.protype : "1")).build())).build().toByteArray());
    }
}
