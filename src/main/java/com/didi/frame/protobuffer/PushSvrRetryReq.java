/*
 * Pairs a push request with an unsigned 64-bit message id as an immutable Wire protobuf message
 * for resending that request. Callers use the public constructor or fill a Builder, whose build()
 * checks both required fields before the private constructor copies them. equals and hashCode
 * cover both fields, and the hash is cached in the inherited hashCode field.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PushSvrRetryReq extends Message {

    /**
     * Zero constant for message_id; neither constructor substitutes it for a null value.
     */
    public static final Long DEFAULT_MESSAGE_ID = 0L;
    @ProtoField(tag = 1, label = Message.Label.REQUIRED)
    public final PushSvrReq msg;
    @ProtoField(tag = 2, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
    public final Long message_id;

    public PushSvrRetryReq(final PushSvrReq msg, final Long message_id) {
        this.msg = msg;
        this.message_id = message_id;
    }

    private PushSvrRetryReq(final Builder builder) {
        this(builder.msg, builder.message_id);
        setBuilder(builder);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof PushSvrRetryReq)) return false;
        final PushSvrRetryReq req;
        req = (PushSvrRetryReq) obj;
        if (!equals(this.msg, req.msg)) return false;
        return equals(this.message_id, req.message_id);
    }

    @Override
    public int hashCode() {
        // A cached 0 means not yet computed, so a message whose combined hash is 0 is rehashed on
        // every call.
        int i = this.hashCode;
        if (i == 0) {
            int j;
            PushSvrReq msgValue;
            Long messageIdValue;
            if (this.msg != null) {
                msgValue = this.msg;
            } else {
                msgValue = null;
            }
            if (msgValue != null) {
                j = msgValue.hashCode();
            } else {
                j = 0;
            }
            if (this.message_id != null) {
                messageIdValue = this.message_id;
            } else {
                messageIdValue = null;
            }
            if (messageIdValue != null) {
                i = messageIdValue.hashCode();
            } else {
                i = 0;
            }
            // Folds the two hashes with multiplier 37, e.g. msg hash 5 and message_id 7L give
            // 5*37+7 = 192.
            i = j * 37 + i;
            this.hashCode = i;
        }
        return i;
    }

    public static final class Builder extends Message.Builder<PushSvrRetryReq> {

        public Long message_id;
        public PushSvrReq msg;

        /**
         * Copies both fields from an existing request so it can be edited; a null request yields
         * an empty builder.
         */
        public Builder(final PushSvrRetryReq req) {
            super(req);
            if (req == null) {
                return;
            } else {
                this.msg = req.msg;
                this.message_id = req.message_id;
                return;
            }
        }

        public Builder() {
        }

        @Override
        public PushSvrRetryReq build() {
            // Both msg and message_id are required, so build fails if either is still null.
            this.checkRequiredFields();
            return new PushSvrRetryReq(this);
        }

        public Builder message_id(final Long message_id) {
            this.message_id = message_id;
            return this;
        }

        public Builder msg(final PushSvrReq msg) {
            this.msg = msg;
            return this;
        }
    }

}
