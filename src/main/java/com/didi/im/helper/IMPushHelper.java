/*
 * Runs instant-message traffic over the push connection. Each send or fetch builds a Wire protobuf
 * request and wraps it in a PushOptionRecord whose callback parses the reply and reports to the
 * caller's PushOptionCallback. Sending voice takes two steps: a file upload whose reply yields a
 * file ID, then an object send that carries that ID. Incoming notifications are parsed, posted to
 * the UI thread and turned into per-session unread counts in the database. Static listener fields
 * set by the register methods decide which page hears about them.
 */
package com.didi.im.helper;

import com.didi.common.config.Preferences;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.frame.protobuffer.InstantMessageMessage;
import com.didi.frame.protobuffer.InstantMessageMessageArrived;
import com.didi.frame.protobuffer.InstantMessageType;
import com.didi.frame.protobuffer.InstantMessageVoiceMeta;
import com.didi.frame.protobuffer.MessageSvrGetMessagesReq;
import com.didi.frame.protobuffer.MessageSvrGetMessagesRsp;
import com.didi.frame.protobuffer.MessageSvrNotification;
import com.didi.frame.protobuffer.MessageSvrSendObjectReq;
import com.didi.frame.protobuffer.MessageSvrSendObjectRsp;
import com.didi.frame.protobuffer.MessageSvrSendTextReq;
import com.didi.frame.protobuffer.MessageSvrSendTextRsp;
import com.didi.frame.push.Push;
import com.didi.frame.push.PushOptionRecord;
import com.didi.im.db.IMDBDataHelper;
import com.didi.im.model.IMChatRecord;
import com.didi.im.model.IMDTOChatRecordAndUser;
import com.didi.im.model.IMSession;
import com.didi.im.model.IMUser;
import com.squareup.wire.Wire;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import okio.ByteString;

/**
 * IM消息走推送通道: 发文字、发语音、拉取消息、收语音文件, 以及服务端的新消息通知.
 * 请求和应答都是 com.didi.frame.protobuffer 里的 MessageSvr 消息, 消息类型见 MSG_TYPE_*.
 * 回调都在主线程, result 表示成功, errno 为推送返回码或服务端的 rc.
 */
public class IMPushHelper {

	/** 消息服务的消息类型: 0x500 起 */
	public static final int MSG_TYPE_SEND_TEXT_REQ = 0x501;
	/**
	 * The voice upload, the voice download and the object send all use MSG_TYPE_SEND_OBJECT_REQ,
	 * and only the request body differs.
	 */
	public static final int MSG_TYPE_GET_MESSAGES_REQ = 0x503;
	public static final int MSG_TYPE_SEND_OBJECT_REQ = 0x507;
	/** 服务端通知: MessageSvrNotification */
	public static final int MSG_TYPE_NOTIFICATION = 0x50B;

	/** 当前会话页收听新消息 */
	public interface IMUnreadListener {
		void onIMUnreadReceived(long sessionId);
	}

	/** 未读消息总数变化(菜单红点) */
	public interface IMUnreadTotalChangeListener {
		void onIMUnreadTotalChanged();
	}

	/** 当前订单会话的未读数变化 */
	public interface IMUnreadCountChangeListener {
		void onIMUnreadCountChanged(int unread);
	}

	/**
	 * Set and cleared by the open chat page. While it is set, notifications for sUnreadSid go to
	 * it instead of being counted as unread.
	 */
	private static IMUnreadListener sUnreadListener;

	/** 当前会话页的会话 */
	private static long sUnreadSid;

	private static IMUnreadTotalChangeListener sUnreadTotalChangeListener;

	private static IMUnreadCountChangeListener sUnreadCountChangeListener;

	/**
	 * 解析应答的回调: 推送只返回了发送结果时继续等待应答; 收到应答后解析并回调调用方.
	 */
	private static abstract class ResponseCallback implements PushOptionRecord.PushOptionCallback {

		/**
		 * The caller's callback, which may be null. callback() skips it in that case.
		 */
		private final PushOptionRecord.PushOptionCallback mCallback;

		ResponseCallback(PushOptionRecord.PushOptionCallback callback) {
			mCallback = callback;
		}

		@Override
		public boolean onOptionCallback(PushOptionRecord option, boolean result, int errno, Object... response) {
			// A push failure is passed on with the push errno and ends the operation.
			if (!result) {
				callback(option, false, errno);
				return false;
			}
			// Returns true only while no reply bytes are present, which matches the wait comment.
			// Every other path returns false.
			if (response == null || response.length < 2 || !(response[1] instanceof byte[])) {
				// 已发出, 等服务端应答
				return true;
			}
			try {
				onResponse(option, (byte[]) response[1]);
			} catch (IOException e) {
				LogUtil.d("IMPushHelper parse response failed:" + e);
				callback(option, false, Push.RETCODE_RECVBADDATA);
			}
			return false;
		}

		protected void callback(PushOptionRecord option, boolean result, int errno, Object... response) {
			if (mCallback != null) {
				mCallback.onOptionCallback(option, result, errno, response);
			}
		}

		protected abstract void onResponse(PushOptionRecord option, byte[] data) throws IOException;
	}

	/**
	 * 发文字消息. 成功时 response[0] 为服务端给的MID(Long)
	 */
	public static void sendMessage(long sid, long requestId, String text, PushOptionRecord.PushOptionCallback callback) {
		// A null text is sent as an empty string.
		MessageSvrSendTextReq req = new MessageSvrSendTextReq.Builder().sid(sid).text(text == null ? "" : text)
				.request_id(requestId).build();
		PushOptionRecord record = new PushOptionRecord(MSG_TYPE_SEND_TEXT_REQ, req.toByteArray(), new ResponseCallback(callback) {
			@Override
			protected void onResponse(PushOptionRecord option, byte[] data) throws IOException {
				MessageSvrSendTextRsp rsp = new Wire().parseFrom(data, MessageSvrSendTextRsp.class);
				// An absent rc reads as DEFAULT_RC. Success is decided only by rc == 0, and rc
				// becomes the errno.
				int rc = Wire.get(rsp.rc, MessageSvrSendTextRsp.DEFAULT_RC);
				callback(option, rc == 0, rc, Wire.get(rsp.mid, MessageSvrSendTextRsp.DEFAULT_MID));
			}
		});
		record.doOption();
	}

	/**
	 * 发语音消息: 先经文件通道上传录音文件得到文件ID, 再发送语音消息.
	 * 成功时 response[0] 为MID(Long), response[1] 为文件ID(String), 本地文件随后改用这个名字.
	 */
	public static void sendAudioMessage(final long sid, final long requestId, final String filePath, final int voiceTime,
			final PushOptionRecord.PushOptionCallback callback) {
		// The voice-length meta is encoded once. Its bytes go with the upload and the same
		// ByteString goes into the later object send.
		final ByteString meta = ByteString.of(new InstantMessageVoiceMeta.Builder().voice_length(voiceTime).build().toByteArray());
		Push push = Push.getInstance();
		if (push == null) {
			if (callback != null) {
				// Without a Push instance, the callback runs at once on the calling thread with a
				// null option.
				callback.onOptionCallback(null, false, Push.RETCODE_NOTINITED);
			}
			return;
		}
		PushOptionRecord upload = new PushOptionRecord(MSG_TYPE_SEND_OBJECT_REQ, null, new PushOptionRecord.PushOptionCallback() {
			@Override
			public boolean onOptionCallback(PushOptionRecord option, boolean result, int errno, Object... response) {
				if (!result) {
					// 上传失败不自动重试, 由用户重发
					if (callback != null) {
						// Any upload failure is reported as RETCODE_FILEERROR, and the push errno
						// is dropped.
						callback.onOptionCallback(option, false, Push.RETCODE_FILEERROR);
					}
					return false;
				}
				if (response == null || response.length < 2 || !(response[1] instanceof byte[])) {
					return true;
				}
				String fid = parseFileId((byte[]) response[1]);
				// An upload reply with a nonzero code or a bad layout gives a null fid. It is
				// reported as RETCODE_FILEERROR and the voice message is not sent.
				if (TextUtil.isEmpty(fid)) {
					if (callback != null) {
						callback.onOptionCallback(option, false, Push.RETCODE_FILEERROR);
					}
					return false;
				}
				// The second step reuses the caller's callback, so the caller hears only the final
				// result of the object send.
				sendObject(sid, requestId, fid, meta, callback);
				return false;
			}
		});
		push.doSendPushFile(upload, sid, filePath, meta.toByteArray());
	}

	/**
	 * 文件通道上传的应答: int32 返回码 | 文件ID
	 */
	private static String parseFileId(byte[] data) {
		try {
			// The layout is a 4-byte big-endian int followed by a DataInput UTF string, which has
			// a 2-byte length and then modified UTF-8. Truncated data throws and yields null.
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			int code = in.readInt();
			if (code != Push.RETCODE_OK) {
				return null;
			}
			return in.readUTF();
		} catch (IOException e) {
			return null;
		}
	}

	private static void sendObject(long sid, long requestId, final String fid, ByteString meta,
			PushOptionRecord.PushOptionCallback callback) {
		// The object send carries the user token from Preferences, while the text send does not.
		MessageSvrSendObjectReq req = new MessageSvrSendObjectReq.Builder().sid(sid)
				.type(InstantMessageType.kInstantMessageTypeVoice.getValue()).fid(fid)
				.token(Preferences.getInstance().getToken()).request_id(requestId).meta(meta).build();
		PushOptionRecord record = new PushOptionRecord(MSG_TYPE_SEND_OBJECT_REQ, req.toByteArray(), new ResponseCallback(callback) {
			@Override
			protected void onResponse(PushOptionRecord option, byte[] data) throws IOException {
				MessageSvrSendObjectRsp rsp = new Wire().parseFrom(data, MessageSvrSendObjectRsp.class);
				int rc = Wire.get(rsp.rc, MessageSvrSendObjectRsp.DEFAULT_RC);
				// response[1] is the server's fid, or the uploaded fid when the reply leaves it
				// empty. The caller renames the local file to this value.
				callback(option, rc == 0, rc, Wire.get(rsp.mid, MessageSvrSendObjectRsp.DEFAULT_MID),
						TextUtil.isEmpty(rsp.fid) ? fid : rsp.fid);
			}
		});
		record.doOption();
	}

	/**
	 * 拉取会话消息: mid 大于0时拉取从 mid 起更新的消息, 否则拉取 last 及以前的消息, 最多 count 条.
	 * 成功时 response[0] 为按MID升序的 ArrayList&lt;IMDTOChatRecordAndUser&gt;.
	 */
	public static void fetchMessage(final long sid, long mid, long last, int count, PushOptionRecord.PushOptionCallback callback) {
		// The server decides between mid and last. This method passes all four values through
		// unchanged.
		MessageSvrGetMessagesReq req = new MessageSvrGetMessagesReq.Builder().sid(sid).mid(mid).last(last).count(count).build();
		PushOptionRecord record = new PushOptionRecord(MSG_TYPE_GET_MESSAGES_REQ, req.toByteArray(), new ResponseCallback(callback) {
			@Override
			protected void onResponse(PushOptionRecord option, byte[] data) throws IOException {
				MessageSvrGetMessagesRsp rsp = new Wire().parseFrom(data, MessageSvrGetMessagesRsp.class);
				int rc = Wire.get(rsp.rc, MessageSvrGetMessagesRsp.DEFAULT_RC);
				if (rc != 0) {
					callback(option, false, rc);
					return;
				}
				// The list also goes to the caller on an empty reply. In that case it is empty,
				// not null.
				callback(option, true, rc, toChatRecords(String.valueOf(sid), rsp));
			}
		});
		record.doOption();
	}

	private static ArrayList<IMDTOChatRecordAndUser> toChatRecords(String sid, MessageSvrGetMessagesRsp rsp) throws IOException {
		ArrayList<IMDTOChatRecordAndUser> list = new ArrayList<IMDTOChatRecordAndUser>();
		if (rsp.messages == null) {
			return list;
		}
		Map<String, IMUser> users = new HashMap<String, IMUser>();
		for (InstantMessageMessage message : rsp.messages) {
			IMChatRecord record = new IMChatRecord();
			record.SID = sid;
			// The long MID is narrowed to an int for IMChatRecord.
			record.MID = (int) (long) Wire.get(message.mid, InstantMessageMessage.DEFAULT_MID);
			record.UID = String.valueOf(Wire.get(message.uid, InstantMessageMessage.DEFAULT_UID));
			record.createTime = Wire.get(message.time, InstantMessageMessage.DEFAULT_TIME);
			// Every fetched record is marked as sent successfully, including messages from other
			// users.
			record.setStatus(IMChatHelper.STATUS_SUCCESS);
			if (Wire.get(message.type, InstantMessageMessage.DEFAULT_TYPE) == InstantMessageType.kInstantMessageTypeVoice.getValue()) {
				record.setType(IMChatHelper.TYPE_VOICE);
				record.content = message.fid;
				int voiceLength = 0;
				if (message.meta != null && message.meta.size() > 0) {
					// A meta parse failure throws out of the loop, so the whole fetch fails with
					// RETCODE_RECVBADDATA and no partial list is returned.
					InstantMessageVoiceMeta meta = new Wire().parseFrom(message.meta.toByteArray(), InstantMessageVoiceMeta.class);
					voiceLength = Wire.get(meta.voice_length, InstantMessageVoiceMeta.DEFAULT_VOICE_LENGTH);
				}
				record.voiceTime = voiceLength;
				// 自己发的语音已听过
				record.voiceStatus = IMChatHelper.isCurrentUser(record.UID) ? 1 : 0;
			} else {
				record.setType(IMChatHelper.TYPE_TEXT);
				record.content = message.text;
			}
			// 自己发出的消息用发送时间对上本地记录
			if (IMChatHelper.isCurrentUser(record.UID) && message.request_id != null && message.request_id > 0) {
				record.createTime = message.request_id;
			}
			// Caches users per response, so each distinct UID causes at most one database query.
			// An unknown UID gets a bare IMUser holding only SID and UID.
			IMUser user = users.get(record.UID);
			if (user == null) {
				user = IMDBDataHelper.queryOneImUserByID(sid, record.UID);
				if (user == null) {
					user = new IMUser();
					user.setSID(sid);
					user.setUID(record.UID);
				}
				users.put(record.UID, user);
			}
			IMDTOChatRecordAndUser dto = new IMDTOChatRecordAndUser();
			dto.setChatRecord(record);
			dto.setUser(user);
			list.add(dto);
		}
		// Sorts by MID ascending. For example, MIDs 7, 3, 5 come out as 3, 5, 7.
		Collections.sort(list, new Comparator<IMDTOChatRecordAndUser>() {
			@Override
			public int compare(IMDTOChatRecordAndUser lhs, IMDTOChatRecordAndUser rhs) {
				return lhs.getChatRecord().MID - rhs.getChatRecord().MID;
			}
		});
		return list;
	}

	/**
	 * 下载语音文件到本地(以文件ID为文件名). 本地已有时直接回调成功.
	 */
	public static void recvAudioFile(long sid, String fid, final PushOptionRecord.PushOptionCallback callback) {
		// An empty fid returns at once and the callback is never called.
		if (TextUtil.isEmpty(fid)) {
			return;
		}
		if (IMFileHelper.isAuioFileExist(fid)) {
			if (callback != null) {
				// A cached file still reports through a posted Runnable, so the callback always
				// runs on the UI thread with a null option.
				UiThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onOptionCallback(null, true, Push.RETCODE_OK);
					}
				});
			}
			return;
		}
		Push push = Push.getInstance();
		if (push == null) {
			if (callback != null) {
				callback.onOptionCallback(null, false, Push.RETCODE_NOTINITED);
			}
			return;
		}
		// Only result and errno are forwarded, and any response payload is dropped.
		PushOptionRecord record = new PushOptionRecord(MSG_TYPE_SEND_OBJECT_REQ, null, new PushOptionRecord.PushOptionCallback() {
			@Override
			public boolean onOptionCallback(PushOptionRecord option, boolean result, int errno, Object... response) {
				if (callback != null) {
					callback.onOptionCallback(option, result, errno);
				}
				return false;
			}
		});
		// The file is saved under its fid in the audio folder, so isAuioFileExist finds it on the
		// next request.
		push.doRecvPushFile(record, sid, fid, IMFileHelper.getAudioFilePath(fid));
	}

	/**
	 * 收听服务端的新消息通知: 记下各会话的未读数, 通知当前会话页、订单页和菜单
	 */
	public static void registerIMNotificationMessageListener() {
		// Parsing runs on whatever thread delivers the push. Handling is posted to the UI thread,
		// where the static listener fields are read. A payload that fails to parse is logged and
		// dropped.
		Push.registerPushMessageReveiveListener(MSG_TYPE_NOTIFICATION, new Push.OnPushMessageReceivedListener() {
			@Override
			public void onPushMessageReceived(int msgtype, int subtype, byte[] payload) {
				try {
					final MessageSvrNotification notification = new Wire().parseFrom(payload, MessageSvrNotification.class);
					UiThreadHandler.post(new Runnable() {
						@Override
						public void run() {
							onNotification(notification);
						}
					});
				} catch (IOException e) {
					LogUtil.d("IMPushHelper bad notification:" + e);
				}
			}
		});
	}

	/**
	 * Example: arrivals for sessions 5, 5 and 9 while the page for 9 is open. Session 9 goes to
	 * the page, unread becomes {5:2}, and lastSid is 5.
	 */
	private static void onNotification(MessageSvrNotification notification) {
		if (notification.messages == null || notification.messages.isEmpty()) {
			return;
		}
		// The listener is read once so that the whole batch sees the same value.
		IMUnreadListener unreadListener = sUnreadListener;
		Map<Long, Integer> unread = new HashMap<Long, Integer>();
		long lastSid = 0;
		for (InstantMessageMessageArrived arrived : notification.messages) {
			long sid = Wire.get(arrived.sid, InstantMessageMessageArrived.DEFAULT_SID);
			if (unreadListener != null && sid == sUnreadSid) {
				// 会话页打开时由会话页拉取本会话的消息, 不计未读
				unreadListener.onIMUnreadReceived(sid);
				continue;
			}
			// Ends as the last counted session in arrival order. The count listener hears only
			// about that session.
			lastSid = sid;
			Integer count = unread.get(sid);
			unread.put(sid, count == null ? 1 : count + 1);
		}
		// A batch that only hit the open page leaves the database, the flag and the menu
		// untouched.
		if (unread.isEmpty()) {
			return;
		}
		IMDBDataHelper.updateImSessionUnReadCntBySID(unread);
		// Any counted message sets the unread flag. Clearing it is left to other code.
		Preferences.getInstance().setIMUnreadFlag(true);
		if (sUnreadTotalChangeListener != null) {
			sUnreadTotalChangeListener.onIMUnreadTotalChanged();
		}
		if (sUnreadCountChangeListener != null) {
			IMSession session = IMDBDataHelper.queryOneImSessionBySID(String.valueOf(lastSid));
			if (session != null) {
				sUnreadCountChangeListener.onIMUnreadCountChanged(session.getUnreadCnt());
			}
		}
	}

	/**
	 * A second registration replaces the earlier page and session, so only one chat page hears new
	 * messages at a time.
	 */
	public static void registerIMUnreadListener(long sid, IMUnreadListener listener) {
		sUnreadSid = sid;
		sUnreadListener = listener;
	}

	public static void unregisterIMUnreadListener() {
		sUnreadListener = null;
	}

	public static void registerIMUnreadTotalChangeListener(IMUnreadTotalChangeListener listener) {
		sUnreadTotalChangeListener = listener;
	}

	public static void registerIMUnreadCountChangeListener(IMUnreadCountChangeListener listener) {
		sUnreadCountChangeListener = listener;
	}

	public static void unregisterIMUnreadCountChangeListener() {
		sUnreadCountChangeListener = null;
	}
}
