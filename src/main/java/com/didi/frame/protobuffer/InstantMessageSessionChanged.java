/*
 * Reports a session change as an immutable Wire message with a required sid, a repeated uid list
 * and an optional product. It follows the same Builder pattern as the other messages: chained
 * setters, a required-field check in build(), and a private constructor that passes the builder to
 * the base class through setBuilder. equals and hashCode use all three fields in order, with the
 * hash cached.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class InstantMessageSessionChanged extends Message
{
    public static final Long DEFAULT_SID = 0L;
    public static final List<Long> DEFAULT_UID = Collections.<Long>emptyList();
    public static final Long DEFAULT_PRODUCT = 0L;

    @ProtoField(
            tag = 1,
            type = Datatype.UINT64,
            label = Label.REQUIRED
    )
    public final Long sid;

    @ProtoField(
            tag = 2,
            type = Datatype.UINT64,
            label = Label.REPEATED
    )
    public final List<Long> uid;

    @ProtoField(
            tag = 3,
            type = Datatype.UINT64
    )
    public final Long product;

    private InstantMessageSessionChanged(InstantMessageSessionChanged.Builder builder) {
        this(builder.sid, builder.uid, builder.product);
        this.setBuilder(builder);
    }

    public InstantMessageSessionChanged(Long sid, List<Long> uid, Long product) {
        this.sid = sid;
        // Unlike sid and product, the list is passed through immutableCopyOf rather than stored as
        // given.
        this.uid = immutableCopyOf(uid);
        this.product = product;
    }

    public boolean equals(Object obj) {
        if(obj == this) {
            return true;
        } else if(!(obj instanceof InstantMessageSessionChanged)) {
            return false;
        } else {
            InstantMessageSessionChanged other = (InstantMessageSessionChanged)obj;
            return this.equals(this.sid, other.sid) && this.equals(this.uid, other.uid) && this.equals(this.product, other.product);
        }
    }

    public int hashCode() {
        int result = this.hashCode;
        if(result == 0) {
            result = this.sid != null?this.sid.hashCode():0;
            // A null uid folds in 1, matching an empty list's hashCode; with sid=2 and uid=[3] the
            // list hash is 31+3=34, giving 2*37+34=108.
            result = result * 37 + (this.uid != null?this.uid.hashCode():1);
            result = result * 37 + (this.product != null?this.product.hashCode():0);
            this.hashCode = result;
        }

        return result;
    }

    public static final class Builder extends Message.Builder<InstantMessageSessionChanged> {
        public Long sid;
        public List<Long> uid;
        public Long product;


        public Builder() {
        }

        public Builder(InstantMessageSessionChanged message) {
            super(message);
            if(message != null) {
                this.sid = message.sid;
                // copyOf is applied to the list; sid and product are assigned directly.
                this.uid = copyOf(message.uid);
                this.product = message.product;
            }
        }

        public InstantMessageSessionChanged.Builder sid(Long sid) {
            this.sid = sid;
            return this;
        }

        public InstantMessageSessionChanged.Builder uid(List<Long> uid) {
            // The list is run through checkForNulls before being kept.
            this.uid = checkForNulls(uid);
            return this;
        }

        public InstantMessageSessionChanged.Builder product(Long product) {
            this.product = product;
            return this;
        }

        public InstantMessageSessionChanged build() {
            // Only sid is required here, so a builder with nothing but sid set still builds.
            this.checkRequiredFields();
            return new InstantMessageSessionChanged(this);
        }
    }
}
