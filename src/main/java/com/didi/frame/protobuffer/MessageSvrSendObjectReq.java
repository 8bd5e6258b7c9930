/*
 * Holds one request made of six required fields under tags 1 to 6: sid, type, fid, token,
 * request_id and meta, where meta is raw okio ByteString bytes. The nested Builder collects each
 * field through a fluent setter, and build() checks that every required field is set before it
 * passes all six to the private constructor. That constructor delegates to the public one and then
 * attaches the builder. The public constructor stores each value as given. equals compares all six
 * fields in declaration order, and hashCode folds them into a base-37 polynomial and caches the
 * result.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class MessageSvrSendObjectReq extends Message
{

    public static final Long DEFAULT_SID = Long.valueOf(0L);

    public static final Integer DEFAULT_TYPE = Integer.valueOf(0);

    public static final String DEFAULT_FID = "";

    public static final String DEFAULT_TOKEN = "";

    public static final Long DEFAULT_REQUEST_ID = Long.valueOf(0L);

    /**
     * Default for meta. Like the other defaults, the constructors do not fill it in for a null
     * argument.
     */
    public static final ByteString DEFAULT_META = ByteString.EMPTY;

    /**
     * sid and request_id are uint64 on the wire but held in signed Long fields, and type is uint32
     * held in a signed Integer.
     */
    @ProtoField(label = com.squareup.wire.Message.Label.REQUIRED, tag = 1, type = com.squareup.wire.Message.Datatype.UINT64)
    public final Long sid;

    @ProtoField(label = com.squareup.wire.Message.Label.REQUIRED, tag = 2, type = com.squareup.wire.Message.Datatype.UINT32)
    public final Integer type;

    @ProtoField(label = com.squareup.wire.Message.Label.REQUIRED, tag = 3, type = com.squareup.wire.Message.Datatype.STRING)
    public final String fid;

    @ProtoField(label = com.squareup.wire.Message.Label.REQUIRED, tag = 4, type = com.squareup.wire.Message.Datatype.STRING)
    public final String token;

    @ProtoField(label = com.squareup.wire.Message.Label.REQUIRED, tag = 5, type = com.squareup.wire.Message.Datatype.UINT64)
    public final Long request_id;

    /**
     * Every field of this message is REQUIRED, so build() fails if any one of the six is null.
     */
    @ProtoField(label = com.squareup.wire.Message.Label.REQUIRED, tag = 6, type = com.squareup.wire.Message.Datatype.BYTES)
    public final ByteString meta;

    private MessageSvrSendObjectReq(Builder builder)
    {
        // The argument order must match the public constructor's parameters, because they are
        // passed by position.
        this(builder.sid, builder.type, builder.fid, builder.token, builder.request_id, builder.meta);
        setBuilder(builder);
    }

    public MessageSvrSendObjectReq(Long sid, Integer type, String fid, String token, Long request_id, ByteString meta)
    {
        this.sid = sid;
        this.type = type;
        this.fid = fid;
        this.token = token;
        this.request_id = request_id;
        this.meta = meta;
    }

    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        if (!(obj instanceof MessageSvrSendObjectReq))
        {
            return false;
        } else
        {
            MessageSvrSendObjectReq req = (MessageSvrSendObjectReq)obj;
            // The checks short-circuit left to right and stop at the first field that differs.
            return equals(sid, req.sid) && equals(type, req.type) && equals(fid, req.fid) && equals(token, req.token) && equals(request_id, req.request_id) && equals(meta, req.meta);
        }
    }

    public int hashCode()
    {
        int i = hashCode;
        // 0 marks the hash as uncomputed. A real result of 0 therefore recomputes on each call.
        if (i == 0)
        {
            int j;
            int k;
            int l;
            int i1;
            int j1;
            // Each null field contributes 0 to the hash.
            int k1;
            if (sid != null)
                j = sid.hashCode();
            else
                j = 0;
            if (type != null)
                k = type.hashCode();
            else
                k = 0;
            if (fid != null)
                l = fid.hashCode();
            else
                l = 0;
            if (token != null)
                i1 = token.hashCode();
            else
                i1 = 0;
            if (request_id != null)
                j1 = request_id.hashCode();
            else
                j1 = 0;
            if (meta != null)
                k1 = meta.hashCode();
            else
                k1 = 0;
            // The expression expands to ((((sid*37+type)*37+fid)*37+token)*37+request_id)*37+meta,
            // wrapping on int overflow. Example: sid 1, type 2, request_id 3 and null fid, token
            // and meta give 39, then 1443, then 53391, then 1975467+3 = 1975470, then 73092390.
            i = k1 + ((j1 + ((i1 + ((l + ((j * 37 + k) * 37)) * 37)) * 37)) * 37);
            hashCode = i;
        }
        return i;
    }


    public static final class Builder extends com.squareup.wire.Message.Builder<MessageSvrSendObjectReq>
    {

        public Long sid;
        public Integer type;
        public String fid;
        public String token;
        public Long request_id;
        public ByteString meta;

        public Builder()
        {
        }

        public Builder(MessageSvrSendObjectReq req)
        {
            super(req);
            // A null source leaves all six builder fields null, so build() would then fail its
            // required check.
            if (req == null)
            {
                return;
            } else
            {
                // Copies each field reference unchanged. There are no lists here, so copyOf is not
                // needed.
                sid = req.sid;
                type = req.type;
                fid = req.fid;
                token = req.token;
                request_id = req.request_id;
                meta = req.meta;
                return;
            }
        }

        public MessageSvrSendObjectReq build()
        {
            // Rejects the builder if any of the six required fields is still null.
            checkRequiredFields();
            return new MessageSvrSendObjectReq(this);
        }

        /**
         * The setters return this, so calls can be chained in any order before build().
         */
        public Builder fid(String fid)
        {
            this.fid = fid;
            return this;
        }

        public Builder meta(ByteString meta)
        {
            this.meta = meta;
            return this;
        }

        public Builder request_id(Long request_id)
        {
            this.request_id = request_id;
            return this;
        }

        public Builder sid(Long sid)
        {
            this.sid = sid;
            return this;
        }

        public Builder token(String token)
        {
            this.token = token;
            return this;
        }

        public Builder type(Integer type)
        {
            this.type = type;
            return this;
        }
    }

}
