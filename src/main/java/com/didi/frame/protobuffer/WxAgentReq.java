/*
 * Carries a binding prompt push as a Wire message: an int type plus a title, subject, message text
 * and confirm and cancel button labels, all of them optional. The Builder collects them with
 * chained setters, and build() accepts any combination, including none. equals and hashCode treat
 * two messages as the same only when all six fields match, with nulls compared as equal.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;

/**
 * 微信代扣推送
 */
public final class WxAgentReq extends Message {

  /**
   * type stays null when absent, and a reader substitutes this 0 for the null.
   */
  public static final Integer DEFAULT_TYPE = 0;

  @ProtoField( tag = 1, type = INT32 ) public final Integer type;
  @ProtoField( tag = 2, type = STRING ) public final String bind_title;
  @ProtoField( tag = 3, type = STRING ) public final String bind_subject;
  @ProtoField( tag = 4, type = STRING ) public final String bind_msg;
  @ProtoField( tag = 5, type = STRING ) public final String button_confirm;
  @ProtoField( tag = 6, type = STRING ) public final String button_cancel;

  /**
   * Takes every argument as given, so any of the six fields may be null. The Builder goes through
   * here as well.
   */
  public WxAgentReq( Integer type, String bind_title, String bind_subject, String bind_msg, String button_confirm, String button_cancel ) {
    this.type = type;
    this.bind_title = bind_title;
    this.bind_subject = bind_subject;
    this.bind_msg = bind_msg;
    this.button_confirm = button_confirm;
    this.button_cancel = button_cancel;
  }

  private WxAgentReq( Builder builder ) {
    this( builder.type, builder.bind_title, builder.bind_subject, builder.bind_msg, builder.button_confirm, builder.button_cancel );
    setBuilder( builder );
  }

  @Override public boolean equals( Object other ) {
    if ( other == this ) return true;
    if ( !( other instanceof WxAgentReq ) ) return false;
    WxAgentReq o = (WxAgentReq) other;
    return equals( type, o.type )
        && equals( bind_title, o.bind_title )
        && equals( bind_subject, o.bind_subject )
        && equals( bind_msg, o.bind_msg )
        && equals( button_confirm, o.button_confirm )
        && equals( button_cancel, o.button_cancel );
  }

  @Override public int hashCode() {
    int result = hashCode;
    if ( result == 0 ) {
      // Worked example: type 1 with every string null gives 1*37^5 = 69343957, since each null
      // string adds 0 after another multiplication by 37.
      result = type != null ? type.hashCode() : 0;
      result = result * 37 + ( bind_title != null ? bind_title.hashCode() : 0 );
      result = result * 37 + ( bind_subject != null ? bind_subject.hashCode() : 0 );
      result = result * 37 + ( bind_msg != null ? bind_msg.hashCode() : 0 );
      result = result * 37 + ( button_confirm != null ? button_confirm.hashCode() : 0 );
      result = result * 37 + ( button_cancel != null ? button_cancel.hashCode() : 0 );
      // Only a non-zero result is effectively cached, because the check above treats 0 as not yet
      // computed.
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<WxAgentReq> {

    public Integer type;
    public String bind_title;
    public String bind_subject;
    public String bind_msg;
    public String button_confirm;
    public String button_cancel;

    public Builder() {
    }

    public Builder type( Integer type ) {
      this.type = type;
      return this;
    }

    public Builder bind_title( String bind_title ) {
      this.bind_title = bind_title;
      return this;
    }

    public Builder bind_subject( String bind_subject ) {
      this.bind_subject = bind_subject;
      return this;
    }

    public Builder bind_msg( String bind_msg ) {
      this.bind_msg = bind_msg;
      return this;
    }

    public Builder button_confirm( String button_confirm ) {
      this.button_confirm = button_confirm;
      return this;
    }

    public Builder button_cancel( String button_cancel ) {
      this.button_cancel = button_cancel;
      return this;
    }

    @Override public WxAgentReq build() {
      // No checkRequiredFields call, because no field here is REQUIRED.
      return new WxAgentReq( this );
    }
  }
}
