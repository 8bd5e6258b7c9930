/*
 * Carries a payment result for one order: a REQUIRED string oid, an INT32 trade_status and four
 * optional strings (pay_order_title, pay_order_subtitle, pay_info, share_coupon). Builder.build
 * refuses to construct without oid, while the public constructor accepts a null oid. equals and
 * hashCode cover all six fields, with oid first.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 支付结果推送
 */
public final class OrderPaySuccReq extends Message {

  /**
   * The only default constant, and the constructors do not apply it, so an unset trade_status
   * stays null.
   */
  public static final Integer DEFAULT_TRADE_STATUS = 0;

  /**
   * Required only in the sense that Builder.build checks it. Messages made by the public
   * constructor may hold a null oid.
   */
  @ProtoField( tag = 1, type = STRING, label = REQUIRED ) public final String oid;
  /**
   * A plain integer code; nothing here gives meaning to specific values.
   */
  @ProtoField( tag = 2, type = INT32 ) public final Integer trade_status;
  @ProtoField( tag = 3, type = STRING ) public final String pay_order_title;
  @ProtoField( tag = 4, type = STRING ) public final String pay_order_subtitle;
  @ProtoField( tag = 5, type = STRING ) public final String pay_info;
  @ProtoField( tag = 6, type = STRING ) public final String share_coupon;

  public OrderPaySuccReq( String oid, Integer trade_status, String pay_order_title, String pay_order_subtitle, String pay_info, String share_coupon ) {
    this.oid = oid;
    this.trade_status = trade_status;
    this.pay_order_title = pay_order_title;
    this.pay_order_subtitle = pay_order_subtitle;
    this.pay_info = pay_info;
    this.share_coupon = share_coupon;
  }

  private OrderPaySuccReq( Builder builder ) {
    this( builder.oid, builder.trade_status, builder.pay_order_title, builder.pay_order_subtitle, builder.pay_info, builder.share_coupon );
    setBuilder( builder );
  }

  @Override public boolean equals( Object other ) {
    if ( other == this ) return true;
    if ( !( other instanceof OrderPaySuccReq ) ) return false;
    OrderPaySuccReq o = (OrderPaySuccReq) other;
    // oid is compared first, so messages for different orders are rejected at the first step.
    return equals( oid, o.oid )
        && equals( trade_status, o.trade_status )
        && equals( pay_order_title, o.pay_order_title )
        && equals( pay_order_subtitle, o.pay_order_subtitle )
        && equals( pay_info, o.pay_info )
        && equals( share_coupon, o.share_coupon );
  }

  @Override public int hashCode() {
    int result = hashCode;
    if ( result == 0 ) {
      // Worked example with only oid = "1" set (String hash 49): 49, then 1813, 67081, 2481997 and
      // 91833889. The last step, 91833889*37 = 3397853893, exceeds the int range and wraps to
      // -897113403.
      result = oid != null ? oid.hashCode() : 0;
      result = result * 37 + ( trade_status != null ? trade_status.hashCode() : 0 );
      result = result * 37 + ( pay_order_title != null ? pay_order_title.hashCode() : 0 );
      result = result * 37 + ( pay_order_subtitle != null ? pay_order_subtitle.hashCode() : 0 );
      result = result * 37 + ( pay_info != null ? pay_info.hashCode() : 0 );
      result = result * 37 + ( share_coupon != null ? share_coupon.hashCode() : 0 );
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<OrderPaySuccReq> {

    public String oid;
    public Integer trade_status;
    public String pay_order_title;
    public String pay_order_subtitle;
    public String pay_info;
    public String share_coupon;

    public Builder() {
    }

    public Builder oid( String oid ) {
      this.oid = oid;
      return this;
    }

    public Builder trade_status( Integer trade_status ) {
      this.trade_status = trade_status;
      return this;
    }

    public Builder pay_order_title( String pay_order_title ) {
      this.pay_order_title = pay_order_title;
      return this;
    }

    public Builder pay_order_subtitle( String pay_order_subtitle ) {
      this.pay_order_subtitle = pay_order_subtitle;
      return this;
    }

    public Builder pay_info( String pay_info ) {
      this.pay_info = pay_info;
      return this;
    }

    public Builder share_coupon( String share_coupon ) {
      this.share_coupon = share_coupon;
      return this;
    }

    @Override public OrderPaySuccReq build() {
      // The check runs before construction, so a missing oid stops build before any message
      // exists.
      checkRequiredFields();
      return new OrderPaySuccReq( this );
    }
  }
}
