/*
 * Holds a required int32 rc and an optional string fid. Instances come from Builder.build(), which
 * checks that rc is set, or from the public constructor, which stores both values as given. equals
 * and hashCode both derive from rc and fid.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class SessionSvrNewObjectRsp extends Message {

    public static final Integer DEFAULT_RC = 0;
    public static final String DEFAULT_FID = "";

    @ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer rc;

    /**
     * Has no REQUIRED label, so build() succeeds while fid is still null.
     */
    @ProtoField(tag = 2, type = Datatype.STRING)
    public final String fid;

    private SessionSvrNewObjectRsp(Builder builder) {
        this(builder.rc, builder.fid);
        setBuilder(builder);
    }

    public SessionSvrNewObjectRsp(Integer rc, String fid) {
        this.rc = rc;
        this.fid = fid;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof SessionSvrNewObjectRsp)) return false;
        SessionSvrNewObjectRsp o = (SessionSvrNewObjectRsp) other;
        return equals(rc, o.rc)
                && equals(fid, o.fid);
    }

    @Override
    public int hashCode() {
        // A null field adds 0, so rc 0 with fid null gives 0. That result is treated as not yet
        // computed and is recalculated on every call.
        int result = hashCode;
        if (result == 0) {
            result = rc != null ? rc.hashCode() : 0;
            result = result * 37 + (fid != null ? fid.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<SessionSvrNewObjectRsp> {

        public Integer rc;
        public String fid;

        public Builder() {
        }

        /**
         * Starts from an existing message so single fields can be changed before build(); with a
         * null message every field stays null.
         */
        public Builder(SessionSvrNewObjectRsp message) {
            super(message);
            if (message == null) return;
            this.rc = message.rc;
            this.fid = message.fid;
        }

        public Builder rc(Integer rc) {
            this.rc = rc;
            return this;
        }

        public Builder fid(String fid) {
            this.fid = fid;
            return this;
        }

        @Override
        public SessionSvrNewObjectRsp build() {
            checkRequiredFields();
            return new SessionSvrNewObjectRsp(this);
        }
    }
}
