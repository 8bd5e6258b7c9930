/*
 * Immutable protobuf message, built on the Wire runtime, that carries a required INT32 rc,
 * optional UINT64 mid and time, and a string fid. Callers fill the nested Builder through its
 * chained setters. build() then checks the required fields and hands the builder to the private
 * constructor, which delegates to the public one and attaches the builder with setBuilder. equals
 * and hashCode cover the same four fields, and the hash is cached after its first computation.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class MessageSvrSendObjectRsp extends Message
{
  /**
   * The final fields below stay null when a value was never set, because the constructor does not
   * replace nulls with these defaults.
   */
  public static final Long DEFAULT_MID = Long.valueOf(0L);
  public static final Long DEFAULT_TIME = Long.valueOf(0L);
  public static final Integer DEFAULT_RC = Integer.valueOf(0);
  public static final String DEFAULT_FID = "";

  @ProtoField(tag=2, type=Message.Datatype.UINT64)
  public final Long mid;

  @ProtoField(tag=3, type=Message.Datatype.UINT64)
  public final Long time;

  @ProtoField(tag=1, type=Message.Datatype.INT32, label=Message.Label.REQUIRED)
  public final Integer rc;

  @ProtoField(tag=4, type=Message.Datatype.STRING)
  public final String fid;

  private MessageSvrSendObjectRsp(Builder builder)
  {
    // Arguments follow tag order (rc is tag 1), not the order in which the fields are declared.
    this(builder.rc, builder.mid, builder.time, builder.fid);
    setBuilder(builder);
  }

  public MessageSvrSendObjectRsp(Integer rc, Long mid, Long time, String fid)
  {
    this.rc = rc;
    this.mid = mid;
    this.time = time;
    this.fid = fid;
  }

  public boolean equals(Object o)
  {
    if (o == this) return true;
    if (!(o instanceof MessageSvrSendObjectRsp)) return false;
    MessageSvrSendObjectRsp o2 = (MessageSvrSendObjectRsp)o;
    return (equals(this.rc, o2.rc)) && (equals(this.mid, o2.mid)) && (equals(this.time, o2.time)) && (equals(this.fid, o2.fid));
  }

  public int hashCode()
  {
    // The inherited hashCode field caches the result, and 0 means not yet computed. A message
    // hashing to 0, such as rc=0 with the rest null, is therefore recomputed on every call. With
    // rc=1 and the rest null, the steps give 1, 37, 1369, 50653.
    int result = this.hashCode;
    if (result == 0) {
      result = this.rc != null ? this.rc.hashCode() : 0;
      result = result * 37 + (this.mid != null ? this.mid.hashCode() : 0);
      result = result * 37 + (this.time != null ? this.time.hashCode() : 0);
      result = result * 37 + (this.fid != null ? this.fid.hashCode() : 0);
      this.hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<MessageSvrSendObjectRsp>
  {
    public Integer rc;
    public Long mid;
    public Long time;
    public String fid;

    public Builder()
    {
    }

    public Builder(MessageSvrSendObjectRsp message)
    {
      super(message);
      // super(message) must run first, so a null message still reaches the superclass before this
      // returns a builder whose fields are all null.
      if (message == null) return;
      this.rc = message.rc;
      this.mid = message.mid;
      this.time = message.time;
      this.fid = message.fid;
    }

    public MessageSvrSendObjectRsp.Builder rc(Integer rc)
    {
      this.rc = rc;
      return this;
    }

    public MessageSvrSendObjectRsp.Builder mid(Long mid)
    {
      this.mid = mid;
      return this;
    }

    public MessageSvrSendObjectRsp.Builder time(Long time)
    {
      this.time = time;
      return this;
    }

    public MessageSvrSendObjectRsp.Builder fid(String fid)
    {
      this.fid = fid;
      return this;
    }

    public MessageSvrSendObjectRsp build()
    {
      // rc is the only REQUIRED field here, so the check runs before construction and a builder
      // with rc unset never produces a message.
      checkRequiredFields();
      return new MessageSvrSendObjectRsp(this);
    }
  }
}
