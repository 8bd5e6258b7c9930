/*
 * Wire protobuf message with a repeated uint64 uid list (tag 1) and an optional uint64 product
 * (tag 2). A nested Builder collects the values and build() passes it to the private constructor,
 * which fills the fields and then registers the builder with the Message base class. equals and
 * hashCode work on the field values.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class SessionSvrCreateReq extends Message {

	public static final List<Long> DEFAULT_UID = Collections.emptyList();
	/**
	 * The constructors never substitute these defaults: an unset field stays null, and readers
	 * fall back to the constant themselves.
	 */
	public static final Long DEFAULT_PRODUCT = 0L;

	@ProtoField(label = Message.Label.REPEATED, type = Message.Datatype.UINT64, tag = 1)
	public final List<Long> uid;

	@ProtoField(type = Message.Datatype.UINT64, tag = 2)
	public final Long product;

	private SessionSvrCreateReq(Builder builder) {
		this(builder.uid, builder.product);
		setBuilder(builder);
	}

	public SessionSvrCreateReq(List<Long> uid, Long product) {
		this.uid = immutableCopyOf(uid);
		this.product = product;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof SessionSvrCreateReq))
			return false;
		SessionSvrCreateReq other = (SessionSvrCreateReq) obj;
		return equals(uid, other.uid) && equals(product, other.product);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// A null list hashes as 1, the same as an empty list's List hash; e.g. uid [3] gives
			// 31+3 = 34, and product 2 then gives 34*37+2 = 1260.
			result = uid != null ? uid.hashCode() : 1;
			result = result * 37 + (product != null ? product.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<SessionSvrCreateReq> {
		public List<Long> uid;
		public Long product;

		public Builder() {
		}

		public Builder(SessionSvrCreateReq message) {
			super(message);
			if (message == null)
				return;
			this.uid = copyOf(message.uid);
			this.product = message.product;
		}

		public Builder uid(List<Long> uid) {
			this.uid = checkForNulls(uid);
			return this;
		}

		public Builder product(Long product) {
			this.product = product;
			return this;
		}

		@Override
		public SessionSvrCreateReq build() {
			return new SessionSvrCreateReq(this);
		}
	}
}
