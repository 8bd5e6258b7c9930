/*
 * Holds one response made of an int32 rc, a repeated list of InstantMessageMessage entries and an
 * optional uint64 mid, mapped to protobuf tags 1 to 3 through Wire's ProtoField annotations. The
 * fields are final. Values come in through the public constructor or through the nested Builder,
 * whose build() checks required fields and then passes its fields to that constructor. equals
 * compares all three fields, and hashCode combines them and caches the result in the inherited
 * hashCode field.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class MessageSvrGetMessagesRsp extends Message
{

    /**
     * Protobuf default for rc. The constructors store what they are given, so an rc that was never
     * set stays null and does not take this value.
     */
    public static final Integer DEFAULT_RC = Integer.valueOf(0);

    public static final List<InstantMessageMessage> DEFAULT_MESSAGES = Collections.emptyList();

    public static final Long DEFAULT_MID = Long.valueOf(0L);

    /**
     * Marked REQUIRED, so Builder.build() rejects a builder whose rc is still null. The public
     * constructor does no such check.
     */
    @ProtoField(label = com.squareup.wire.Message.Label.REQUIRED, tag = 1, type = com.squareup.wire.Message.Datatype.INT32)
    public final Integer rc;

    @ProtoField(label = com.squareup.wire.Message.Label.REPEATED, messageType = InstantMessageMessage.class, tag = 2)
    public final List<InstantMessageMessage> messages;

    @ProtoField(tag = 3, type = com.squareup.wire.Message.Datatype.UINT64)
    public final Long mid;

    private MessageSvrGetMessagesRsp(Builder builder)
    {
        // Java requires the delegating call to come first, so the builder is handed to the base
        // Message only after the fields are assigned.
        this(builder.rc, builder.messages, builder.mid);
        setBuilder(builder);
    }

    public MessageSvrGetMessagesRsp(Integer rc, List<InstantMessageMessage> messages, Long mid)
    {
        this.rc = rc;
        this.messages = immutableCopyOf(messages);
        this.mid = mid;
    }

    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        if (!(obj instanceof MessageSvrGetMessagesRsp))
            return false;
        else
        {
            MessageSvrGetMessagesRsp rsp = (MessageSvrGetMessagesRsp)obj;
            return equals(rc, rsp.rc) && equals(messages, rsp.messages) && equals(mid, rsp.mid);
        }
    }

    public int hashCode()
    {
        // A cached 0 means the hash has not been computed yet. A hash that really works out to 0
        // is therefore recomputed on every call.
        int i = hashCode;
        if (i == 0)
        {
            int j;
            int k;
            int l;
            if (rc != null)
                j = rc.hashCode();
            else
                j = 0;
            if (messages != null)
                k = messages.hashCode();
            else
                k = 1;
            if (mid != null)
                l = mid.hashCode();
            else
                l = 0;
            // Example: rc 0, an empty messages list and mid 5 give (0*37+1)*37+5 = 42. Large
            // values wrap on int overflow.
            i = l + ((j * 37 + k) * 37);
            hashCode = i;
        }
        return i;
    }


    public static final class Builder extends com.squareup.wire.Message.Builder<MessageSvrGetMessagesRsp>
    {

        public Integer rc;
        public List<InstantMessageMessage> messages;
        public Long mid;

        public Builder()
        {

        }

        public Builder(MessageSvrGetMessagesRsp rsp)
        {
            super(rsp);
            if (rsp == null)
            {
                return;
            } else
            {
                rc = rsp.rc;
                // The list goes through copyOf, while rc and mid are assigned directly.
                messages = copyOf(rsp.messages);
                mid = rsp.mid;
                return;
            }
        }

        public MessageSvrGetMessagesRsp build()
        {
            // Runs before construction, so a missing rc fails here and no message is created.
            checkRequiredFields();
            return new MessageSvrGetMessagesRsp(this);
        }

        public Builder messages(List<InstantMessageMessage> messages)
        {
            this.messages = checkForNulls(messages);
            return this;
        }

        public Builder mid(Long mid)
        {
            this.mid = mid;
            return this;
        }

        public Builder rc(Integer rc)
        {
            this.rc = rc;
            return this;
        }
    }

}
