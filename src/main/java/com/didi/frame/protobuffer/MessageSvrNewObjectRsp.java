/*
 * Holds one response made of a required int32 rc and an optional string fid, under tags 1 and 2.
 * Values come in through the public constructor or through the nested Builder, whose build()
 * checks that rc is set before constructing. Both fields are stored as given, with no defaults
 * substituted. equals compares both fields, and hashCode mixes them with multiplier 37 and caches
 * the result in the inherited field.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class MessageSvrNewObjectRsp extends Message
{

    public static final Integer DEFAULT_RC = Integer.valueOf(0);

    public static final String DEFAULT_FID = "";

    @ProtoField(label = com.squareup.wire.Message.Label.REQUIRED, tag = 1, type = com.squareup.wire.Message.Datatype.INT32)
    public final Integer rc;

    /**
     * Optional, so build() accepts a builder whose fid is still null.
     */
    @ProtoField(tag = 2, type = com.squareup.wire.Message.Datatype.STRING)
    public final String fid;

    private MessageSvrNewObjectRsp(Builder builder)
    {
        // The private constructor delegates to the public one and then hands the builder to the
        // base Message.
        this(builder.rc, builder.fid);
        setBuilder(builder);
    }

    public MessageSvrNewObjectRsp(Integer rc, String fid)
    {
        this.rc = rc;
        this.fid = fid;
    }

    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        if (!(obj instanceof MessageSvrNewObjectRsp))
        {
            return false;
        } else
        {
            MessageSvrNewObjectRsp rsp = (MessageSvrNewObjectRsp)obj;
            return equals(rc, rsp.rc) && equals(fid, rsp.fid);
        }
    }

    public int hashCode()
    {
        int i = hashCode;
        // A cached value of 0 is treated as "not computed", so a genuine 0 is recomputed on each
        // call.
        if (i == 0)
        {
            int j;
            int k;
            if (rc != null)
                j = rc.hashCode();
            else
                j = 0;
            if (fid != null)
                k = fid.hashCode();
            else
                k = 0;
            // Example: rc 3 with a null fid gives 3*37+0 = 111. A non-null fid adds its String
            // hash.
            i = j * 37 + k;
            hashCode = i;
        }
        return i;
    }


    public static final class Builder extends com.squareup.wire.Message.Builder<MessageSvrNewObjectRsp>
    {
        public Integer rc;
        public String fid;

        public Builder()
        {
        }

        public Builder(MessageSvrNewObjectRsp rsp)
        {
            super(rsp);
            // Passing null yields an empty builder, whose build() would then fail the rc check.
            if (rsp == null)
            {
                return;
            } else
            {
                rc = rsp.rc;
                fid = rsp.fid;
                return;
            }
        }

        public MessageSvrNewObjectRsp build()
        {
            // Only rc is required here, so this is the only field that can make build() fail.
            checkRequiredFields();
            return new MessageSvrNewObjectRsp(this);
        }

        public Builder fid(String fid)
        {
            this.fid = fid;
            return this;
        }

        public Builder rc(Integer rc)
        {
            this.rc = rc;
            return this;
        }
    }

}
