/*
 * Wire protobuf request whose only field is a required uint64 sid (tag 1); the Builder's build()
 * rejects a missing sid before the private constructor stores it and registers the builder.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class SessionSvrFreezeReq extends Message {

	public static final Long DEFAULT_SID = 0L;

	/**
	 * uint64 is held in a signed Long, so values at or above 2^63 read as negative; e.g. 2^63
	 * appears as Long.MIN_VALUE.
	 */
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 1)
	public final Long sid;

	private SessionSvrFreezeReq(Builder builder) {
		this(builder.sid);
		setBuilder(builder);
	}

	public SessionSvrFreezeReq(Long sid) {
		this.sid = sid;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof SessionSvrFreezeReq))
			return false;
		SessionSvrFreezeReq other = (SessionSvrFreezeReq) obj;
		return equals(sid, other.sid);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = sid != null ? sid.hashCode() : 0;
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<SessionSvrFreezeReq> {
		public Long sid;

		public Builder() {
		}

		/**
		 * A null message leaves sid null, as with the no-argument constructor.
		 */
		public Builder(SessionSvrFreezeReq message) {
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
		public SessionSvrFreezeReq build() {
			checkRequiredFields();
			return new SessionSvrFreezeReq(this);
		}
	}
}
