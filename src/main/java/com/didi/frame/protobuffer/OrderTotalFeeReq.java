/*
 * Holds an immutable Wire protobuf message of fifteen fields. Only oid is REQUIRED, and three of
 * the fields are repeated lists of nested messages. Callers fill the nested Builder's public
 * fields, directly or through its chaining setters, and then call build(). build() checks the
 * required field before the private constructor passes every value to the public one. equals and
 * hashCode cover all fifteen fields, and the hash is cached in the inherited hashCode field after
 * it is first computed.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;
import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REPEATED;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 行程结束结算推送(新)
 */
public final class OrderTotalFeeReq extends Message {

  /**
   * The constructor never reads these defaults, so an unset penny_flag or pay_type stays null in
   * the message, and a reader that needs 0 must substitute it itself. Of the three lists, only
   * payments has a declared default.
   */
  public static final Integer DEFAULT_PENNY_FLAG = 0;
  public static final Integer DEFAULT_PAY_TYPE = 0;
  public static final List<Payments> DEFAULT_PAYMENTS = Collections.emptyList();

  /**
   * Tags are the protobuf field numbers written on the wire. Java field names can be renamed
   * freely, but changing a tag or a declared type breaks decoding of data written with the old
   * numbering.
   */
  @ProtoField( tag = 1, type = STRING, label = REQUIRED ) public final String oid;
  @ProtoField( tag = 2, type = STRING ) public final String pay_title;
  @ProtoField( tag = 3, type = STRING ) public final String pay_button_title;
  @ProtoField( tag = 4, type = STRING ) public final String pay_button_title_label;
  @ProtoField( tag = 5, type = INT32 ) public final Integer penny_flag;
  @ProtoField( tag = 6, type = INT32 ) public final Integer pay_type;
  @ProtoField( tag = 7, type = STRING ) public final String ext_msg;
  @ProtoField( tag = 8, type = STRING ) public final String carfee_title;
  @ProtoField( tag = 9, type = STRING ) public final String carfee_total;
  @ProtoField( tag = 10, type = STRING ) public final String favour_title;
  @ProtoField( tag = 11, type = STRING ) public final String favour_total;
  /**
   * Both fee lists hold FeeInfoItem and differ only by tag, so swapping tags 12 and 13 would
   * silently exchange basic items with favour items.
   */
  @ProtoField( tag = 12, messageType = FeeInfoItem.class, label = REPEATED ) public final List<FeeInfoItem> basicFeeInfoList;
  @ProtoField( tag = 13, messageType = FeeInfoItem.class, label = REPEATED ) public final List<FeeInfoItem> favourFeeInfoList;
  /**
   * A ProtoField with no type marks an embedded message whose class is the field's declared type,
   * here RefundInfoReq.
   */
  @ProtoField( tag = 14 ) public final RefundInfoReq refund_info;
  @ProtoField( tag = 15, messageType = Payments.class, label = REPEATED ) public final List<Payments> payments;

  /**
   * This public constructor skips checkRequiredFields, so a message made here may have a null oid.
   * Only the Builder path enforces oid. The scalars and refund_info are stored as given, and only
   * the three lists pass through immutableCopyOf.
   */
  public OrderTotalFeeReq( String oid, String pay_title, String pay_button_title, String pay_button_title_label, Integer penny_flag, Integer pay_type, String ext_msg, String carfee_title, String carfee_total, String favour_title, String favour_total, List<FeeInfoItem> basicFeeInfoList, List<FeeInfoItem> favourFeeInfoList, RefundInfoReq refund_info, List<Payments> payments ) {
    this.oid = oid;
    this.pay_title = pay_title;
    this.pay_button_title = pay_button_title;
    this.pay_button_title_label = pay_button_title_label;
    this.penny_flag = penny_flag;
    this.pay_type = pay_type;
    this.ext_msg = ext_msg;
    this.carfee_title = carfee_title;
    this.carfee_total = carfee_total;
    this.favour_title = favour_title;
    this.favour_total = favour_total;
    this.basicFeeInfoList = immutableCopyOf( basicFeeInfoList );
    this.favourFeeInfoList = immutableCopyOf( favourFeeInfoList );
    this.refund_info = refund_info;
    this.payments = immutableCopyOf( payments );
  }

  /**
   * Runs the public constructor first and then setBuilder, so Message also takes over builder
   * state beyond the fifteen declared fields, such as unknown fields.
   */
  private OrderTotalFeeReq( Builder builder ) {
    this( builder.oid, builder.pay_title, builder.pay_button_title, builder.pay_button_title_label, builder.penny_flag, builder.pay_type, builder.ext_msg, builder.carfee_title, builder.carfee_total, builder.favour_title, builder.favour_total, builder.basicFeeInfoList, builder.favourFeeInfoList, builder.refund_info, builder.payments );
    setBuilder( builder );
  }

  /**
   * Identity is checked first, then instanceof, which also returns false for null. Fields are then
   * compared in declaration order with Message's null-safe equals helper, and && stops at the
   * first mismatch.
   */
  @Override public boolean equals( Object other ) {
    if ( other == this ) return true;
    if ( !( other instanceof OrderTotalFeeReq ) ) return false;
    OrderTotalFeeReq o = (OrderTotalFeeReq) other;
    return equals( oid, o.oid )
        && equals( pay_title, o.pay_title )
        && equals( pay_button_title, o.pay_button_title )
        && equals( pay_button_title_label, o.pay_button_title_label )
        && equals( penny_flag, o.penny_flag )
        && equals( pay_type, o.pay_type )
        && equals( ext_msg, o.ext_msg )
        && equals( carfee_title, o.carfee_title )
        && equals( carfee_total, o.carfee_total )
        && equals( favour_title, o.favour_title )
        && equals( favour_total, o.favour_total )
        && equals( basicFeeInfoList, o.basicFeeInfoList )
        && equals( favourFeeInfoList, o.favourFeeInfoList )
        && equals( refund_info, o.refund_info )
        && equals( payments, o.payments );
  }

  /**
   * A cached value of 0 means not yet computed, so a message whose fields combine to 0 is rehashed
   * on every call. Each step multiplies by 37 and adds the next field's hash, wrapping silently on
   * int overflow. Null scalars and a null refund_info add 0, while null lists add 1. Example: with
   * only penny_flag = 2 and pay_type = 5 set, the result is 0 through pay_button_title_label, then
   * 2, then 2*37+5 = 79. That 79 is then multiplied by 37 for each of the five null strings that
   * follow.
   */
  @Override public int hashCode() {
    int result = hashCode;
    if ( result == 0 ) {
      result = oid != null ? oid.hashCode() : 0;
      result = result * 37 + ( pay_title != null ? pay_title.hashCode() : 0 );
      result = result * 37 + ( pay_button_title != null ? pay_button_title.hashCode() : 0 );
      result = result * 37 + ( pay_button_title_label != null ? pay_button_title_label.hashCode() : 0 );
      result = result * 37 + ( penny_flag != null ? penny_flag.hashCode() : 0 );
      result = result * 37 + ( pay_type != null ? pay_type.hashCode() : 0 );
      result = result * 37 + ( ext_msg != null ? ext_msg.hashCode() : 0 );
      result = result * 37 + ( carfee_title != null ? carfee_title.hashCode() : 0 );
      result = result * 37 + ( carfee_total != null ? carfee_total.hashCode() : 0 );
      result = result * 37 + ( favour_title != null ? favour_title.hashCode() : 0 );
      result = result * 37 + ( favour_total != null ? favour_total.hashCode() : 0 );
      result = result * 37 + ( basicFeeInfoList != null ? basicFeeInfoList.hashCode() : 1 );
      result = result * 37 + ( favourFeeInfoList != null ? favourFeeInfoList.hashCode() : 1 );
      result = result * 37 + ( refund_info != null ? refund_info.hashCode() : 0 );
      result = result * 37 + ( payments != null ? payments.hashCode() : 1 );
      hashCode = result;
    }
    return result;
  }

  /**
   * Its fields are public and mutable. build() reads whatever they hold at the moment it is
   * called.
   */
  public static final class Builder extends Message.Builder<OrderTotalFeeReq> {

    public String oid;
    public String pay_title;
    public String pay_button_title;
    public String pay_button_title_label;
    public Integer penny_flag;
    public Integer pay_type;
    public String ext_msg;
    public String carfee_title;
    public String carfee_total;
    public String favour_title;
    public String favour_total;
    public List<FeeInfoItem> basicFeeInfoList;
    public List<FeeInfoItem> favourFeeInfoList;
    public RefundInfoReq refund_info;
    public List<Payments> payments;

    public Builder() {
    }

    public Builder oid( String oid ) {
      this.oid = oid;
      return this;
    }

    public Builder pay_title( String pay_title ) {
      this.pay_title = pay_title;
      return this;
    }

    public Builder pay_button_title( String pay_button_title ) {
      this.pay_button_title = pay_button_title;
      return this;
    }

    public Builder pay_button_title_label( String pay_button_title_label ) {
      this.pay_button_title_label = pay_button_title_label;
      return this;
    }

    public Builder penny_flag( Integer penny_flag ) {
      this.penny_flag = penny_flag;
      return this;
    }

    public Builder pay_type( Integer pay_type ) {
      this.pay_type = pay_type;
      return this;
    }

    public Builder ext_msg( String ext_msg ) {
      this.ext_msg = ext_msg;
      return this;
    }

    public Builder carfee_title( String carfee_title ) {
      this.carfee_title = carfee_title;
      return this;
    }

    public Builder carfee_total( String carfee_total ) {
      this.carfee_total = carfee_total;
      return this;
    }

    public Builder favour_title( String favour_title ) {
      this.favour_title = favour_title;
      return this;
    }

    public Builder favour_total( String favour_total ) {
      this.favour_total = favour_total;
      return this;
    }

    /**
     * checkForNulls rejects a list containing a null element when the list is set through this
     * method. Assigning the public field directly skips that check.
     */
    public Builder basicFeeInfoList( List<FeeInfoItem> basicFeeInfoList ) {
      this.basicFeeInfoList = checkForNulls( basicFeeInfoList );
      return this;
    }

    public Builder favourFeeInfoList( List<FeeInfoItem> favourFeeInfoList ) {
      this.favourFeeInfoList = checkForNulls( favourFeeInfoList );
      return this;
    }

    public Builder refund_info( RefundInfoReq refund_info ) {
      this.refund_info = refund_info;
      return this;
    }

    public Builder payments( List<Payments> payments ) {
      this.payments = checkForNulls( payments );
      return this;
    }

    /**
     * checkRequiredFields runs before construction and fails while oid is null, so this path never
     * yields a message without oid.
     */
    @Override public OrderTotalFeeReq build() {
      checkRequiredFields();
      return new OrderTotalFeeReq( this );
    }
  }
}
