/*
 * Holds an immutable Wire protobuf message of three fields: the required strings oid and token and
 * an optional trade_status integer. It is built through the nested Builder, whose build() enforces
 * the two required fields before the private constructor forwards to the public one. equals and
 * hashCode cover all three fields.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 查询支付状态
 */
public final class PassengerPayStatusReq extends Message {

  @ProtoField( tag = 1, type = STRING, label = REQUIRED ) public final String oid;
  @ProtoField( tag = 2, type = STRING, label = REQUIRED ) public final String token;
  @ProtoField( tag = 3, type = INT32 ) public final Integer trade_status;

  /**
   * Skips checkRequiredFields, so a null oid or token is accepted here.
   */
  public PassengerPayStatusReq( String oid, String token, Integer trade_status ) {
    this.oid = oid;
    this.token = token;
    this.trade_status = trade_status;
  }

  private PassengerPayStatusReq( Builder builder ) {
    this( builder.oid, builder.token, builder.trade_status );
    setBuilder( builder );
  }

  @Override public boolean equals( Object other ) {
    if ( other == this ) return true;
    if ( !( other instanceof PassengerPayStatusReq ) ) return false;
    PassengerPayStatusReq o = (PassengerPayStatusReq) other;
    return equals( oid, o.oid )
        && equals( token, o.token )
        && equals( trade_status, o.trade_status );
  }

  /**
   * Example: if oid hashes to a and token to b, a trade_status of 3 gives (a*37+b)*37+3, wrapping
   * on int overflow. If that result comes to 0, it is recomputed on every call.
   */
  @Override public int hashCode() {
    int result = hashCode;
    if ( result == 0 ) {
      result = oid != null ? oid.hashCode() : 0;
      result = result * 37 + ( token != null ? token.hashCode() : 0 );
      result = result * 37 + ( trade_status != null ? trade_status.hashCode() : 0 );
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<PassengerPayStatusReq> {

    public String oid;
    public String token;
    public Integer trade_status;

    public Builder() {
    }

    public Builder oid( String oid ) {
      this.oid = oid;
      return this;
    }

    public Builder token( String token ) {
      this.token = token;
      return this;
    }

    public Builder trade_status( Integer trade_status ) {
      this.trade_status = trade_status;
      return this;
    }

    /**
     * Fails while oid or token is null, so a built message always carries both.
     */
    @Override public PassengerPayStatusReq build() {
      checkRequiredFields();
      return new PassengerPayStatusReq( this );
    }
  }
}
