/*
 * Carries a taxi fare update as a Wire message: a required order id (oid), an optional price as a
 * double, and an optional description. build() refuses a builder without oid, and equals and
 * hashCode compare all three fields by value.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.DOUBLE;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 出租车实时计价推送
 */
public final class TypeTaxiPassengerChargeReq extends Message {

  /**
   * price stays null when the sender omits it, and a reader substitutes this 0.0 for the null.
   */
  public static final Double DEFAULT_PRICE = 0D;

  @ProtoField( tag = 1, type = STRING, label = REQUIRED ) public final String oid;
  @ProtoField( tag = 2, type = DOUBLE ) public final Double price;
  @ProtoField( tag = 3, type = STRING ) public final String desc;

  public TypeTaxiPassengerChargeReq( String oid, Double price, String desc ) {
    this.oid = oid;
    this.price = price;
    this.desc = desc;
  }

  private TypeTaxiPassengerChargeReq( Builder builder ) {
    this( builder.oid, builder.price, builder.desc );
    setBuilder( builder );
  }

  @Override public boolean equals( Object other ) {
    if ( other == this ) return true;
    if ( !( other instanceof TypeTaxiPassengerChargeReq ) ) return false;
    TypeTaxiPassengerChargeReq o = (TypeTaxiPassengerChargeReq) other;
    // price is compared with Double.equals, so two NaN prices count as equal while 0.0 and -0.0 do
    // not.
    return equals( oid, o.oid )
        && equals( price, o.price )
        && equals( desc, o.desc );
  }

  @Override public int hashCode() {
    int result = hashCode;
    if ( result == 0 ) {
      result = oid != null ? oid.hashCode() : 0;
      // Double.hashCode mixes the bits of the value, so prices that print alike but differ in the
      // last bit hash differently.
      result = result * 37 + ( price != null ? price.hashCode() : 0 );
      result = result * 37 + ( desc != null ? desc.hashCode() : 0 );
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<TypeTaxiPassengerChargeReq> {

    public String oid;
    public Double price;
    public String desc;

    public Builder() {
    }

    public Builder oid( String oid ) {
      this.oid = oid;
      return this;
    }

    public Builder price( Double price ) {
      this.price = price;
      return this;
    }

    public Builder desc( String desc ) {
      this.desc = desc;
      return this;
    }

    @Override public TypeTaxiPassengerChargeReq build() {
      // Throws if oid is unset, so every built charge message names its order.
      checkRequiredFields();
      return new TypeTaxiPassengerChargeReq( this );
    }
  }
}
