/*
 * Immutable protobuf message carrying an order id and a redirect URL, both optional strings.
 * Builder setters fill the fields, and build constructs without any required-field check. Equality
 * and the cached hash cover both fields.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.STRING;

/**
 * 实时结算到账通知
 */
public final class TaxiPassengerBussinessCallbackReq extends Message {

  @ProtoField( tag = 1, type = STRING ) public final String order_id;
  @ProtoField( tag = 2, type = STRING ) public final String redirect_url;

  public TaxiPassengerBussinessCallbackReq( String order_id, String redirect_url ) {
    this.order_id = order_id;
    this.redirect_url = redirect_url;
  }

  private TaxiPassengerBussinessCallbackReq( Builder builder ) {
    this( builder.order_id, builder.redirect_url );
    setBuilder( builder );
  }

  @Override public boolean equals( Object other ) {
    if ( other == this ) return true;
    if ( !( other instanceof TaxiPassengerBussinessCallbackReq ) ) return false;
    TaxiPassengerBussinessCallbackReq o = (TaxiPassengerBussinessCallbackReq) other;
    return equals( order_id, o.order_id )
        && equals( redirect_url, o.redirect_url );
  }

  /**
   * Example: order_id "a" (hash 97) with a null redirect_url hashes to 97*37+0 = 3589.
   */
  @Override public int hashCode() {
    int result = hashCode;
    if ( result == 0 ) {
      result = order_id != null ? order_id.hashCode() : 0;
      result = result * 37 + ( redirect_url != null ? redirect_url.hashCode() : 0 );
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<TaxiPassengerBussinessCallbackReq> {

    public String order_id;
    public String redirect_url;

    public Builder() {
    }

    public Builder order_id( String order_id ) {
      this.order_id = order_id;
      return this;
    }

    public Builder redirect_url( String redirect_url ) {
      this.redirect_url = redirect_url;
      return this;
    }

    /**
     * No checkRequiredFields call, because neither field is REQUIRED; an untouched builder builds
     * a message with both fields null.
     */
    @Override public TaxiPassengerBussinessCallbackReq build() {
      return new TaxiPassengerBussinessCallbackReq( this );
    }
  }
}
