/*
 * Request payload as an immutable Wire message: a required sid plus optional mid, last and count.
 * Callers fill it through the chained Builder, whose build() checks that sid is set before the
 * private constructor copies the four values and hands the builder to the Message base. equals and
 * hashCode use the four fields in declaration order.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class MessageSvrGetMessagesReq extends Message
{
    public static final Long DEFAULT_SID = 0L;
    public static final Long DEFAULT_MID = 0L;
    public static final Long DEFAULT_LAST = 0L;
    /**
     * count is the only 32-bit field, hence Integer; the other defaults are Long zeros.
     */
    public static final Integer DEFAULT_COUNT = 0;

    @ProtoField(
            tag = 1,
            type = Datatype.UINT64,
            label = Label.REQUIRED
    )
    public final Long sid;

    @ProtoField(
            tag = 2,
            type = Datatype.UINT64
    )
    public final Long mid;

    @ProtoField(
            tag = 3,
            type = Datatype.UINT64
    )
    public final Long last;

    @ProtoField(
            tag = 4,
            type = Datatype.UINT32
    )
    public final Integer count;

    private MessageSvrGetMessagesReq(MessageSvrGetMessagesReq.Builder builder) {
        this(builder.sid, builder.mid, builder.last, builder.count);
        this.setBuilder(builder);
    }

    public MessageSvrGetMessagesReq(Long sid, Long mid, Long last, Integer count) {
        this.sid = sid;
        this.mid = mid;
        this.last = last;
        this.count = count;
    }

    public boolean equals(Object obj) {
        if(obj == this) {
            return true;
        } else if(!(obj instanceof MessageSvrGetMessagesReq)) {
            return false;
        } else {
            MessageSvrGetMessagesReq other = (MessageSvrGetMessagesReq)obj;
            return this.equals(this.sid, other.sid) && this.equals(this.mid, other.mid) && this.equals(this.last, other.last) && this.equals(this.count, other.count);
        }
    }

    public int hashCode() {
        int result = this.hashCode;
        if(result == 0) {
            result = this.sid != null?this.sid.hashCode():0;
            result = result * 37 + (this.mid != null?this.mid.hashCode():0);
            result = result * 37 + (this.last != null?this.last.hashCode():0);
            // Example: sid=7, mid=null, last=null and count=20 give 7, then 259, then 9583, then
            // 9583*37+20=354591.
            result = result * 37 + (this.count != null?this.count.hashCode():0);
            // Cached in the field inherited from Message; a result of 0 never counts as cached, so
            // it is recomputed.
            this.hashCode = result;
        }

        return result;
    }

    public static final class Builder extends Message.Builder<MessageSvrGetMessagesReq> {
        public Long sid;
        public Long mid;
        public Long last;
        public Integer count;

        public Builder() {
        }

        /**
         * Starts from an existing request's values so one field, such as count, can be changed
         * before a new build; a null message copies nothing.
         */
        public Builder(MessageSvrGetMessagesReq message) {
            super(message);
            if(message != null) {
                this.sid = message.sid;
                this.mid = message.mid;
                this.last = message.last;
                this.count = message.count;
            }
        }

        public MessageSvrGetMessagesReq.Builder sid(Long sid) {
            this.sid = sid;
            return this;
        }

        public MessageSvrGetMessagesReq.Builder mid(Long mid) {
            this.mid = mid;
            return this;
        }

        public MessageSvrGetMessagesReq.Builder last(Long last) {
            this.last = last;
            return this;
        }

        public MessageSvrGetMessagesReq.Builder count(Integer count) {
            this.count = count;
            return this;
        }

        public MessageSvrGetMessagesReq build() {
            // checkRequiredFields fails the build when sid is null; mid, last and count may all
            // stay null.
            this.checkRequiredFields();
            return new MessageSvrGetMessagesReq(this);
        }
    }
}
