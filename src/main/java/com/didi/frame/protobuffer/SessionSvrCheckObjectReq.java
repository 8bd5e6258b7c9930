/*
 * Describes a session-server check request for one object: an unsigned 64-bit sid, an unsigned
 * 32-bit type and a string fid, all required. The message is immutable and is created directly or
 * through the Builder, whose build() verifies that all three fields are set before the private
 * constructor copies them. equals compares the three fields in order, and hashCode folds them into
 * one value cached on the instance.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class SessionSvrCheckObjectReq extends Message {

    /**
     * Zero and empty-string constants for the three fields; neither constructor falls back to them
     * when a value is null.
     */
    public static final Long DEFAULT_SID = 0L;
    public static final Integer DEFAULT_TYPE = 0;
    public static final String DEFAULT_FID = "";
    @ProtoField(tag = 1, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
    public final Long sid;
    @ProtoField(tag = 2, type = Message.Datatype.UINT32, label = Message.Label.REQUIRED)
    public final Integer type;
    @ProtoField(tag = 3, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
    public final String fid;

    public SessionSvrCheckObjectReq(final Long sid, final Integer type, final String fid) {
        this.sid = sid;
        this.type = type;
        this.fid = fid;
    }

    private SessionSvrCheckObjectReq(final Builder builder) {
        this(builder.sid, builder.type, builder.fid);
        setBuilder(builder);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof SessionSvrCheckObjectReq)) return false;
        final SessionSvrCheckObjectReq req;
        req = (SessionSvrCheckObjectReq) obj;
        if (!equals(this.sid, req.sid)) return false;
        if (!equals(this.type, req.type)) return false;
        return equals(this.fid, req.fid);
    }

    @Override
    public int hashCode() {
        // 0 marks an uncomputed hash, and each null field contributes 0 when folded in.
        int i = this.hashCode;
        if (i == 0) {
            int j;
            Long sidValue;
            Integer typeValue;
            int k;
            String fidValue;
            if (this.sid != null) {
                sidValue = this.sid;
            } else {
                sidValue = null;
            }
            if (sidValue != null) {
                j = sidValue.hashCode();
            } else {
                j = 0;
            }
            if (this.type != null) {
                typeValue = this.type;
            } else {
                typeValue = null;
            }
            if (typeValue != null) {
                k = typeValue.hashCode();
            } else {
                k = 0;
            }
            if (this.fid != null) {
                fidValue = this.fid;
            } else {
                fidValue = null;
            }
            if (fidValue != null) {
                i = fidValue.hashCode();
            } else {
                i = 0;
            }
            // Folds the three hashes with multiplier 37: sid 2L, type 3 and fid "a" (hash 97) give
            // (2*37+3)*37+97 = 2946.
            i = (j * 37 + k) * 37 + i;
            this.hashCode = i;
        }
        return i;
    }

    public static final class Builder extends Message.Builder<SessionSvrCheckObjectReq> {

        public String fid;
        public Long sid;
        public Integer type;

        /**
         * Copies sid, type and fid from an existing request; passing null leaves all three unset.
         */
        public Builder(final SessionSvrCheckObjectReq req) {
            super(req);
            if (req == null) {
                return;
            } else {
                this.sid = req.sid;
                this.type = req.type;
                this.fid = req.fid;
                return;
            }
        }

        public Builder() {
        }

        @Override
        public SessionSvrCheckObjectReq build() {
            // Fails when sid, type or fid is null, since all three are marked required.
            this.checkRequiredFields();
            return new SessionSvrCheckObjectReq(this);
        }

        public Builder fid(final String fid) {
            this.fid = fid;
            return this;
        }

        public Builder sid(final Long sid) {
            this.sid = sid;
            return this;
        }

        public Builder type(final Integer type) {
            this.type = type;
            return this;
        }
    }

}
