/*
 * Carries the session server's reply to an object check: a required signed 32-bit rc and an
 * optional token string. It is immutable and is created directly or through the Builder, whose
 * build() insists only on rc because token is optional. equals and hashCode both cover rc and
 * token, with the hash cached after its first non-zero computation.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class SessionSvrCheckObjectRsp extends Message {

    /**
     * Zero rc and empty token constants; a missing token stays null in the message rather than
     * taking this value.
     */
    public static final Integer DEFAULT_RC = 0;
    public static final String DEFAULT_TOKEN = "";
    @ProtoField(tag = 1, type = Message.Datatype.INT32, label = Message.Label.REQUIRED)
    public final Integer rc;
    @ProtoField(tag = 2, type = Message.Datatype.STRING, label = Message.Label.OPTIONAL)
    public final String token;

    public SessionSvrCheckObjectRsp(final Integer rc, final String token) {
        this.rc = rc;
        this.token = token;
    }

    private SessionSvrCheckObjectRsp(final Builder builder) {
        this(builder.rc, builder.token);
        setBuilder(builder);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof SessionSvrCheckObjectRsp)) return false;
        final SessionSvrCheckObjectRsp rsp;
        rsp = (SessionSvrCheckObjectRsp) obj;
        if (!equals(this.rc, rsp.rc)) return false;
        return equals(this.token, rsp.token);
    }

    @Override
    public int hashCode() {
        int i = this.hashCode;
        if (i == 0) {
            int j;
            Integer rcValue;
            String tokenValue;
            if (this.rc != null) {
                rcValue = this.rc;
            } else {
                rcValue = null;
            }
            if (rcValue != null) {
                j = rcValue.hashCode();
            } else {
                j = 0;
            }
            if (this.token != null) {
                tokenValue = this.token;
            } else {
                tokenValue = null;
            }
            if (tokenValue != null) {
                i = tokenValue.hashCode();
            } else {
                i = 0;
            }
            // Combines rc and token with multiplier 37; rc 1 and a null token give 1*37+0 = 37.
            i = j * 37 + i;
            this.hashCode = i;
        }
        return i;
    }

    public static final class Builder extends Message.Builder<SessionSvrCheckObjectRsp> {

        public Integer rc;
        public String token;

        /**
         * Starts from an existing response's rc and token, or from nothing when given null.
         */
        public Builder(final SessionSvrCheckObjectRsp rsp) {
            super(rsp);
            if (rsp == null) {
                return;
            } else {
                this.rc = rsp.rc;
                this.token = rsp.token;
                return;
            }
        }

        public Builder() {
        }

        @Override
        public SessionSvrCheckObjectRsp build() {
            // Only rc is required here, so a builder with rc set and no token still builds.
            this.checkRequiredFields();
            return new SessionSvrCheckObjectRsp(this);
        }

        public Builder rc(final Integer rc) {
            this.rc = rc;
            return this;
        }

        public Builder token(final String token) {
            this.token = token;
            return this;
        }
    }

}
