/*
 * Holds one immutable Wire protobuf message with a required order_id (tag 1) and an optional
 * content string (tag 2). The Builder gathers the fields through chained setters, build() refuses
 * a builder without order_id, and equals and hashCode compare the two fields by value.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 拼友终止订单通知
 */
public final class TaxiPassengerTerminateOrderNoticeTripFriendReq extends Message {

  /**
   * REQUIRED on the wire, but the public constructor takes null without complaint; only
   * Builder.build() enforces it.
   */
  @ProtoField( tag = 1, type = STRING, label = REQUIRED ) public final String order_id;
  @ProtoField( tag = 2, type = STRING ) public final String content;

  public TaxiPassengerTerminateOrderNoticeTripFriendReq( String order_id, String content ) {
    this.order_id = order_id;
    this.content = content;
  }

  private TaxiPassengerTerminateOrderNoticeTripFriendReq( Builder builder ) {
    this( builder.order_id, builder.content );
    setBuilder( builder );
  }

  @Override public boolean equals( Object other ) {
    if ( other == this ) return true;
    if ( !( other instanceof TaxiPassengerTerminateOrderNoticeTripFriendReq ) ) return false;
    TaxiPassengerTerminateOrderNoticeTripFriendReq o = (TaxiPassengerTerminateOrderNoticeTripFriendReq) other;
    return equals( order_id, o.order_id )
        && equals( content, o.content );
  }

  @Override public int hashCode() {
    // The hash is cached in Message's hashCode field. A computed value of 0 looks like "not yet
    // computed", so it is recomputed on every call. Example: order_id "a" (hash 97) with null
    // content gives 97*37+0 = 3589.
    int result = hashCode;
    if ( result == 0 ) {
      result = order_id != null ? order_id.hashCode() : 0;
      result = result * 37 + ( content != null ? content.hashCode() : 0 );
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<TaxiPassengerTerminateOrderNoticeTripFriendReq> {

    public String order_id;
    public String content;

    public Builder() {
    }

    public Builder order_id( String order_id ) {
      this.order_id = order_id;
      return this;
    }

    public Builder content( String content ) {
      this.content = content;
      return this;
    }

    @Override public TaxiPassengerTerminateOrderNoticeTripFriendReq build() {
      // Throws if order_id was never set, so a message built here always carries one.
      checkRequiredFields();
      return new TaxiPassengerTerminateOrderNoticeTripFriendReq( this );
    }
  }
}
