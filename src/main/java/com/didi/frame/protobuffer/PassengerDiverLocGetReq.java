/*
 * Holds an immutable Wire protobuf request of nine fields with no repeated fields. phone_num, lat
 * and lng are REQUIRED, and the optional fields include radius and the order_stat enum. Values go
 * into the nested Builder, whose build() enforces the required fields before the private
 * constructor forwards them to the public one. equals and hashCode cover all nine fields, and the
 * hash is cached after the first call.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.DOUBLE;
import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 按位置取周边司机: radius in metres, channel a Product value.
 */
public final class PassengerDiverLocGetReq extends Message {

  @ProtoField( tag = 1, type = STRING, label = REQUIRED ) public final String phone_num;
  @ProtoField( tag = 2, type = INT32 ) public final Integer role;
  @ProtoField( tag = 3, type = DOUBLE, label = REQUIRED ) public final Double lat;
  @ProtoField( tag = 4, type = DOUBLE, label = REQUIRED ) public final Double lng;
  /**
   * Optional with no default constant. When unset, radius stays null and is left out of the
   * encoded message.
   */
  @ProtoField( tag = 5, type = DOUBLE ) public final Double radius;
  @ProtoField( tag = 6, type = INT32 ) public final Integer channel;
  @ProtoField( tag = 7, type = INT32 ) public final Integer type;
  /**
   * Encoded by the enum's getValue number. Its hash comes from Enum.hashCode, which is
   * identity-based, so the message hash is not stable across JVM runs.
   */
  @ProtoField( tag = 8, type = ENUM ) public final OrderStat order_stat;
  @ProtoField( tag = 9, type = INT32 ) public final Integer timestamp;

  /**
   * Skips checkRequiredFields, so null required fields are accepted here. All nine values are
   * stored exactly as given.
   */
  public PassengerDiverLocGetReq( String phone_num, Integer role, Double lat, Double lng, Double radius, Integer channel, Integer type, OrderStat order_stat, Integer timestamp ) {
    this.phone_num = phone_num;
    this.role = role;
    this.lat = lat;
    this.lng = lng;
    this.radius = radius;
    this.channel = channel;
    this.type = type;
    this.order_stat = order_stat;
    this.timestamp = timestamp;
  }

  private PassengerDiverLocGetReq( Builder builder ) {
    this( builder.phone_num, builder.role, builder.lat, builder.lng, builder.radius, builder.channel, builder.type, builder.order_stat, builder.timestamp );
    setBuilder( builder );
  }

  /**
   * All nine fields must match. A request differing only in radius, such as 500.0 against 500.5,
   * is unequal, and lat and lng follow Double.equals, where 0.0 differs from -0.0.
   */
  @Override public boolean equals( Object other ) {
    if ( other == this ) return true;
    if ( !( other instanceof PassengerDiverLocGetReq ) ) return false;
    PassengerDiverLocGetReq o = (PassengerDiverLocGetReq) other;
    return equals( phone_num, o.phone_num )
        && equals( role, o.role )
        && equals( lat, o.lat )
        && equals( lng, o.lng )
        && equals( radius, o.radius )
        && equals( channel, o.channel )
        && equals( type, o.type )
        && equals( order_stat, o.order_stat )
        && equals( timestamp, o.timestamp );
  }

  /**
   * Example: with only role = 2 and channel = 3 set, the steps give 0, 2, 74, 2738, 101306 and
   * then 101306*37+3 = 3748325. Then 138688025 follows, and the next multiply by 37 overflows int
   * and wraps to 836489629. The final step wraps again to 885345201, which is cached.
   */
  @Override public int hashCode() {
    int result = hashCode;
    if ( result == 0 ) {
      result = phone_num != null ? phone_num.hashCode() : 0;
      result = result * 37 + ( role != null ? role.hashCode() : 0 );
      result = result * 37 + ( lat != null ? lat.hashCode() : 0 );
      result = result * 37 + ( lng != null ? lng.hashCode() : 0 );
      result = result * 37 + ( radius != null ? radius.hashCode() : 0 );
      result = result * 37 + ( channel != null ? channel.hashCode() : 0 );
      result = result * 37 + ( type != null ? type.hashCode() : 0 );
      result = result * 37 + ( order_stat != null ? order_stat.hashCode() : 0 );
      result = result * 37 + ( timestamp != null ? timestamp.hashCode() : 0 );
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<PassengerDiverLocGetReq> {

    public String phone_num;
    public Integer role;
    public Double lat;
    public Double lng;
    public Double radius;
    public Integer channel;
    public Integer type;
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

    public Builder radius( Double radius ) {
      this.radius = radius;
      return this;
    }

    public Builder channel( Integer channel ) {
      this.channel = channel;
      return this;
    }

    public Builder type( Integer type ) {
      this.type = type;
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
     * Fails when phone_num, lat or lng is null. Only after that check does the private constructor
     * run.
     */
    @Override public PassengerDiverLocGetReq build() {
      checkRequiredFields();
      return new PassengerDiverLocGetReq( this );
    }
  }
}
