/*
 * Immutable Wire protobuf message with three optional fields. It is created either through the
 * public constructor or through Builder. Any field may be null, because build() checks nothing.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;

/**
 * 顺风车车主新订单提示: order_list_type names the list that changed.
 */
public final class BeatlesDriverNewOrderTipReq extends Message {

  @ProtoField( tag = 1, type = INT32 ) public final Integer order_list_type;
  @ProtoField( tag = 2, type = INT32 ) public final Integer count;
  @ProtoField( tag = 3, type = STRING ) public final String tip;

  public BeatlesDriverNewOrderTipReq( Integer order_list_type, Integer count, String tip ) {
    this.order_list_type = order_list_type;
    this.count = count;
    this.tip = tip;
  }

  /**
   * Goes through the public constructor; setBuilder then lets the base Message take the builder's
   * unknown fields.
   */
  private BeatlesDriverNewOrderTipReq( Builder builder ) {
    this( builder.order_list_type, builder.count, builder.tip );
    setBuilder( builder );
  }

  @Override public boolean equals( Object other ) {
    if ( other == this ) return true;
    if ( !( other instanceof BeatlesDriverNewOrderTipReq ) ) return false;
    BeatlesDriverNewOrderTipReq o = (BeatlesDriverNewOrderTipReq) other;
    // Compares field by field using the base class's null-safe equals, so two messages with every
    // field null are equal.
    return equals( order_list_type, o.order_list_type )
        && equals( count, o.count )
        && equals( tip, o.tip );
  }

  @Override public int hashCode() {
    int result = hashCode;
    // The hash is cached in the inherited hashCode field, where 0 means not yet computed, so a
    // hash that truly is 0 is recomputed on each call. Example: order_list_type 2, count 3 and tip
    // null give 2, then 2*37+3=77, then 77*37+0=2849.
    if ( result == 0 ) {
      result = order_list_type != null ? order_list_type.hashCode() : 0;
      result = result * 37 + ( count != null ? count.hashCode() : 0 );
      result = result * 37 + ( tip != null ? tip.hashCode() : 0 );
      hashCode = result;
    }
    return result;
  }

  /**
   * Mutable builder whose setters return this for chaining; build() does no required-field check.
   */
  public static final class Builder extends Message.Builder<BeatlesDriverNewOrderTipReq> {

    public Integer order_list_type;
    public Integer count;
    public String tip;

    public Builder() {
    }

    public Builder order_list_type( Integer order_list_type ) {
      this.order_list_type = order_list_type;
      return this;
    }

    public Builder count( Integer count ) {
      this.count = count;
      return this;
    }

    public Builder tip( String tip ) {
      this.tip = tip;
      return this;
    }

    @Override public BeatlesDriverNewOrderTipReq build() {
      return new BeatlesDriverNewOrderTipReq( this );
    }
  }
}
