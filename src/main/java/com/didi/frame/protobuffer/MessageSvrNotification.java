/*
 * Holds one notification that carries two repeated lists, InstantMessageSessionChanged entries
 * under tag 1 and InstantMessageMessageArrived entries under tag 2. Neither field is required, so
 * the nested Builder's build() goes straight to the private constructor without a required-field
 * check. Both lists pass through immutableCopyOf in the public constructor. equals compares both
 * lists, and hashCode mixes their hashes with multiplier 37 and caches the result.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class MessageSvrNotification extends Message
{
    /**
     * Default for sessions. The constructor does not substitute it for a null argument.
     */
    public static final List<InstantMessageSessionChanged> DEFAULT_SESSIONS = Collections.emptyList();
    public static final List<InstantMessageMessageArrived> DEFAULT_MESSAGES = Collections.emptyList();
    @ProtoField(label = com.squareup.wire.Message.Label.REPEATED, messageType = InstantMessageSessionChanged.class, tag = 1)
    public final List<InstantMessageSessionChanged> sessions;
    @ProtoField(label = com.squareup.wire.Message.Label.REPEATED, messageType = InstantMessageMessageArrived.class, tag = 2)
    public final List<InstantMessageMessageArrived> messages;

    private MessageSvrNotification(Builder builder)
    {
        // Delegation comes first, as Java requires, and setBuilder runs after both lists are
        // stored.
        this(builder.sessions, builder.messages);
        setBuilder(builder);
    }

    public MessageSvrNotification(List<InstantMessageSessionChanged> sessions, List<InstantMessageMessageArrived> messages)
    {
        this.sessions = immutableCopyOf(sessions);
        this.messages = immutableCopyOf(messages);
    }

    public boolean equals(Object obj)
    {
        if(obj == this)
            return true;
        if(!(obj instanceof MessageSvrNotification))
            return false;
        MessageSvrNotification notification = (MessageSvrNotification)obj;
        return equals(sessions, notification.sessions) && equals(messages, notification.messages);
    }

    public int hashCode()
    {
        int i = hashCode;
        // 0 means not yet computed. A result of exactly 0 is computed again on each call.
        if(i == 0)
        {
            int j;
            int k;
            if(sessions != null)
                j = sessions.hashCode();
            else
                j = 1;
            if(messages != null)
                k = messages.hashCode();
            else
                k = 1;
            // Example: two empty lists give 1*37+1 = 38.
            i = j * 37 + k;
            hashCode = i;
        }
        return i;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<MessageSvrNotification>
    {
        public List<InstantMessageSessionChanged> sessions;
        public List<InstantMessageMessageArrived> messages;

        public Builder(MessageSvrNotification notification)
        {
            super(notification);
            if(notification == null)
            {
                return;
            } else
            {
                // Both lists go through copyOf when a builder is seeded from an existing
                // notification.
                sessions = copyOf(notification.sessions);
                messages = copyOf(notification.messages);
                return;
            }
        }

        public MessageSvrNotification build()
        {
            // No checkRequiredFields call, because both fields are repeated and none is REQUIRED.
            return new MessageSvrNotification(this);
        }

        public Builder messages(List<InstantMessageMessageArrived> messages)
        {
            // checkForNulls vets the list as it is set, before it is stored on the builder.
            this.messages = checkForNulls(messages);
            return this;
        }

        public Builder sessions(List<InstantMessageSessionChanged> sessions)
        {
            this.sessions = checkForNulls(sessions);
            return this;
        }

        /**
         * The no-argument constructor leaves both lists null until the setters are called.
         */
        public Builder()
        {
        }
    }

}
