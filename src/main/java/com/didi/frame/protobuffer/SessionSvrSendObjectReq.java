/*
 * Carries four required fields, each under its own protobuf tag: sid (uint64), type (uint32), and
 * fid and token (strings). Callers fill a Builder through its chained setters and call build(),
 * which runs checkRequiredFields and then the private constructor. That constructor delegates to
 * the public one and records the builder with setBuilder. equals compares all four fields in
 * declaration order, and hashCode folds them with a multiplier of 37.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class SessionSvrSendObjectReq extends Message {

    public static final Long DEFAULT_SID = 0L;
    public static final Integer DEFAULT_TYPE = 0;
    public static final String DEFAULT_FID = "";
    public static final String DEFAULT_TOKEN = "";

    /**
     * UINT64 is held in a signed Long, so values above Long.MAX_VALUE read back as negative
     * numbers in Java.
     */
    @ProtoField(tag = 1, type = Datatype.UINT64, label = Label.REQUIRED)
    public final Long sid;

    @ProtoField(tag = 2, type = Datatype.UINT32, label = Label.REQUIRED)
    public final Integer type;

    @ProtoField(tag = 3, type = Datatype.STRING, label = Label.REQUIRED)
    public final String fid;

    @ProtoField(tag = 4, type = Datatype.STRING, label = Label.REQUIRED)
    public final String token;

    private SessionSvrSendObjectReq(Builder builder) {
        this(builder.sid, builder.type, builder.fid, builder.token);
        setBuilder(builder);
    }

    public SessionSvrSendObjectReq(Long sid, Integer type, String fid, String token) {
        this.sid = sid;
        this.type = type;
        this.fid = fid;
        this.token = token;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof SessionSvrSendObjectReq)) return false;
        SessionSvrSendObjectReq o = (SessionSvrSendObjectReq) other;
        return equals(sid, o.sid)
                && equals(type, o.type)
                && equals(fid, o.fid)
                && equals(token, o.token);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // Each field multiplies the running result by 37 before adding its own hash. For sid 1,
        // type 2, and null fid and token, this gives ((1*37+2)*37+0)*37+0 = 53391.
        if (result == 0) {
            result = sid != null ? sid.hashCode() : 0;
            result = result * 37 + (type != null ? type.hashCode() : 0);
            result = result * 37 + (fid != null ? fid.hashCode() : 0);
            result = result * 37 + (token != null ? token.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<SessionSvrSendObjectReq> {

        public Long sid;
        public Integer type;
        public String fid;
        public String token;

        public Builder() {
        }

        /**
         * Copies all four fields from an existing message. When message is null they stay null,
         * and build() then fails the required-field check until each one is set.
         */
        public Builder(SessionSvrSendObjectReq message) {
            super(message);
            if (message == null) return;
            this.sid = message.sid;
            this.type = message.type;
            this.fid = message.fid;
            this.token = message.token;
        }

        public Builder sid(Long sid) {
            this.sid = sid;
            return this;
        }

        public Builder type(Integer type) {
            this.type = type;
            return this;
        }

        public Builder fid(String fid) {
            this.fid = fid;
            return this;
        }

        public Builder token(String token) {
            this.token = token;
            return this;
        }

        @Override
        public SessionSvrSendObjectReq build() {
            checkRequiredFields();
            return new SessionSvrSendObjectReq(this);
        }
    }
}
