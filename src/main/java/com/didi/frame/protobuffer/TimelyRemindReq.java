/*
 * Carries a reminder push as a Wire message of eight optional fields: a numeric id and type, a
 * value string, an order id, and the title, body and two button labels to show. The Builder
 * collects the fields through chained setters, and build() turns them into the immutable message.
 * No field is REQUIRED, so build() accepts even an empty builder. equals and hashCode both combine
 * all eight fields in declaration order.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Datatype.UINT64;

/**
 * 及时提醒推送
 */
public final class TimelyRemindReq extends Message {

  /**
   * Fields left unset stay null rather than taking these values. A reader substitutes them for
   * null, as Wire.get(msg_id, DEFAULT_MSG_ID) does.
   */
  public static final Long DEFAULT_MSG_ID = 0L;
  public static final Integer DEFAULT_MSG_TYPE = 0;

  /**
   * UINT64 on the wire but a signed Long here, so ids at or above 2^63 read back as negative
   * numbers.
   */
  @ProtoField( tag = 1, type = UINT64 ) public final Long msg_id;
  @ProtoField( tag = 2, type = INT32 ) public final Integer msg_type;
  @ProtoField( tag = 3, type = STRING ) public final String msg_value;
  @ProtoField( tag = 4, type = STRING ) public final String order_id;
  @ProtoField( tag = 5, type = STRING ) public final String title;
  @ProtoField( tag = 6, type = STRING ) public final String content;
  @ProtoField( tag = 7, type = STRING ) public final String confirm_btn_text;
  @ProtoField( tag = 8, type = STRING ) public final String cancel_btn_text;

  public TimelyRemindReq( Long msg_id, Integer msg_type, String msg_value, String order_id, String title, String content, String confirm_btn_text, String cancel_btn_text ) {
    this.msg_id = msg_id;
    this.msg_type = msg_type;
    this.msg_value = msg_value;
    this.order_id = order_id;
    this.title = title;
    this.content = content;
    this.confirm_btn_text = confirm_btn_text;
    this.cancel_btn_text = cancel_btn_text;
  }

  private TimelyRemindReq( Builder builder ) {
    // Routes the builder's fields through the public constructor, so both ways of creating a
    // message end with the same field state.
    this( builder.msg_id, builder.msg_type, builder.msg_value, builder.order_id, builder.title, builder.content, builder.confirm_btn_text, builder.cancel_btn_text );
    setBuilder( builder );
  }

  @Override public boolean equals( Object other ) {
    if ( other == this ) return true;
    if ( !( other instanceof TimelyRemindReq ) ) return false;
    TimelyRemindReq o = (TimelyRemindReq) other;
    return equals( msg_id, o.msg_id )
        && equals( msg_type, o.msg_type )
        && equals( msg_value, o.msg_value )
        && equals( order_id, o.order_id )
        && equals( title, o.title )
        && equals( content, o.content )
        && equals( confirm_btn_text, o.confirm_btn_text )
        && equals( cancel_btn_text, o.cancel_btn_text );
  }

  @Override public int hashCode() {
    // Each field folds in as result*37 plus its own hash, so the order of fields matters: swapping
    // two equal-typed values changes the hash. With eight fields the multiplications overflow and
    // wrap under int arithmetic. A computed 0 is not cached and is recomputed on each call.
    int result = hashCode;
    if ( result == 0 ) {
      result = msg_id != null ? msg_id.hashCode() : 0;
      result = result * 37 + ( msg_type != null ? msg_type.hashCode() : 0 );
      result = result * 37 + ( msg_value != null ? msg_value.hashCode() : 0 );
      result = result * 37 + ( order_id != null ? order_id.hashCode() : 0 );
      result = result * 37 + ( title != null ? title.hashCode() : 0 );
      result = result * 37 + ( content != null ? content.hashCode() : 0 );
      result = result * 37 + ( confirm_btn_text != null ? confirm_btn_text.hashCode() : 0 );
      result = result * 37 + ( cancel_btn_text != null ? cancel_btn_text.hashCode() : 0 );
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<TimelyRemindReq> {

    /**
     * The builder stays mutable after build(). Messages built earlier keep the references they
     * were given, and changing the builder later does not touch them.
     */
    public Long msg_id;
    public Integer msg_type;
    public String msg_value;
    public String order_id;
    public String title;
    public String content;
    public String confirm_btn_text;
    public String cancel_btn_text;

    public Builder() {
    }

    public Builder msg_id( Long msg_id ) {
      this.msg_id = msg_id;
      return this;
    }

    public Builder msg_type( Integer msg_type ) {
      this.msg_type = msg_type;
      return this;
    }

    public Builder msg_value( String msg_value ) {
      this.msg_value = msg_value;
      return this;
    }

    public Builder order_id( String order_id ) {
      this.order_id = order_id;
      return this;
    }

    public Builder title( String title ) {
      this.title = title;
      return this;
    }

    public Builder content( String content ) {
      this.content = content;
      return this;
    }

    public Builder confirm_btn_text( String confirm_btn_text ) {
      this.confirm_btn_text = confirm_btn_text;
      return this;
    }

    public Builder cancel_btn_text( String cancel_btn_text ) {
      this.cancel_btn_text = cancel_btn_text;
      return this;
    }

    /**
     * No checkRequiredFields call, because with no REQUIRED field there is nothing for it to
     * check.
     */
    @Override public TimelyRemindReq build() {
      return new TimelyRemindReq( this );
    }
  }
}
