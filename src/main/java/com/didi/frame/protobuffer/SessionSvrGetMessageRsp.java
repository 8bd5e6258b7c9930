/*
 * Wire protobuf response with a required int32 rc (tag 1) and optional uint64 mid and time (tags 2
 * and 3). Each Builder setter returns the builder for chaining, and build() checks that rc is set
 * before the private constructor fills all three fields and registers the builder with the Message
 * base class.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class SessionSvrGetMessageRsp extends Message {

	public static final Integer DEFAULT_RC = 0;
	public static final Long DEFAULT_MID = 0L;
	public static final Long DEFAULT_TIME = 0L;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 1)
	public final Integer rc;

	@ProtoField(type = Message.Datatype.UINT64, tag = 2)
	public final Long mid;

	@ProtoField(type = Message.Datatype.UINT64, tag = 3)
	public final Long time;

	private SessionSvrGetMessageRsp(Builder builder) {
		this(builder.rc, builder.mid, builder.time);
		setBuilder(builder);
	}

	public SessionSvrGetMessageRsp(Integer rc, Long mid, Long time) {
		this.rc = rc;
		this.mid = mid;
		this.time = time;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof SessionSvrGetMessageRsp))
			return false;
		SessionSvrGetMessageRsp other = (SessionSvrGetMessageRsp) obj;
		// Each field is compared through Message's null-safe equals helper, so two null mids count
		// as equal.
		return equals(rc, other.rc) && equals(mid, other.mid)
				&& equals(time, other.time);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = rc != null ? rc.hashCode() : 0;
			// Each step multiplies by 37 before adding the next field; e.g. rc 0, mid 2, time 3
			// gives (0*37+2)*37+3 = 77.
			result = result * 37 + (mid != null ? mid.hashCode() : 0);
			result = result * 37 + (time != null ? time.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<SessionSvrGetMessageRsp> {
		public Integer rc;
		public Long mid;
		public Long time;

		public Builder() {
		}

		/**
		 * A null message returns after super(message) and leaves all three fields null.
		 */
		public Builder(SessionSvrGetMessageRsp message) {
			super(message);
			if (message == null)
				return;
			this.rc = message.rc;
			this.mid = message.mid;
			this.time = message.time;
		}

		public Builder rc(Integer rc) {
			this.rc = rc;
			return this;
		}

		public Builder mid(Long mid) {
			this.mid = mid;
			return this;
		}

		public Builder time(Long time) {
			this.time = time;
			return this;
		}

		@Override
		public SessionSvrGetMessageRsp build() {
			checkRequiredFields();
			return new SessionSvrGetMessageRsp(this);
		}
	}
}
