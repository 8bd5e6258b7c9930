/*
 * Immutable protobuf message asking for payment on a taxi order. It has a required order_id, an
 * optional total, toast text and update flag, and a repeated list of nested Item charges, each
 * with a name and a double value. The detail setter passes its list through checkForNulls, build
 * checks that order_id is set, and the constructor stores detail through immutableCopyOf. Item
 * follows the same builder, build, equals and hashCode pattern on its own two optional fields.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;
import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.BOOL;
import static com.squareup.wire.Message.Datatype.DOUBLE;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REPEATED;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 出租车司机发起收款: the total and items in yuan.
 */
public final class TaxiDriverLetPayReq extends Message {

  public static final Double DEFAULT_TOTAL = 0D;
  public static final Boolean DEFAULT_IS_UPDATE = false;
  /**
   * Empty default for detail. Collections.emptyList returns a shared, unmodifiable list.
   */
  public static final List<Item> DEFAULT_DETAIL = Collections.emptyList();

  @ProtoField( tag = 1, type = STRING, label = REQUIRED ) public final String order_id;
  @ProtoField( tag = 2, type = DOUBLE ) public final Double total;
  @ProtoField( tag = 3, type = STRING ) public final String toast_content;
  @ProtoField( tag = 4, type = BOOL ) public final Boolean is_update;
  @ProtoField( tag = 5, messageType = Item.class, label = REPEATED ) public final List<Item> detail;

  public TaxiDriverLetPayReq( String order_id, Double total, String toast_content, Boolean is_update, List<Item> detail ) {
    this.order_id = order_id;
    this.total = total;
    this.toast_content = toast_content;
    this.is_update = is_update;
    this.detail = immutableCopyOf( detail );
  }

  private TaxiDriverLetPayReq( Builder builder ) {
    this( builder.order_id, builder.total, builder.toast_content, builder.is_update, builder.detail );
    setBuilder( builder );
  }

  @Override public boolean equals( Object other ) {
    if ( other == this ) return true;
    if ( !( other instanceof TaxiDriverLetPayReq ) ) return false;
    TaxiDriverLetPayReq o = (TaxiDriverLetPayReq) other;
    return equals( order_id, o.order_id )
        && equals( total, o.total )
        && equals( toast_content, o.toast_content )
        && equals( is_update, o.is_update )
        && equals( detail, o.detail );
  }

  @Override public int hashCode() {
    int result = hashCode;
    if ( result == 0 ) {
      result = order_id != null ? order_id.hashCode() : 0;
      result = result * 37 + ( total != null ? total.hashCode() : 0 );
      result = result * 37 + ( toast_content != null ? toast_content.hashCode() : 0 );
      result = result * 37 + ( is_update != null ? is_update.hashCode() : 0 );
      // A null detail contributes 1 here. Under the List contract an empty list's hashCode is also
      // 1, so a null detail and an empty detail fold in the same way.
      result = result * 37 + ( detail != null ? detail.hashCode() : 1 );
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<TaxiDriverLetPayReq> {

    public String order_id;
    public Double total;
    public String toast_content;
    public Boolean is_update;
    public List<Item> detail;

    public Builder() {
    }

    public Builder order_id( String order_id ) {
      this.order_id = order_id;
      return this;
    }

    public Builder total( Double total ) {
      this.total = total;
      return this;
    }

    public Builder toast_content( String toast_content ) {
      this.toast_content = toast_content;
      return this;
    }

    public Builder is_update( Boolean is_update ) {
      this.is_update = is_update;
      return this;
    }

    public Builder detail( List<Item> detail ) {
      // checkForNulls runs as the list is set, so a list with a null element fails at this call,
      // not later at build.
      this.detail = checkForNulls( detail );
      return this;
    }

    @Override public TaxiDriverLetPayReq build() {
      // order_id is the only REQUIRED field, so a builder missing it throws here no matter what
      // else is set.
      checkRequiredFields();
      return new TaxiDriverLetPayReq( this );
    }
  }

  /**
   * 费用明细
   */
  public static final class Item extends Message {

    /**
     * Default for an absent item_value, held as a double here, unlike the int item_value of the
     * share-trip Item.
     */
    public static final Double DEFAULT_ITEM_VALUE = 0D;

    @ProtoField( tag = 1, type = STRING ) public final String name;
    @ProtoField( tag = 2, type = DOUBLE ) public final Double item_value;

    public Item( String name, Double item_value ) {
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
     * Uses Double.hashCode, so 0.0 and -0.0 hash differently. With name null, item_value 0.0 gives
     * 0 (and so is recomputed on each call), while -0.0 gives -2147483648.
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
      public Double item_value;

      public Builder() {
      }

      public Builder name( String name ) {
        this.name = name;
        return this;
      }

      public Builder item_value( Double item_value ) {
        this.item_value = item_value;
        return this;
      }

      @Override public Item build() {
        return new Item( this );
      }
    }
  }
}
