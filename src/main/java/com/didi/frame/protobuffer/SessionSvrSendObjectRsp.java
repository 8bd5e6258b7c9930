/*
 * Holds a required int32 rc, optional uint64 mid, time and product, and a repeated uint64 uid
 * list. build() checks that rc is set and passes the builder's values to the public constructor,
 * which stores the list through immutableCopyOf. The Builder's copy constructor takes the list
 * back through copyOf, and its uid setter passes lists through checkForNulls. equals and hashCode
 * cover all five fields, including the list.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class SessionSvrSendObjectRsp extends Message {

    public static final Long DEFAULT_MID = 0L;
    /**
     * An empty-list default for the repeated field, shared by the whole class.
     */
    public static final List<Long> DEFAULT_UID = Collections.emptyList();
    public static final Long DEFAULT_TIME = 0L;
    public static final Long DEFAULT_PRODUCT = 0L;
    public static final Integer DEFAULT_RC = 0;

    @ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer rc;

    @ProtoField(tag = 2, type = Datatype.UINT64)
    public final Long mid;

    /**
     * Repeated rather than required, so build() does not need it to be set.
     */
    @ProtoField(tag = 3, type = Datatype.UINT64, label = Label.REPEATED)
    public final List<Long> uid;

    @ProtoField(tag = 4, type = Datatype.UINT64)
    public final Long time;

    @ProtoField(tag = 5, type = Datatype.UINT64)
    public final Long product;

    private SessionSvrSendObjectRsp(Builder builder) {
        this(builder.rc, builder.mid, builder.uid, builder.time, builder.product);
        setBuilder(builder);
    }

    public SessionSvrSendObjectRsp(Integer rc, Long mid, List<Long> uid, Long time, Long product) {
        this.rc = rc;
        this.mid = mid;
        this.uid = immutableCopyOf(uid);
        this.time = time;
        this.product = product;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof SessionSvrSendObjectRsp)) return false;
        SessionSvrSendObjectRsp o = (SessionSvrSendObjectRsp) other;
        return equals(rc, o.rc)
                && equals(mid, o.mid)
                && equals(uid, o.uid)
                && equals(time, o.time)
                && equals(product, o.product);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = rc != null ? rc.hashCode() : 0;
            result = result * 37 + (mid != null ? mid.hashCode() : 0);
            // A null uid adds 1 rather than the 0 used for the other fields. With rc 0, mid null
            // and uid null, result becomes 0*37+1 = 1 before time and product are folded in.
            result = result * 37 + (uid != null ? uid.hashCode() : 1);
            result = result * 37 + (time != null ? time.hashCode() : 0);
            result = result * 37 + (product != null ? product.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<SessionSvrSendObjectRsp> {

        public Integer rc;
        public Long mid;
        public List<Long> uid;
        public Long time;
        public Long product;

        public Builder() {
        }

        /**
         * Loads every field from an existing message so it can be edited and rebuilt. rc must
         * still be present for build() to pass, and a null message leaves all five fields null.
         */
        public Builder(SessionSvrSendObjectRsp message) {
            super(message);
            if (message == null) return;
            this.rc = message.rc;
            this.mid = message.mid;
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
        public SessionSvrSendObjectRsp build() {
            checkRequiredFields();
            return new SessionSvrSendObjectRsp(this);
        }
    }
}
