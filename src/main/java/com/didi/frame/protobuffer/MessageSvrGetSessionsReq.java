/*
 * Holds one request whose only content is a repeated list of uint64 sid values under tag 1. The
 * nested Builder collects the list and build() passes it to the public constructor, which stores
 * it through immutableCopyOf. Because the field is repeated, nothing is required and build() runs
 * no required-field check. equals and hashCode depend on the list alone, and the hash is cached
 * once it has been computed.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class MessageSvrGetSessionsReq extends Message
{

    public static final List<Long> DEFAULT_SID = Collections.emptyList();

    @ProtoField(label = com.squareup.wire.Message.Label.REPEATED, tag = 1, type = com.squareup.wire.Message.Datatype.UINT64)
    public final List<Long> sid;

    private MessageSvrGetSessionsReq(Builder builder)
    {
        this(builder.sid);
        setBuilder(builder);
    }

    public MessageSvrGetSessionsReq(List<Long> sid)
    {
        this.sid = immutableCopyOf(sid);
    }

    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        if (!(obj instanceof MessageSvrGetSessionsReq))
        {
            return false;
        } else
        {
            MessageSvrGetSessionsReq req = (MessageSvrGetSessionsReq)obj;
            return equals(sid, req.sid);
        }
    }

    public int hashCode()
    {
        int i = hashCode;
        // A non-zero value is the cached hash. A hash that is really 0 is recomputed on each call.
        if (i != 0)
        {
            return i;
        } else
        {
            i = 1;
            if (sid != null)
                i = sid.hashCode();
            hashCode = i;
            return i;
        }
    }


    public static final class Builder extends com.squareup.wire.Message.Builder<MessageSvrGetSessionsReq>
    {
        public List<Long> sid;

        public Builder()
        {
        }

        public Builder(MessageSvrGetSessionsReq req)
        {
            super(req);
            if (req == null)
            {
                return;
            } else
            {
                sid = copyOf(req.sid);
                return;
            }
        }

        public MessageSvrGetSessionsReq build()
        {
            // No checkRequiredFields call here, because the message has no REQUIRED field.
            return new MessageSvrGetSessionsReq(this);
        }

        public Builder sid(List<Long> sid)
        {
            // checkForNulls screens the list before it is stored, so elements are checked when set
            // and not at build time.
            this.sid = checkForNulls(sid);
            return this;
        }
    }

}
