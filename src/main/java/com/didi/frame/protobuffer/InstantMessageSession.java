/*
 * Describes a session as an immutable Wire message: a required sid and mid, a repeated uid list,
 * and optional time and product. The uid list goes through Wire's immutableCopyOf when the message
 * is constructed and through checkForNulls when it is set on the builder. equals and hashCode
 * cover all five fields in declaration order, with the hash cached in the field inherited from
 * Message.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class InstantMessageSession extends Message
{
    public static final Long DEFAULT_SID = 0L;
    /**
     * Empty list, the repeated-field counterpart of the zero defaults; the constructor does not
     * put it in place of a missing list.
     */
    public static final List<Long> DEFAULT_UID = Collections.<Long>emptyList();
    public static final Long DEFAULT_MID = 0L;
    public static final Long DEFAULT_TIME = 0L;
    public static final Long DEFAULT_PRODUCT = 0L;

    @ProtoField(
            tag = 1,
            type = Datatype.UINT64,
            label = Label.REQUIRED
    )
    public final Long sid;

    /**
     * REPEATED maps to a List, and each element is encoded as a uint64 under tag 2.
     */
    @ProtoField(
            tag = 2,
            type = Datatype.UINT64,
            label = Label.REPEATED
    )
    public final List<Long> uid;

    @ProtoField(
            tag = 3,
            type = Datatype.UINT64,
            label = Label.REQUIRED
    )
    public final Long mid;

    @ProtoField(
            tag = 4,
            type = Datatype.UINT64
    )
    public final Long time;

    @ProtoField(
            tag = 5,
            type = Datatype.UINT64
    )
    public final Long product;

    private InstantMessageSession(InstantMessageSession.Builder builder) {
        this(builder.sid, builder.uid, builder.mid, builder.time, builder.product);
        this.setBuilder(builder);
    }

    public InstantMessageSession(Long sid, List<Long> uid, Long mid, Long time, Long product) {
        this.sid = sid;
        // Only the list passes through immutableCopyOf; the scalar fields are stored as passed.
        this.uid = immutableCopyOf(uid);
        this.mid = mid;
        this.time = time;
        this.product = product;
    }

    public boolean equals(Object obj) {
        if(obj == this) {
            return true;
        } else if(!(obj instanceof InstantMessageSession)) {
            return false;
        } else {
            InstantMessageSession other = (InstantMessageSession)obj;
            return this.equals(this.sid, other.sid) && this.equals(this.uid, other.uid) && this.equals(this.mid, other.mid) && this.equals(this.time, other.time) && this.equals(this.product, other.product);
        }
    }

    public int hashCode() {
        int result = this.hashCode;
        if(result == 0) {
            result = this.sid != null?this.sid.hashCode():0;
            // A null uid adds 1, the same value an empty list's hashCode gives; e.g. sid=5 with
            // uid null gives 5*37+1=186 before mid is folded in.
            result = result * 37 + (this.uid != null?this.uid.hashCode():1);
            result = result * 37 + (this.mid != null?this.mid.hashCode():0);
            result = result * 37 + (this.time != null?this.time.hashCode():0);
            result = result * 37 + (this.product != null?this.product.hashCode():0);
            this.hashCode = result;
        }

        return result;
    }

    public static final class Builder extends Message.Builder<InstantMessageSession> {
        public Long sid;
        public List<Long> uid;
        public Long mid;
        public Long time;
        public Long product;

        public Builder() {
        }

        public Builder(InstantMessageSession message) {
            super(message);
            if(message != null) {
                this.sid = message.sid;
                // uid goes through copyOf here, while the scalar fields are assigned directly.
                this.uid = copyOf(message.uid);
                this.mid = message.mid;
                this.time = message.time;
                this.product = message.product;
            }
        }

        public InstantMessageSession.Builder sid(Long sid) {
            this.sid = sid;
            return this;
        }

        public InstantMessageSession.Builder uid(List<Long> uid) {
            // checkForNulls screens the list for null elements before it is stored.
            this.uid = checkForNulls(uid);
            return this;
        }

        public InstantMessageSession.Builder mid(Long mid) {
            this.mid = mid;
            return this;
        }

        public InstantMessageSession.Builder time(Long time) {
            this.time = time;
            return this;
        }

        public InstantMessageSession.Builder product(Long product) {
            this.product = product;
            return this;
        }

        public InstantMessageSession build() {
            // Fails while sid or mid is unset; an unset uid, time or product does not block the
            // build.
            this.checkRequiredFields();
            return new InstantMessageSession(this);
        }
    }
}
