/*
 * Holds one response made of a required int32 rc and a repeated list of InstantMessageSession
 * entries, under tags 1 and 2. The nested Builder gathers both values, and build() checks required
 * fields before it passes them to the public constructor. The constructor stores the list through
 * immutableCopyOf and stores rc as given. equals compares both fields, and hashCode mixes them
 * with multiplier 37 and caches the result in the inherited field.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class MessageSvrGetSessionsRsp extends Message
{

    public static final Integer DEFAULT_RC = Integer.valueOf(0);

    public static final List<InstantMessageSession> DEFAULT_SESSIONS = Collections.emptyList();

    /**
     * REQUIRED, so build() fails while rc is null. DEFAULT_RC is not filled in by the
     * constructors.
     */
    @ProtoField(label = com.squareup.wire.Message.Label.REQUIRED, tag = 1, type = com.squareup.wire.Message.Datatype.INT32)
    public final Integer rc;

    @ProtoField(label = com.squareup.wire.Message.Label.REPEATED, messageType = InstantMessageSession.class, tag = 2)
    public final List<InstantMessageSession> sessions;

    private MessageSvrGetSessionsRsp(Builder builder)
    {
        // Assigns the fields first, because Java requires the delegating call to come first, and
        // only then attaches the builder.
        this(builder.rc, builder.sessions);
        setBuilder(builder);
    }

    public MessageSvrGetSessionsRsp(Integer rc, List<InstantMessageSession> sessions)
    {
        this.rc = rc;
        this.sessions = immutableCopyOf(sessions);
    }

    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        if (!(obj instanceof MessageSvrGetSessionsRsp))
        {
            return false;
        } else
        {
            MessageSvrGetSessionsRsp rsp = (MessageSvrGetSessionsRsp)obj;
            return equals(rc, rsp.rc) && equals(sessions, rsp.sessions);
        }
    }

    public int hashCode()
    {
        int i = hashCode;
        if (i == 0)
        {
            int j;
            int k;
            if (rc != null)
                j = rc.hashCode();
            else
                j = 0;
            if (sessions != null)
                k = sessions.hashCode();
            else
                k = 1;
            // Example: rc 2 with an empty sessions list gives 2*37+1 = 75.
            i = j * 37 + k;
            hashCode = i;
        }
        return i;
    }


    public static final class Builder extends com.squareup.wire.Message.Builder<MessageSvrGetSessionsRsp>
    {
        public Integer rc;
        public List<InstantMessageSession> sessions;

        public Builder()
        {
        }

        public Builder(MessageSvrGetSessionsRsp rsp)
        {
            super(rsp);
            if (rsp == null)
            {
                return;
            } else
            {
                rc = rsp.rc;
                // The sessions list is taken through copyOf, and rc is assigned directly.
                sessions = copyOf(rsp.sessions);
                return;
            }
        }

        public MessageSvrGetSessionsRsp build()
        {
            // Checks that rc is set before constructing, so an incomplete builder never yields a
            // message.
            checkRequiredFields();
            return new MessageSvrGetSessionsRsp(this);
        }

        public Builder rc(Integer rc)
        {
            this.rc = rc;
            return this;
        }

        public Builder sessions(List<InstantMessageSession> sessions)
        {
            this.sessions = checkForNulls(sessions);
            return this;
        }
    }

}
