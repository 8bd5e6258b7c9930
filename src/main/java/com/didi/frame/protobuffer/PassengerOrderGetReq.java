/*
 * Holds an immutable Wire protobuf request of six fields. The three strings phone, token and oid
 * are REQUIRED, and status, wait and an embedded coordinate message are optional. The nested
 * Builder collects the values, build() enforces the required three, and the private constructor
 * forwards them to the public one. equals and hashCode cover all six fields, and the hash is
 * cached after first use.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 查询订单状态: wait is the seconds waited, as text.
 */
public final class PassengerOrderGetReq extends Message {

  @ProtoField( tag = 1, type = STRING, label = REQUIRED ) public final String phone;
  @ProtoField( tag = 2, type = STRING, label = REQUIRED ) public final String token;
  @ProtoField( tag = 3, type = STRING, label = REQUIRED ) public final String oid;
  @ProtoField( tag = 4, type = INT32 ) public final Integer status;
  @ProtoField( tag = 5, type = STRING ) public final String wait;
  /**
   * A ProtoField with no type marks an embedded message of the declared class Coordinate. Its own
   * equals and hashCode take part in this request's equality and hash.
   */
  @ProtoField( tag = 6 ) public final Coordinate coordinate;

  /**
   * Skips checkRequiredFields, so a request made here may lack phone, token or oid.
   */
  public PassengerOrderGetReq( String phone, String token, String oid, Integer status, String wait, Coordinate coordinate ) {
    this.phone = phone;
    this.token = token;
    this.oid = oid;
    this.status = status;
    this.wait = wait;
    this.coordinate = coordinate;
  }

  private PassengerOrderGetReq( Builder builder ) {
    this( builder.phone, builder.token, builder.oid, builder.status, builder.wait, builder.coordinate );
    setBuilder( builder );
  }

  @Override public boolean equals( Object other ) {
    if ( other == this ) return true;
    if ( !( other instanceof PassengerOrderGetReq ) ) return false;
    PassengerOrderGetReq o = (PassengerOrderGetReq) other;
    return equals( phone, o.phone )
        && equals( token, o.token )
        && equals( oid, o.oid )
        && equals( status, o.status )
        && equals( wait, o.wait )
        && equals( coordinate, o.coordinate );
  }

  /**
   * Fields hash in declaration order. For example, with only status = 4 set, the result is 4, then
   * 148 after wait, then 5476 after coordinate, since each null field multiplies by 37 and adds 0.
   */
  @Override public int hashCode() {
    int result = hashCode;
    if ( result == 0 ) {
      result = phone != null ? phone.hashCode() : 0;
      result = result * 37 + ( token != null ? token.hashCode() : 0 );
      result = result * 37 + ( oid != null ? oid.hashCode() : 0 );
      result = result * 37 + ( status != null ? status.hashCode() : 0 );
      result = result * 37 + ( wait != null ? wait.hashCode() : 0 );
      result = result * 37 + ( coordinate != null ? coordinate.hashCode() : 0 );
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<PassengerOrderGetReq> {

    public String phone;
    public String token;
    public String oid;
    public Integer status;
    public String wait;
    public Coordinate coordinate;

    public Builder() {
    }

    public Builder phone( String phone ) {
      this.phone = phone;
      return this;
    }

    public Builder token( String token ) {
      this.token = token;
      return this;
    }

    public Builder oid( String oid ) {
      this.oid = oid;
      return this;
    }

    public Builder status( Integer status ) {
      this.status = status;
      return this;
    }

    public Builder wait( String wait ) {
      this.wait = wait;
      return this;
    }

    public Builder coordinate( Coordinate coordinate ) {
      this.coordinate = coordinate;
      return this;
    }

    /**
     * Fails while phone, token or oid is null, so a built request always carries all three.
     */
    @Override public PassengerOrderGetReq build() {
      checkRequiredFields();
      return new PassengerOrderGetReq( this );
    }
  }
}
