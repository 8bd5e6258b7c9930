/*
 * Holds one request that pairs a uint64 sid with a uint32 type under tags 1 and 2, and both fields
 * are required. The nested Builder collects the two values, and build() checks that both are
 * present before it calls the private constructor. That constructor delegates to the public one
 * and then attaches the builder. equals compares both fields, and hashCode combines them and
 * caches the result.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class MessageSvrNewObjectReq extends Message
{

    public static final Long DEFAULT_SID = Long.valueOf(0L);

    public static final Integer DEFAULT_TYPE = Integer.valueOf(0);

    /**
     * Declared uint64 on the wire but held in a signed Long.
     */
    @ProtoField(label = com.squareup.wire.Message.Label.REQUIRED, tag = 1, type = com.squareup.wire.Message.Datatype.UINT64)
    public final Long sid;

    /**
     * Declared uint32 but held in a signed Integer.
     */
    @ProtoField(label = com.squareup.wire.Message.Label.REQUIRED, tag = 2, type = com.squareup.wire.Message.Datatype.UINT32)
    public final Integer type;

    private MessageSvrNewObjectReq(Builder builder)
    {
        // Delegation must come first in Java, so setBuilder runs after both fields are assigned.
        this(builder.sid, builder.type);
        setBuilder(builder);
    }

    public MessageSvrNewObjectReq(Long sid, Integer type)
    {
        this.sid = sid;
        this.type = type;
    }

    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        if (!(obj instanceof MessageSvrNewObjectReq))
        {
            return false;
        } else
        {
            MessageSvrNewObjectReq req = (MessageSvrNewObjectReq)obj;
            return equals(sid, req.sid) && equals(type, req.type);
        }
    }

    public int hashCode()
    {
        int i = hashCode;
        // 0 marks the hash as not yet computed, so a real result of 0 is recomputed every time.
        if (i == 0)
        {
            int j;
            int k;
            if (sid != null)
                j = sid.hashCode();
            else
                j = 0;
            if (type != null)
                k = type.hashCode();
            else
                k = 0;
            // Example: sid 7 and type 1 give 7*37+1 = 260. Null fields count as 0.
            i = j * 37 + k;
            hashCode = i;
        }
        return i;
    }


    public static final class Builder extends com.squareup.wire.Message.Builder<MessageSvrNewObjectReq>
    {
        public Long sid;
        public Integer type;

        public Builder()
        {
        }

        public Builder(MessageSvrNewObjectReq req)
        {
            super(req);
            // A null source leaves both builder fields null, and build() would then fail its
            // required check.
            if (req == null)
            {
                return;
            } else
            {
                sid = req.sid;
                type = req.type;
                return;
            }
        }

        public MessageSvrNewObjectReq build()
        {
            // Fails while either sid or type is still null.
            checkRequiredFields();
            return new MessageSvrNewObjectReq(this);
        }

        public Builder sid(Long sid)
        {
            this.sid = sid;
            return this;
        }

        public Builder type(Integer type)
        {
            this.type = type;
            return this;
        }
    }

}
