/*
 * Wire protobuf response with a required int32 rc (tag 1), optional uint64 fields mid, time and
 * product (tags 2, 4, 5), and a repeated uint64 uid list (tag 3). The Builder gathers the five
 * values, build() checks rc, and the private constructor forwards them in the order rc, mid, uid,
 * time, product to the public one, then registers the builder. equals and hashCode walk the fields
 * in that same order.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class SessionSvrNewMessageRsp extends Message {

	public static final Integer DEFAULT_RC = 0;
	public static final Long DEFAULT_MID = 0L;
	public static final List<Long> DEFAULT_UID = Collections.emptyList();
	public static final Long DEFAULT_TIME = 0L;
	public static final Long DEFAULT_PRODUCT = 0L;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 1)
	public final Integer rc;

	@ProtoField(type = Message.Datatype.UINT64, tag = 2)
	public final Long mid;

	@ProtoField(label = Message.Label.REPEATED, type = Message.Datatype.UINT64, tag = 3)
	public final List<Long> uid;

	@ProtoField(type = Message.Datatype.UINT64, tag = 4)
	public final Long time;

	@ProtoField(type = Message.Datatype.UINT64, tag = 5)
	public final Long product;

	private SessionSvrNewMessageRsp(Builder builder) {
		this(builder.rc, builder.mid, builder.uid, builder.time,
				builder.product);
		setBuilder(builder);
	}

	public SessionSvrNewMessageRsp(Integer rc, Long mid, List<Long> uid,
			Long time, Long product) {
		this.rc = rc;
		this.mid = mid;
		// Only uid goes through immutableCopyOf; the other fields are immutable boxed values and
		// are assigned directly.
		this.uid = immutableCopyOf(uid);
		this.time = time;
		this.product = product;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof SessionSvrNewMessageRsp))
			return false;
		SessionSvrNewMessageRsp other = (SessionSvrNewMessageRsp) obj;
		return equals(rc, other.rc) && equals(mid, other.mid)
				&& equals(uid, other.uid) && equals(time, other.time)
				&& equals(product, other.product);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = rc != null ? rc.hashCode() : 0;
			result = result * 37 + (mid != null ? mid.hashCode() : 0);
			// Nulls add 0 except for uid, which adds 1; with only rc 0 set, the steps give 0, 0,
			// 1, 37 and then 37*37 = 1369. The int arithmetic wraps silently on overflow.
			result = result * 37 + (uid != null ? uid.hashCode() : 1);
			result = result * 37 + (time != null ? time.hashCode() : 0);
			result = result * 37 + (product != null ? product.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<SessionSvrNewMessageRsp> {
		public Integer rc;
		public Long mid;
		public List<Long> uid;
		public Long time;
		public Long product;

		public Builder() {
		}

		public Builder(SessionSvrNewMessageRsp message) {
			super(message);
			if (message == null)
				return;
			this.rc = message.rc;
			this.mid = message.mid;
			// uid is passed through copyOf, while the scalar fields, being immutable boxed values,
			// are taken as they are.
			this.uid = copyOf(message.uid);
			this.time = message.time;
			this.product = message.product;
		}

		public Builder rc(Integer rc) {
			this.rc = rc;
			return this;
		}

		public Builder mid(Long mid) {
			this.mid = mid;
			return this;
		}

		public Builder uid(List<Long> uid) {
			// checkForNulls throws on a null element, so a uid list containing null is refused
			// when it is set.
			this.uid = checkForNulls(uid);
			return this;
		}

		public Builder time(Long time) {
			this.time = time;
			return this;
		}

		public Builder product(Long product) {
			this.product = product;
			return this;
		}

		@Override
		public SessionSvrNewMessageRsp build() {
			checkRequiredFields();
			return new SessionSvrNewMessageRsp(this);
		}
	}
}
