/*
 * Wire protobuf request carrying a repeated uint64 sid list (tag 1) with no required fields, so
 * build() constructs the message without any required-field check.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class SessionSvrGetSessionsReq extends Message {

	public static final List<Long> DEFAULT_SID = Collections.emptyList();

	@ProtoField(label = Message.Label.REPEATED, type = Message.Datatype.UINT64, tag = 1)
	public final List<Long> sid;

	private SessionSvrGetSessionsReq(Builder builder) {
		this(builder.sid);
		setBuilder(builder);
	}

	public SessionSvrGetSessionsReq(List<Long> sid) {
		// immutableCopyOf is applied here rather than in the builder, so the builder path and
		// direct construction both store the list the same way.
		this.sid = immutableCopyOf(sid);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof SessionSvrGetSessionsReq))
			return false;
		SessionSvrGetSessionsReq other = (SessionSvrGetSessionsReq) obj;
		return equals(sid, other.sid);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// A null list hashes to 1, matching the List hash of an empty list; sid [5, 6] gives
			// (31+5)*31+6 = 1122.
			result = sid != null ? sid.hashCode() : 1;
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<SessionSvrGetSessionsReq> {
		public List<Long> sid;

		public Builder() {
		}

		public Builder(SessionSvrGetSessionsReq message) {
			super(message);
			if (message == null)
				return;
			this.sid = copyOf(message.sid);
		}

		public Builder sid(List<Long> sid) {
			this.sid = checkForNulls(sid);
			return this;
		}

		@Override
		public SessionSvrGetSessionsReq build() {
			return new SessionSvrGetSessionsReq(this);
		}
	}

}
