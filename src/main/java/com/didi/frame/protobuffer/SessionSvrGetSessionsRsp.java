/*
 * Wire protobuf response holding a required int32 rc (tag 1) and a repeated list of nested
 * InstantMessageSession messages (tag 2). The Builder collects both, and build() checks rc before
 * the private constructor stores the sessions through immutableCopyOf and registers the builder.
 * equals and hashCode then use those stored values.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class SessionSvrGetSessionsRsp extends Message {

	public static final Integer DEFAULT_RC = 0;
	public static final List<InstantMessageSession> DEFAULT_SESSIONS = Collections
			.emptyList();

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 1)
	public final Integer rc;

	/**
	 * Declared with messageType rather than a scalar type, so each element is encoded as an
	 * embedded InstantMessageSession message.
	 */
	@ProtoField(label = Message.Label.REPEATED, messageType = InstantMessageSession.class, tag = 2)
	public final List<InstantMessageSession> sessions;

	private SessionSvrGetSessionsRsp(Builder builder) {
		this(builder.rc, builder.sessions);
		setBuilder(builder);
	}

	public SessionSvrGetSessionsRsp(Integer rc,
			List<InstantMessageSession> sessions) {
		this.rc = rc;
		this.sessions = immutableCopyOf(sessions);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof SessionSvrGetSessionsRsp))
			return false;
		SessionSvrGetSessionsRsp other = (SessionSvrGetSessionsRsp) obj;
		return equals(rc, other.rc) && equals(sessions, other.sessions);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = rc != null ? rc.hashCode() : 0;
			// A null session list contributes 1 rather than 0; with rc 0 and sessions null the
			// hash is 0*37+1 = 37.
			result = result * 37 + (sessions != null ? sessions.hashCode() : 1);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends
			Message.Builder<SessionSvrGetSessionsRsp> {
		public Integer rc;
		public List<InstantMessageSession> sessions;

		public Builder() {
		}

		public Builder(SessionSvrGetSessionsRsp message) {
			super(message);
			if (message == null)
				return;
			this.rc = message.rc;
			this.sessions = copyOf(message.sessions);
		}

		public Builder rc(Integer rc) {
			this.rc = rc;
			return this;
		}

		public Builder sessions(List<InstantMessageSession> sessions) {
			// checkForNulls rejects a list that contains null elements here, before build(), so
			// messages made through the builder carry no null session entries.
			this.sessions = checkForNulls(sessions);
			return this;
		}

		@Override
		public SessionSvrGetSessionsRsp build() {
			checkRequiredFields();
			return new SessionSvrGetSessionsRsp(this);
		}
	}

}
