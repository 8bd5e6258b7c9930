/*
 * Carries the ids sid and mid, both required, plus an optional product number, as an immutable
 * Wire message built through its nested Builder or the public constructor. equals and hashCode
 * cover the same three fields in the same order, with the hash cached in the field inherited from
 * Message. Every field is boxed, so an absent value is null, not 0.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class InstantMessageMessageArrived extends Message
{

    public static final Long DEFAULT_SID = 0L;
    public static final Long DEFAULT_MID = 0L;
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
            label = Label.REQUIRED
    )
    public final Long mid;

    @ProtoField(
            tag = 3,
            type = Datatype.UINT64
    )
    public final Long product;

    /**
     * Reached only from build(), after the required-field check; setBuilder hands the builder to
     * the Message base.
     */
    private InstantMessageMessageArrived(InstantMessageMessageArrived.Builder builder) {
        this(builder.sid, builder.mid, builder.product);
        this.setBuilder(builder);
    }

    public InstantMessageMessageArrived(Long sid, Long mid, Long product) {
        this.sid = sid;
        this.mid = mid;
        this.product = product;
    }

    public boolean equals(Object obj) {
        if(obj == this) {
            return true;
        } else if(!(obj instanceof InstantMessageMessageArrived)) {
            return false;
        } else {
            InstantMessageMessageArrived other = (InstantMessageMessageArrived)obj;
            return this.equals(this.sid, other.sid) && this.equals(this.mid, other.mid) && this.equals(this.product, other.product);
        }
    }

    public int hashCode() {
        int result = this.hashCode;
        if(result == 0) {
            result = this.sid != null?this.sid.hashCode():0;
            // Null fields count as 0; for sid=1, mid=2 and product=null the result is 1, then
            // 1*37+2=39, then 39*37=1443, which is cached.
            result = result * 37 + (this.mid != null?this.mid.hashCode():0);
            result = result * 37 + (this.product != null?this.product.hashCode():0);
            this.hashCode = result;
        }

        return result;
    }

    public static final class Builder extends Message.Builder<InstantMessageMessageArrived> {
        public Long sid;
        public Long mid;
        public Long product;


        public Builder() {
        }

        /**
         * Copies all three fields from message so they can be altered and rebuilt; a null message
         * leaves them unset.
         */
        public Builder(InstantMessageMessageArrived message) {
            super(message);
            if(message != null) {
                this.sid = message.sid;
                this.mid = message.mid;
                this.product = message.product;
            }
        }

        public InstantMessageMessageArrived.Builder sid(Long sid) {
            this.sid = sid;
            return this;
        }

        public InstantMessageMessageArrived.Builder mid(Long mid) {
            this.mid = mid;
            return this;
        }

        public InstantMessageMessageArrived.Builder product(Long product) {
            this.product = product;
            return this;
        }

        public InstantMessageMessageArrived build() {
            // Fails the build when sid or mid is null; product may stay null.
            this.checkRequiredFields();
            return new InstantMessageMessageArrived(this);
        }
    }
}
