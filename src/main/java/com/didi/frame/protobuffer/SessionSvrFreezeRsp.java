/*
 * Wire protobuf response carrying only a required int32 result code rc (tag 1), built through the
 * nested Builder, whose build() fails while rc is still null.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class SessionSvrFreezeRsp extends Message {

	public static final Integer DEFAULT_RC = 0;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 1)
	public final Integer rc;

	private SessionSvrFreezeRsp(Builder builder) {
		this(builder.rc);
		setBuilder(builder);
	}

	/**
	 * Unlike build(), this constructor does no required-field check and accepts a null rc.
	 */
	public SessionSvrFreezeRsp(Integer rc) {
		this.rc = rc;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof SessionSvrFreezeRsp))
			return false;
		SessionSvrFreezeRsp other = (SessionSvrFreezeRsp) obj;
		return equals(rc, other.rc);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// Integer.hashCode is the value itself, so rc 7 hashes to 7; rc 0 hashes to 0, which
			// looks uncomputed to the cache and is recomputed on each call.
			result = rc != null ? rc.hashCode() : 0;
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<SessionSvrFreezeRsp> {
		public Integer rc;

		public Builder() {
		}

		public Builder(SessionSvrFreezeRsp message) {
			super(message);
			if (message == null)
				return;
			this.rc = message.rc;
		}

		public Builder rc(Integer rc) {
			this.rc = rc;
			return this;
		}

		@Override
		public SessionSvrFreezeRsp build() {
			checkRequiredFields();
			return new SessionSvrFreezeRsp(this);
		}
	}
}
