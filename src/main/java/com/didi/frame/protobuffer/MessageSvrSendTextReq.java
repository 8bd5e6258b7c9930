/*
 * Immutable Wire message that requests sending text, with sid, text and request_id all marked
 * REQUIRED. It is built through the nested Builder, whose build() runs checkRequiredFields before
 * the private constructor. That constructor passes the builder's values to the public one and then
 * calls setBuilder. equals and a cached hash cover the same three fields.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class MessageSvrSendTextReq extends Message
{
  public static final Long DEFAULT_SID = Long.valueOf(0L);
  public static final String DEFAULT_TEXT = "";
  public static final Long DEFAULT_REQUEST_ID = Long.valueOf(0L);

  @ProtoField(tag=1, type=Message.Datatype.UINT64, label=Message.Label.REQUIRED)
  public final Long sid;

  @ProtoField(tag=2, type=Message.Datatype.STRING, label=Message.Label.REQUIRED)
  public final String text;

  @ProtoField(tag=3, type=Message.Datatype.UINT64, label=Message.Label.REQUIRED)
  public final Long request_id;

  private MessageSvrSendTextReq(Builder builder)
  {
    this(builder.sid, builder.text, builder.request_id);
    setBuilder(builder);
  }

  public MessageSvrSendTextReq(Long sid, String text, Long request_id)
  {
    this.sid = sid;
    this.text = text;
    this.request_id = request_id;
  }

  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof MessageSvrSendTextReq)) return false;
    MessageSvrSendTextReq o2 = (MessageSvrSendTextReq)o;
    return (equals(this.sid, o2.sid)) && (equals(this.text, o2.text)) && (equals(this.request_id, o2.request_id));
  }

  public int hashCode()
  {
    // A cached 0 means the hash is not computed yet. With sid=2 and text and request_id null, the
    // hash goes 2, 74, 2738, and that value is stored for later calls.
    int result = this.hashCode;
    if (result == 0) {
      result = this.sid != null ? this.sid.hashCode() : 0;
      result = result * 37 + (this.text != null ? this.text.hashCode() : 0);
      result = result * 37 + (this.request_id != null ? this.request_id.hashCode() : 0);
      this.hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<MessageSvrSendTextReq>
  {
    public Long sid;
    public String text;
    public Long request_id;

    public Builder()
    {
    }

    public Builder(MessageSvrSendTextReq message)
    {
      // super(message) must run first, so a null message still reaches the superclass, and the
      // builder then comes back with every field null.
      super(message);
      if (message == null) return;
      this.sid = message.sid;
      this.text = message.text;
      this.request_id = message.request_id;
    }

    public MessageSvrSendTextReq.Builder sid(Long sid)
    {
      this.sid = sid;
      return this;
    }

    public MessageSvrSendTextReq.Builder text(String text)
    {
      this.text = text;
      return this;
    }

    public MessageSvrSendTextReq.Builder request_id(Long request_id)
    {
      this.request_id = request_id;
      return this;
    }

    public MessageSvrSendTextReq build()
    {
      // All three fields are required, so each must be set before build(), or the check fails and
      // no message is created.
      checkRequiredFields();
      return new MessageSvrSendTextReq(this);
    }
  }
}
