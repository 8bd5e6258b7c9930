/*
 * Immutable Wire message for a route order push in which only order_id is required. The Builder
 * path enforces that through checkRequiredFields, while the public constructor accepts any nulls.
 * equals and hashCode cover all seven string fields in declaration order.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 顺风车路线新订单推送
 */
public final class BeatlesNormalOrderPushReq extends Message {

  /**
   * Required on the wire; price and tip below are also kept as text, and nothing here parses them
   * as numbers.
   */
  @ProtoField( tag = 1, type = STRING, label = REQUIRED ) public final String order_id;
  @ProtoField( tag = 2, type = STRING ) public final String route_id;
  @ProtoField( tag = 3, type = STRING ) public final String from_name;
  @ProtoField( tag = 4, type = STRING ) public final String to_name;
  @ProtoField( tag = 5, type = STRING ) public final String setup_time;
  @ProtoField( tag = 6, type = STRING ) public final String price;
  @ProtoField( tag = 7, type = STRING ) public final String tip;

  public BeatlesNormalOrderPushReq( String order_id, String route_id, String from_name, String to_name, String setup_time, String price, String tip ) {
    this.order_id = order_id;
    this.route_id = route_id;
    this.from_name = from_name;
    this.to_name = to_name;
    this.setup_time = setup_time;
    this.price = price;
    this.tip = tip;
  }

  /**
   * Called only from Builder.build(), after the required-field check has passed.
   */
  private BeatlesNormalOrderPushReq( Builder builder ) {
    this( builder.order_id, builder.route_id, builder.from_name, builder.to_name, builder.setup_time, builder.price, builder.tip );
    setBuilder( builder );
  }

  @Override public boolean equals( Object other ) {
    if ( other == this ) return true;
    if ( !( other instanceof BeatlesNormalOrderPushReq ) ) return false;
    BeatlesNormalOrderPushReq o = (BeatlesNormalOrderPushReq) other;
    // Seven null-safe comparisons that stop at the first field that differs.
    return equals( order_id, o.order_id )
        && equals( route_id, o.route_id )
        && equals( from_name, o.from_name )
        && equals( to_name, o.to_name )
        && equals( setup_time, o.setup_time )
        && equals( price, o.price )
        && equals( tip, o.tip );
  }

  @Override public int hashCode() {
    int result = hashCode;
    // Folds the seven fields with multiplier 37, counting null as 0, and caches the result; int
    // overflow simply wraps. Example: only order_id set, with hash h, gives h*37^6.
    if ( result == 0 ) {
      result = order_id != null ? order_id.hashCode() : 0;
      result = result * 37 + ( route_id != null ? route_id.hashCode() : 0 );
      result = result * 37 + ( from_name != null ? from_name.hashCode() : 0 );
      result = result * 37 + ( to_name != null ? to_name.hashCode() : 0 );
      result = result * 37 + ( setup_time != null ? setup_time.hashCode() : 0 );
      result = result * 37 + ( price != null ? price.hashCode() : 0 );
      result = result * 37 + ( tip != null ? tip.hashCode() : 0 );
      hashCode = result;
    }
    return result;
  }

  /**
   * Starts with every field null; build() fails if order_id is still null.
   */
  public static final class Builder extends Message.Builder<BeatlesNormalOrderPushReq> {

    public String order_id;
    public String route_id;
    public String from_name;
    public String to_name;
    public String setup_time;
    public String price;
    public String tip;

    public Builder() {
    }

    public Builder order_id( String order_id ) {
      this.order_id = order_id;
      return this;
    }

    public Builder route_id( String route_id ) {
      this.route_id = route_id;
      return this;
    }

    public Builder from_name( String from_name ) {
      this.from_name = from_name;
      return this;
    }

    public Builder to_name( String to_name ) {
      this.to_name = to_name;
      return this;
    }

    public Builder setup_time( String setup_time ) {
      this.setup_time = setup_time;
      return this;
    }

    public Builder price( String price ) {
      this.price = price;
      return this;
    }

    public Builder tip( String tip ) {
      this.tip = tip;
      return this;
    }

    @Override public BeatlesNormalOrderPushReq build() {
      // Throws IllegalStateException before construction when order_id is unset, so no message
      // lacking it is created through this path.
      checkRequiredFields();
      return new BeatlesNormalOrderPushReq( this );
    }
  }
}
