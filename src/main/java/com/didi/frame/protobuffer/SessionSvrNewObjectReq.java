/*
 * Describes a protobuf message with a required uint64 sid and a required uint32 type, built
 * through the nested Builder or the public constructor. build() runs checkRequiredFields before
 * calling the private constructor, which copies the builder's fields and then hands the builder to
 * setBuilder. equals and hashCode compare and combine the same two fields.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class SessionSvrNewObjectReq extends Message {

    public static final Long DEFAULT_SID = 0L;
    public static final Integer DEFAULT_TYPE = 0;

    @ProtoField(tag = 1, type = Datatype.UINT64, label = Label.REQUIRED)
    public final Long sid;

    @ProtoField(tag = 2, type = Datatype.UINT32, label = Label.REQUIRED)
    public final Integer type;

    /**
     * Reuses the public constructor to assign the fields; setBuilder has to come after it, because
     * the delegating this(...) call must be the first statement.
     */
    private SessionSvrNewObjectReq(Builder builder) {
        this(builder.sid, builder.type);
        setBuilder(builder);
    }

    public SessionSvrNewObjectReq(Long sid, Integer type) {
        this.sid = sid;
        this.type = type;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof SessionSvrNewObjectReq)) return false;
        SessionSvrNewObjectReq o = (SessionSvrNewObjectReq) other;
        return equals(sid, o.sid)
                && equals(type, o.type);
    }

    @Override
    public int hashCode() {
        // The hash is cached in the inherited hashCode field, with 0 meaning not yet computed; for
        // sid 5 and type 2 it is 5 * 37 + 2 = 187.
        int result = hashCode;
        if (result == 0) {
            result = sid != null ? sid.hashCode() : 0;
            result = result * 37 + (type != null ? type.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<SessionSvrNewObjectReq> {

        public Long sid;
        public Integer type;

        public Builder() {
        }

        public Builder(SessionSvrNewObjectReq message) {
            super(message);
            if (message == null) return;
            this.sid = message.sid;
            this.type = message.type;
        }

        public Builder sid(Long sid) {
            this.sid = sid;
            return this;
        }

        public Builder type(Integer type) {
            this.type = type;
            return this;
        }

        @Override
        public SessionSvrNewObjectReq build() {
            checkRequiredFields();
            return new SessionSvrNewObjectReq(this);
        }
    }
}
