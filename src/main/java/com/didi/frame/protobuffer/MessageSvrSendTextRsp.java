/*
 * Immutable Wire message that answers a text send, with a required INT32 rc and optional UINT64
 * mid and time. The nested Builder collects values through chained setters, and build() checks
 * that rc is set. The private constructor forwards to the public one before attaching the builder
 * with setBuilder. equals and hashCode compare and combine the same three fields.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class MessageSvrSendTextRsp extends Message
{
  public static final Long DEFAULT_MID = Long.valueOf(0L);
  public static final Long DEFAULT_TIME = Long.valueOf(0L);
  public static final Integer DEFAULT_RC = Integer.valueOf(0);

  @ProtoField(tag=2, type=Message.Datatype.UINT64)
  public final Long mid;

  @ProtoField(tag=3, type=Message.Datatype.UINT64)
  public final Long time;

  @ProtoField(tag=1, type=Message.Datatype.INT32, label=Message.Label.REQUIRED)
  public final Integer rc;

  private MessageSvrSendTextRsp(Builder builder)
  {
    // The parameter order rc, mid, time matches tags 1, 2, 3 rather than the order in which the
    // fields are declared.
    this(builder.rc, builder.mid, builder.time);
    setBuilder(builder);
  }

  public MessageSvrSendTextRsp(Integer rc, Long mid, Long time)
  {
    this.rc = rc;
    this.mid = mid;
    this.time = time;
  }

  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof MessageSvrSendTextRsp)) return false;
    MessageSvrSendTextRsp o2 = (MessageSvrSendTextRsp)o;
    return (equals(this.rc, o2.rc)) && (equals(this.mid, o2.mid)) && (equals(this.time, o2.time));
  }

  public int hashCode()
  {
    // The hash is cached in the inherited field, where 0 means not computed yet. For rc=1,
    // mid=null and time=null, the steps give 1, 37, 1369.
    int result = this.hashCode;
    if (result == 0) {
      result = this.rc != null ? this.rc.hashCode() : 0;
      result = result * 37 + (this.mid != null ? this.mid.hashCode() : 0);
      result = result * 37 + (this.time != null ? this.time.hashCode() : 0);
      this.hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<MessageSvrSendTextRsp>
  {
    public Integer rc;
    public Long mid;
    public Long time;

    public Builder()
    {
    }

    public Builder(MessageSvrSendTextRsp message)
    {
      super(message);
      // A null source yields an empty builder rather than an exception, because the copying is
      // skipped.
      if (message == null) return;
      this.rc = message.rc;
      this.mid = message.mid;
      this.time = message.time;
    }

    public MessageSvrSendTextRsp.Builder rc(Integer rc)
    {
      this.rc = rc;
      return this;
    }

    public MessageSvrSendTextRsp.Builder mid(Long mid)
    {
      this.mid = mid;
      return this;
    }

    public MessageSvrSendTextRsp.Builder time(Long time)
    {
      this.time = time;
      return this;
    }

    public MessageSvrSendTextRsp build()
    {
      // Without rc the check fails, while mid and time may stay null.
      checkRequiredFields();
      return new MessageSvrSendTextRsp(this);
    }
  }
}
