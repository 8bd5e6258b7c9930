/*
 * Immutable Wire message reporting a change to one order, keyed by the required order_id, with
 * user_role, status and tip optional. Builder.build() rejects a missing order_id; the public
 * constructor does not.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 顺风车订单数据变化推送: user_role 1 passenger, 2 driver.
 */
public final class BeatlesOrderDataChangedTipReq extends Message {

  @ProtoField( tag = 1, type = STRING, label = REQUIRED ) public final String order_id;
  /**
   * A boxed Integer, so an absent role stays null and is distinct from any number; nothing checks
   * that it is 1 or 2.
   */
  @ProtoField( tag = 2, type = INT32 ) public final Integer user_role;
  @ProtoField( tag = 3, type = INT32 ) public final Integer status;
  @ProtoField( tag = 4, type = STRING ) public final String tip;

  public BeatlesOrderDataChangedTipReq( String order_id, Integer user_role, Integer status, String tip ) {
    this.order_id = order_id;
    this.user_role = user_role;
    this.status = status;
    this.tip = tip;
  }

  private BeatlesOrderDataChangedTipReq( Builder builder ) {
    // Builder values pass through the public constructor; setBuilder then hands the builder's
    // unknown fields to the base Message.
    this( builder.order_id, builder.user_role, builder.status, builder.tip );
    setBuilder( builder );
  }

  @Override public boolean equals( Object other ) {
    if ( other == this ) return true;
    if ( !( other instanceof BeatlesOrderDataChangedTipReq ) ) return false;
    BeatlesOrderDataChangedTipReq o = (BeatlesOrderDataChangedTipReq) other;
    return equals( order_id, o.order_id )
        && equals( user_role, o.user_role )
        && equals( status, o.status )
        && equals( tip, o.tip );
  }

  @Override public int hashCode() {
    // Cached in the inherited hashCode field, with 0 as the not-computed marker. Example: an
    // order_id hash of h, user_role 2 and the rest null give ((h*37+2)*37+0)*37+0.
    int result = hashCode;
    if ( result == 0 ) {
      result = order_id != null ? order_id.hashCode() : 0;
      result = result * 37 + ( user_role != null ? user_role.hashCode() : 0 );
      result = result * 37 + ( status != null ? status.hashCode() : 0 );
      result = result * 37 + ( tip != null ? tip.hashCode() : 0 );
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<BeatlesOrderDataChangedTipReq> {

    public String order_id;
    public Integer user_role;
    public Integer status;
    public String tip;

    public Builder() {
    }

    public Builder order_id( String order_id ) {
      this.order_id = order_id;
      return this;
    }

    public Builder user_role( Integer user_role ) {
      this.user_role = user_role;
      return this;
    }

    public Builder status( Integer status ) {
      this.status = status;
      return this;
    }

    public Builder tip( String tip ) {
      this.tip = tip;
      return this;
    }

    @Override public BeatlesOrderDataChangedTipReq build() {
      // Throws IllegalStateException when order_id is null.
      checkRequiredFields();
      return new BeatlesOrderDataChangedTipReq( this );
    }
  }
}
