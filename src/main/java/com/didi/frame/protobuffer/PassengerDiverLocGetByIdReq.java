/*
 * Holds an immutable Wire protobuf request of eight fields, with phone_num, lat and lng REQUIRED.
 * diverIds is the only repeated field, a list of unsigned 64-bit ids. The nested Builder collects
 * values, and build() enforces the three required fields. The private constructor then forwards
 * the values to the public one and takes over builder state through setBuilder. equals and
 * hashCode cover all eight fields, and the hash is cached after first use.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;
import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.DOUBLE;
import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REPEATED;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 按司机id取司机位置: channel a Product value.
 */
public final class PassengerDiverLocGetByIdReq extends Message {

  @ProtoField( tag = 1, type = STRING, label = REQUIRED ) public final String phone_num;
  @ProtoField( tag = 2, type = INT32 ) public final Integer role;
  /**
   * The boxed Doubles are compared with Double.equals, which treats 0.0 and -0.0 as different and
   * NaN as equal to itself. Two requests therefore compare equal or not by those rules for lat and
   * lng.
   */
  @ProtoField( tag = 3, type = DOUBLE, label = REQUIRED ) public final Double lat;
  @ProtoField( tag = 4, type = DOUBLE, label = REQUIRED ) public final Double lng;
  @ProtoField( tag = 5, type = INT32 ) public final Integer channel;
  /**
   * UINT64 values are held in a signed Java Long, so an id of 2^63 or more reads back negative;
   * for example, 2^63 appears as -2^63. Ordering or arithmetic on these ids must treat them as
   * unsigned.
   */
  @ProtoField( tag = 6, type = UINT64, label = REPEATED ) public final List<Long> diverIds;
  /**
   * Encoded by the enum's getValue number: HomePage 0, WaitPick 1, OnTrip 2. Enum.hashCode is
   * identity-based, so a set order_stat makes this message's hashCode differ between JVM runs.
   */
  @ProtoField( tag = 7, type = ENUM ) public final OrderStat order_stat;
  @ProtoField( tag = 8, type = INT32 ) public final Integer timestamp;

  /**
   * Skips checkRequiredFields, so a null phone_num, lat or lng is accepted here. Of the eight
   * fields, only diverIds passes through immutableCopyOf.
   */
  public PassengerDiverLocGetByIdReq( String phone_num, Integer role, Double lat, Double lng, Integer channel, List<Long> diverIds, OrderStat order_stat, Integer timestamp ) {
    this.phone_num = phone_num;
    this.role = role;
    this.lat = lat;
    this.lng = lng;
    this.channel = channel;
    this.diverIds = immutableCopyOf( diverIds );
    this.order_stat = order_stat;
    this.timestamp = timestamp;
  }

  private PassengerDiverLocGetByIdReq( Builder builder ) {
    this( builder.phone_num, builder.role, builder.lat, builder.lng, builder.channel, builder.diverIds, builder.order_stat, builder.timestamp );
    setBuilder( builder );
  }

  @Override public boolean equals( Object other ) {
    if ( other == this ) return true;
    if ( !( other instanceof PassengerDiverLocGetByIdReq ) ) return false;
    PassengerDiverLocGetByIdReq o = (PassengerDiverLocGetByIdReq) other;
    return equals( phone_num, o.phone_num )
        && equals( role, o.role )
        && equals( lat, o.lat )
        && equals( lng, o.lng )
        && equals( channel, o.channel )
        && equals( diverIds, o.diverIds )
        && equals( order_stat, o.order_stat )
        && equals( timestamp, o.timestamp );
  }

  /**
   * Null scalars and a null enum add 0, but a null diverIds adds 1. Because a cached 0 counts as
   * not computed, a request that hashes to 0 is recomputed on each call.
   */
  @Override public int hashCode() {
    int result = hashCode;
    if ( result == 0 ) {
      result = phone_num != null ? phone_num.hashCode() : 0;
      result = result * 37 + ( role != null ? role.hashCode() : 0 );
      result = result * 37 + ( lat != null ? lat.hashCode() : 0 );
      result = result * 37 + ( lng != null ? lng.hashCode() : 0 );
      result = result * 37 + ( channel != null ? channel.hashCode() : 0 );
      result = result * 37 + ( diverIds != null ? diverIds.hashCode() : 1 );
      result = result * 37 + ( order_stat != null ? order_stat.hashCode() : 0 );
      result = result * 37 + ( timestamp != null ? timestamp.hashCode() : 0 );
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<PassengerDiverLocGetByIdReq> {

    public String phone_num;
    public Integer role;
    public Double lat;
    public Double lng;
    public Integer channel;
    public List<Long> diverIds;
    public OrderStat order_stat;
    public Integer timestamp;

    public Builder() {
    }

    public Builder phone_num( String phone_num ) {
      this.phone_num = phone_num;
      return this;
    }

    public Builder role( Integer role ) {
      this.role = role;
      return this;
    }

    public Builder lat( Double lat ) {
      this.lat = lat;
      return this;
    }

    public Builder lng( Double lng ) {
      this.lng = lng;
      return this;
    }

    public Builder channel( Integer channel ) {
      this.channel = channel;
      return this;
    }

    /**
     * checkForNulls rejects a list with a null element only when the list is set through this
     * method, not when the public field is assigned directly.
     */
    public Builder diverIds( List<Long> diverIds ) {
      this.diverIds = checkForNulls( diverIds );
      return this;
    }

    public Builder order_stat( OrderStat order_stat ) {
      this.order_stat = order_stat;
      return this;
    }

    public Builder timestamp( Integer timestamp ) {
      this.timestamp = timestamp;
      return this;
    }

    /**
     * Fails if phone_num, lat or lng is still null, so this path never yields a request missing
     * the coordinates.
     */
    @Override public PassengerDiverLocGetByIdReq build() {
      checkRequiredFields();
      return new PassengerDiverLocGetByIdReq( this );
    }
  }
}
