/*
 * Immutable Wire message with twelve optional driver fields: identity, contact and car strings,
 * two counters, a double and two int flags. Nothing is required, so build() and the public
 * constructor both accept all nulls. equals and hashCode use every field in declaration order.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.DOUBLE;
import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Datatype.UINT64;

/**
 * 司机信息
 */
public final class DriverInfo extends Message {

  /**
   * No DEFAULT constant is applied by the constructor or the Builder; an unset field stays null,
   * so readers must fall back to these explicitly.
   */
  public static final Long DEFAULT_DRIVER_ID = 0L;
  public static final Integer DEFAULT_CNT_ORDER = 0;
  public static final Integer DEFAULT_CNT_POSITIVE = 0;
  public static final Double DEFAULT_LEVEL_NEW = 0D;
  public static final Integer DEFAULT_IS_PROTECT = 0;
  public static final Integer DEFAULT_IS_TIMEOUT = 0;

  /**
   * A UINT64 held in a signed Long, so ids above Long.MAX_VALUE read back as negative and must be
   * compared or printed as unsigned.
   */
  @ProtoField( tag = 1, type = UINT64 ) public final Long driver_id;
  @ProtoField( tag = 2, type = STRING ) public final String driver_name;
  @ProtoField( tag = 3, type = STRING ) public final String driver_phone;
  @ProtoField( tag = 4, type = STRING ) public final String driver_card;
  @ProtoField( tag = 5, type = STRING ) public final String driver_company;
  @ProtoField( tag = 6, type = STRING ) public final String car_type;
  @ProtoField( tag = 7, type = STRING ) public final String driver_headPic;
  @ProtoField( tag = 8, type = INT32 ) public final Integer cnt_order;
  @ProtoField( tag = 9, type = INT32 ) public final Integer cnt_positive;
  @ProtoField( tag = 10, type = DOUBLE ) public final Double level_new;
  /**
   * The flags are plain Integers rather than Booleans, so any int is accepted and no value is
   * checked.
   */
  @ProtoField( tag = 11, type = INT32 ) public final Integer is_protect;
  @ProtoField( tag = 12, type = INT32 ) public final Integer is_timeout;

  /**
   * Twelve positional arguments with several adjacent Strings and Integers; swapping two of them
   * still compiles.
   */
  public DriverInfo( Long driver_id, String driver_name, String driver_phone, String driver_card, String driver_company, String car_type, String driver_headPic, Integer cnt_order, Integer cnt_positive, Double level_new, Integer is_protect, Integer is_timeout ) {
    this.driver_id = driver_id;
    this.driver_name = driver_name;
    this.driver_phone = driver_phone;
    this.driver_card = driver_card;
    this.driver_company = driver_company;
    this.car_type = car_type;
    this.driver_headPic = driver_headPic;
    this.cnt_order = cnt_order;
    this.cnt_positive = cnt_positive;
    this.level_new = level_new;
    this.is_protect = is_protect;
    this.is_timeout = is_timeout;
  }

  private DriverInfo( Builder builder ) {
    // Builder values go through the public constructor; setBuilder then gives the builder's
    // unknown fields to the base Message.
    this( builder.driver_id, builder.driver_name, builder.driver_phone, builder.driver_card, builder.driver_company, builder.car_type, builder.driver_headPic, builder.cnt_order, builder.cnt_positive, builder.level_new, builder.is_protect, builder.is_timeout );
    setBuilder( builder );
  }

  @Override public boolean equals( Object other ) {
    if ( other == this ) return true;
    if ( !( other instanceof DriverInfo ) ) return false;
    DriverInfo o = (DriverInfo) other;
    // Twelve null-safe comparisons that stop at the first difference; level_new compares through
    // Double.equals.
    return equals( driver_id, o.driver_id )
        && equals( driver_name, o.driver_name )
        && equals( driver_phone, o.driver_phone )
        && equals( driver_card, o.driver_card )
        && equals( driver_company, o.driver_company )
        && equals( car_type, o.car_type )
        && equals( driver_headPic, o.driver_headPic )
        && equals( cnt_order, o.cnt_order )
        && equals( cnt_positive, o.cnt_positive )
        && equals( level_new, o.level_new )
        && equals( is_protect, o.is_protect )
        && equals( is_timeout, o.is_timeout );
  }

  @Override public int hashCode() {
    // Cached after the first computation in the inherited hashCode field; the int arithmetic may
    // overflow and wrap, which only affects the hash value. Example: only driver_id 7 set gives
    // Long.hashCode(7)=7, then 7*37^11 wrapped to int.
    int result = hashCode;
    if ( result == 0 ) {
      result = driver_id != null ? driver_id.hashCode() : 0;
      result = result * 37 + ( driver_name != null ? driver_name.hashCode() : 0 );
      result = result * 37 + ( driver_phone != null ? driver_phone.hashCode() : 0 );
      result = result * 37 + ( driver_card != null ? driver_card.hashCode() : 0 );
      result = result * 37 + ( driver_company != null ? driver_company.hashCode() : 0 );
      result = result * 37 + ( car_type != null ? car_type.hashCode() : 0 );
      result = result * 37 + ( driver_headPic != null ? driver_headPic.hashCode() : 0 );
      result = result * 37 + ( cnt_order != null ? cnt_order.hashCode() : 0 );
      result = result * 37 + ( cnt_positive != null ? cnt_positive.hashCode() : 0 );
      result = result * 37 + ( level_new != null ? level_new.hashCode() : 0 );
      result = result * 37 + ( is_protect != null ? is_protect.hashCode() : 0 );
      result = result * 37 + ( is_timeout != null ? is_timeout.hashCode() : 0 );
      hashCode = result;
    }
    return result;
  }

  /**
   * Mutable and unsynchronized; each setter stores its value unchanged and returns this.
   */
  public static final class Builder extends Message.Builder<DriverInfo> {

    public Long driver_id;
    public String driver_name;
    public String driver_phone;
    public String driver_card;
    public String driver_company;
    public String car_type;
    public String driver_headPic;
    public Integer cnt_order;
    public Integer cnt_positive;
    public Double level_new;
    public Integer is_protect;
    public Integer is_timeout;

    public Builder() {
    }

    /**
     * Accepts null, which clears the field; the same holds for every setter below.
     */
    public Builder driver_id( Long driver_id ) {
      this.driver_id = driver_id;
      return this;
    }

    public Builder driver_name( String driver_name ) {
      this.driver_name = driver_name;
      return this;
    }

    public Builder driver_phone( String driver_phone ) {
      this.driver_phone = driver_phone;
      return this;
    }

    public Builder driver_card( String driver_card ) {
      this.driver_card = driver_card;
      return this;
    }

    public Builder driver_company( String driver_company ) {
      this.driver_company = driver_company;
      return this;
    }

    public Builder car_type( String car_type ) {
      this.car_type = car_type;
      return this;
    }

    public Builder driver_headPic( String driver_headPic ) {
      this.driver_headPic = driver_headPic;
      return this;
    }

    /**
     * cnt_order and cnt_positive are set independently, and nothing here checks that one does not
     * exceed the other.
     */
    public Builder cnt_order( Integer cnt_order ) {
      this.cnt_order = cnt_order;
      return this;
    }

    public Builder cnt_positive( Integer cnt_positive ) {
      this.cnt_positive = cnt_positive;
      return this;
    }

    /**
     * Takes a boxed Double; null leaves level_new unset, which is different from 0.0 in equals.
     */
    public Builder level_new( Double level_new ) {
      this.level_new = level_new;
      return this;
    }

    public Builder is_protect( Integer is_protect ) {
      this.is_protect = is_protect;
      return this;
    }

    public Builder is_timeout( Integer is_timeout ) {
      this.is_timeout = is_timeout;
      return this;
    }

    @Override public DriverInfo build() {
      // No required fields, so no checkRequiredFields call.
      return new DriverInfo( this );
    }
  }
}
