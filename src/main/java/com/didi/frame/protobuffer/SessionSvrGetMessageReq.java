/*
 * Wire protobuf request naming one session by a required uint64 sid (tag 1); the Builder gathers
 * it, and build() checks that it is set before constructing the message.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class SessionSvrGetMessageReq extends Message {

	/**
	 * Only a reference value for readers; neither constructor applies it, so an unset sid stays
	 * null.
	 */
	public static final Long DEFAULT_SID = 0L;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 1)
	public final Long sid;

	private SessionSvrGetMessageReq(Builder builder) {
		this(builder.sid);
		setBuilder(builder);
	}

	public SessionSvrGetMessageReq(Long sid) {
		this.sid = sid;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof SessionSvrGetMessageReq))
			return false;
		SessionSvrGetMessageReq other = (SessionSvrGetMessageReq) obj;
		return equals(sid, other.sid);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// Long.hashCode folds the high and low 32 bits together with XOR, so sid 5 hashes to 5
			// and a sid of 2^32 hashes to 1.
			result = sid != null ? sid.hashCode() : 0;
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<SessionSvrGetMessageReq> {
		public Long sid;

		public Builder() {
		}

		public Builder(SessionSvrGetMessageReq message) {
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
		public SessionSvrGetMessageReq build() {
			checkRequiredFields();
			return new SessionSvrGetMessageReq(this);
		}
	}
}
