/*
 * Immutable protobuf message for a payment request on a shared trip. A trip total is split into a
 * self-trip part and a common-trip part, each with its own repeated Item breakdown, and a tip and
 * an other fee are held as ints. The setters for both item lists pass them through checkForNulls,
 * build enforces the required order_id, and the constructor passes both lists through
 * immutableCopyOf. Nothing here checks that the parts add up to trip_total; every total and item
 * is stored as given.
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
 * 拼车行程司机发起收款: amounts in fen.
 */
public final class TaxiDriverShareTripLetPayReq extends Message {

  /**
   * Defaults for the optional fields, not applied by the constructor, so unset scalars stay null
   * and the readers supply these.
   */
  public static final Integer DEFAULT_TRIP_TOTAL = 0;
  public static final Integer DEFAULT_SELF_TRIP_TOTAL = 0;
  public static final List<Item> DEFAULT_SELF_TRIP_ITEMS = Collections.emptyList();
  public static final Integer DEFAULT_COMMON_TRIP_TOTAL = 0;
  public static final List<Item> DEFAULT_COMMON_TRIP_ITEMS = Collections.emptyList();
  public static final Integer DEFAULT_TIP = 0;
  public static final Integer DEFAULT_OTHER_FEE = 0;

  @ProtoField( tag = 1, type = STRING, label = REQUIRED ) public final String order_id;
  /**
   * An INT32 amount in fen: 1234 means 12.34 yuan, and the largest value it can hold is 2147483647
   * fen.
   */
  @ProtoField( tag = 2, type = INT32 ) public final Integer trip_total;
  @ProtoField( tag = 3, type = INT32 ) public final Integer self_trip_total;
  @ProtoField( tag = 4, messageType = Item.class, label = REPEATED ) public final List<Item> self_trip_items;
  @ProtoField( tag = 5, type = INT32 ) public final Integer common_trip_total;
  @ProtoField( tag = 6, messageType = Item.class, label = REPEATED ) public final List<Item> common_trip_items;
  @ProtoField( tag = 7, type = INT32 ) public final Integer tip;
  @ProtoField( tag = 8, type = INT32 ) public final Integer other_fee;

  /**
   * The parameters follow field tags 1 to 8, and the private constructor forwards the builder's
   * fields positionally in that order. Reordering one list without the other would silently swap
   * values of the same type.
   */
  public TaxiDriverShareTripLetPayReq( String order_id, Integer trip_total, Integer self_trip_total, List<Item> self_trip_items, Integer common_trip_total, List<Item> common_trip_items, Integer tip, Integer other_fee ) {
    this.order_id = order_id;
    this.trip_total = trip_total;
    this.self_trip_total = self_trip_total;
    this.self_trip_items = immutableCopyOf( self_trip_items );
    this.common_trip_total = common_trip_total;
    this.common_trip_items = immutableCopyOf( common_trip_items );
    this.tip = tip;
    this.other_fee = other_fee;
  }

  private TaxiDriverShareTripLetPayReq( Builder builder ) {
    this( builder.order_id, builder.trip_total, builder.self_trip_total, builder.self_trip_items, builder.common_trip_total, builder.common_trip_items, builder.tip, builder.other_fee );
    setBuilder( builder );
  }

  /**
   * Compares all eight fields in tag order. Both item lists take part, so messages with equal
   * totals but different breakdowns are unequal.
   */
  @Override public boolean equals( Object other ) {
    if ( other == this ) return true;
    if ( !( other instanceof TaxiDriverShareTripLetPayReq ) ) return false;
    TaxiDriverShareTripLetPayReq o = (TaxiDriverShareTripLetPayReq) other;
    return equals( order_id, o.order_id )
        && equals( trip_total, o.trip_total )
        && equals( self_trip_total, o.self_trip_total )
        && equals( self_trip_items, o.self_trip_items )
        && equals( common_trip_total, o.common_trip_total )
        && equals( common_trip_items, o.common_trip_items )
        && equals( tip, o.tip )
        && equals( other_fee, o.other_fee );
  }

  /**
   * The int arithmetic wraps silently. For example, trip_total 100 with everything else null works
   * out to 100*37^6 + 37^4 + 37^2, because each null list adds 1. That is 256574516430, which
   * leaves 3171445966 after wrapping mod 2^32 and reads as the int -1123521330.
   */
  @Override public int hashCode() {
    int result = hashCode;
    if ( result == 0 ) {
      result = order_id != null ? order_id.hashCode() : 0;
      result = result * 37 + ( trip_total != null ? trip_total.hashCode() : 0 );
      result = result * 37 + ( self_trip_total != null ? self_trip_total.hashCode() : 0 );
      result = result * 37 + ( self_trip_items != null ? self_trip_items.hashCode() : 1 );
      result = result * 37 + ( common_trip_total != null ? common_trip_total.hashCode() : 0 );
      result = result * 37 + ( common_trip_items != null ? common_trip_items.hashCode() : 1 );
      result = result * 37 + ( tip != null ? tip.hashCode() : 0 );
      result = result * 37 + ( other_fee != null ? other_fee.hashCode() : 0 );
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<TaxiDriverShareTripLetPayReq> {

    public String order_id;
    public Integer trip_total;
    public Integer self_trip_total;
    public List<Item> self_trip_items;
    public Integer common_trip_total;
    public List<Item> common_trip_items;
    public Integer tip;
    public Integer other_fee;

    public Builder() {
    }

    public Builder order_id( String order_id ) {
      this.order_id = order_id;
      return this;
    }

    public Builder trip_total( Integer trip_total ) {
      this.trip_total = trip_total;
      return this;
    }

    public Builder self_trip_total( Integer self_trip_total ) {
      this.self_trip_total = self_trip_total;
      return this;
    }

    public Builder self_trip_items( List<Item> self_trip_items ) {
      // Checked for null elements as it is set, like common_trip_items below, so a bad list fails
      // at this call.
      this.self_trip_items = checkForNulls( self_trip_items );
      return this;
    }

    public Builder common_trip_total( Integer common_trip_total ) {
      this.common_trip_total = common_trip_total;
      return this;
    }

    public Builder common_trip_items( List<Item> common_trip_items ) {
      this.common_trip_items = checkForNulls( common_trip_items );
      return this;
    }

    public Builder tip( Integer tip ) {
      this.tip = tip;
      return this;
    }

    public Builder other_fee( Integer other_fee ) {
      this.other_fee = other_fee;
      return this;
    }

    @Override public TaxiDriverShareTripLetPayReq build() {
      // Only order_id is REQUIRED, so the totals, tip, fee and both item lists may all be absent
      // in a built message.
      checkRequiredFields();
      return new TaxiDriverShareTripLetPayReq( this );
    }
  }

  /**
   * 费用明细
   */
  public static final class Item extends Message {

    /**
     * Default for an absent item_value. Here it is an int amount in fen, unlike the double value
     * of TaxiDriverLetPayReq.Item.
     */
    public static final Integer DEFAULT_ITEM_VALUE = 0;

    @ProtoField( tag = 1, type = STRING ) public final String name;
    @ProtoField( tag = 2, type = INT32 ) public final Integer item_value;

    public Item( String name, Integer item_value ) {
      this.name = name;
      this.item_value = item_value;
    }

    private Item( Builder builder ) {
      this( builder.name, builder.item_value );
      setBuilder( builder );
    }

    @Override public boolean equals( Object other ) {
      if ( other == this ) return true;
      if ( !( other instanceof Item ) ) return false;
      Item o = (Item) other;
      return equals( name, o.name )
          && equals( item_value, o.item_value );
    }

    /**
     * With name null, item_value 5 hashes to 0*37+5 = 5. An item_value of 0 gives 0, which is
     * recomputed on every call.
     */
    @Override public int hashCode() {
      int result = hashCode;
      if ( result == 0 ) {
        result = name != null ? name.hashCode() : 0;
        result = result * 37 + ( item_value != null ? item_value.hashCode() : 0 );
        hashCode = result;
      }
      return result;
    }

    public static final class Builder extends Message.Builder<Item> {

      public String name;
      public Integer item_value;

      public Builder() {
      }

      public Builder name( String name ) {
        this.name = name;
        return this;
      }

      public Builder item_value( Integer item_value ) {
        this.item_value = item_value;
        return this;
      }

      @Override public Item build() {
        return new Item( this );
      }
    }
  }
}
