/*
 * Wire protobuf response holding a required int32 result code rc (tag 1) and an optional uint64
 * sid (tag 2). Values flow from the Builder through build(), which checks required fields, into
 * the private constructor. The public constructor skips that check, so it can produce a message
 * whose rc is null.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class SessionSvrCreateRsp extends Message {

	public static final Integer DEFAULT_RC = 0;
	public static final Long DEFAULT_SID = 0L;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 1)
	public final Integer rc;

	@ProtoField(type = Message.Datatype.UINT64, tag = 2)
	public final Long sid;

	private SessionSvrCreateRsp(Builder builder) {
		this(builder.rc, builder.sid);
		setBuilder(builder);
	}

	public SessionSvrCreateRsp(Integer rc, Long sid) {
		this.rc = rc;
		this.sid = sid;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof SessionSvrCreateRsp))
			return false;
		SessionSvrCreateRsp other = (SessionSvrCreateRsp) obj;
		return equals(rc, other.rc) && equals(sid, other.sid);
	}

	@Override
	public int hashCode() {
		// The hash is cached in the inherited field, with 0 meaning not yet computed, so a message
		// whose hash really is 0 (such as rc 0 with sid null) recomputes it on every call.
		int result = hashCode;
		if (result == 0) {
			result = rc != null ? rc.hashCode() : 0;
			result = result * 37 + (sid != null ? sid.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<SessionSvrCreateRsp> {
		public Integer rc;
		public Long sid;

		public Builder() {
		}

		public Builder(SessionSvrCreateRsp message) {
			super(message);
			if (message == null)
				return;
			this.rc = message.rc;
			this.sid = message.sid;
		}

		public Builder rc(Integer rc) {
			this.rc = rc;
			return this;
		}

		public Builder sid(Long sid) {
			this.sid = sid;
			return this;
		}

		@Override
		public SessionSvrCreateRsp build() {
			checkRequiredFields();
			return new SessionSvrCreateRsp(this);
		}
	}
}
