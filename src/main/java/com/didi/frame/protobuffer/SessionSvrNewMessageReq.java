/*
 * Wire protobuf request whose single field is a required uint64 sid (tag 1); values pass from the
 * Builder through build(), which rejects a null sid, into the private constructor.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class SessionSvrNewMessageReq extends Message {

	public static final Long DEFAULT_SID = 0L;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 1)
	public final Long sid;

	private SessionSvrNewMessageReq(Builder builder) {
		this(builder.sid);
		setBuilder(builder);
	}

	public SessionSvrNewMessageReq(Long sid) {
		this.sid = sid;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof SessionSvrNewMessageReq))
			return false;
		SessionSvrNewMessageReq other = (SessionSvrNewMessageReq) obj;
		return equals(sid, other.sid);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// A sid of 0 hashes to 0, which the cache treats as not yet computed, so the hash is
			// recomputed on every call.
			result = sid != null ? sid.hashCode() : 0;
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<SessionSvrNewMessageReq> {
		public Long sid;

		public Builder() {
		}

		/**
		 * When message is null the builder returns with sid left null, so build() fails the
		 * required-field check until sid is set.
		 */
		public Builder(SessionSvrNewMessageReq message) {
			super(message);
			if (message == null)
				return;
			this.sid = message.sid;
		}

		public Builder sid(Long sid) {
			this.sid = sid;
			return this;
		}

		@Override
		public SessionSvrNewMessageReq build() {
			checkRequiredFields();
			return new SessionSvrNewMessageReq(this);
		}
	}
}
