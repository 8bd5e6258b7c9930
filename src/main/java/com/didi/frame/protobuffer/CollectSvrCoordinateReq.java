/*
 * Immutable Wire message carrying one coordinate sample for a phone. phone, lat and lng are
 * required, and nine optional fields give the coordinate system, motion data and a previous point.
 * Builder.build() checks the three required fields before construction; the public constructor
 * accepts nulls anywhere. All twelve fields take part in equals and hashCode in declaration order.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.BOOL;
import static com.squareup.wire.Message.Datatype.DOUBLE;
import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 乘客坐标上报
 */
public final class CollectSvrCoordinateReq extends Message {

  @ProtoField( tag = 1, type = STRING, label = REQUIRED ) public final String phone;
  /**
   * A boxed Double, so a missing value is null rather than 0.0. lat comes before lng here, but
   * pre_lng precedes pre_lat below, so positional constructor calls must follow each order
   * exactly.
   */
  @ProtoField( tag = 2, type = DOUBLE, label = REQUIRED ) public final Double lat;
  @ProtoField( tag = 3, type = DOUBLE, label = REQUIRED ) public final Double lng;
  /**
   * Optional, with no default constant; null when no coordinate system is given.
   */
  @ProtoField( tag = 4, type = ENUM ) public final CoordinateType type;
  /**
   * A boxed Boolean, so null, false and true are three different states to equals.
   */
  @ProtoField( tag = 5, type = BOOL ) public final Boolean pull_peer;
  @ProtoField( tag = 6, type = INT32 ) public final Integer state;
  @ProtoField( tag = 7, type = DOUBLE ) public final Double accuracy;
  @ProtoField( tag = 8, type = STRING ) public final String gps_source;
  @ProtoField( tag = 9, type = DOUBLE ) public final Double speed;
  @ProtoField( tag = 10, type = DOUBLE ) public final Double direction;
  /**
   * pre_lng is tag 11 and pre_lat is tag 12, the reverse of the lat/lng order above.
   */
  @ProtoField( tag = 11, type = DOUBLE ) public final Double pre_lng;
  @ProtoField( tag = 12, type = DOUBLE ) public final Double pre_lat;

  /**
   * Twelve positional arguments; swapping two Double or two String arguments still compiles, while
   * the named Builder setters avoid such order mistakes.
   */
  public CollectSvrCoordinateReq( String phone, Double lat, Double lng, CoordinateType type, Boolean pull_peer, Integer state, Double accuracy, String gps_source, Double speed, Double direction, Double pre_lng, Double pre_lat ) {
    this.phone = phone;
    this.lat = lat;
    this.lng = lng;
    this.type = type;
    this.pull_peer = pull_peer;
    this.state = state;
    this.accuracy = accuracy;
    this.gps_source = gps_source;
    this.speed = speed;
    this.direction = direction;
    this.pre_lng = pre_lng;
    this.pre_lat = pre_lat;
  }

  /**
   * setBuilder hands the builder's unknown fields to the base Message after the fields are
   * assigned.
   */
  private CollectSvrCoordinateReq( Builder builder ) {
    this( builder.phone, builder.lat, builder.lng, builder.type, builder.pull_peer, builder.state, builder.accuracy, builder.gps_source, builder.speed, builder.direction, builder.pre_lng, builder.pre_lat );
    setBuilder( builder );
  }

  @Override public boolean equals( Object other ) {
    if ( other == this ) return true;
    if ( !( other instanceof CollectSvrCoordinateReq ) ) return false;
    CollectSvrCoordinateReq o = (CollectSvrCoordinateReq) other;
    // Double fields compare through Double.equals, so 0.0 and -0.0 differ and NaN equals NaN.
    return equals( phone, o.phone )
        && equals( lat, o.lat )
        && equals( lng, o.lng )
        && equals( type, o.type )
        && equals( pull_peer, o.pull_peer )
        && equals( state, o.state )
        && equals( accuracy, o.accuracy )
        && equals( gps_source, o.gps_source )
        && equals( speed, o.speed )
        && equals( direction, o.direction )
        && equals( pre_lng, o.pre_lng )
        && equals( pre_lat, o.pre_lat );
  }

  @Override public int hashCode() {
    // Enum hashCode is identity-based, so the cached hash of a message with type set can differ
    // between processes.
    int result = hashCode;
    if ( result == 0 ) {
      result = phone != null ? phone.hashCode() : 0;
      result = result * 37 + ( lat != null ? lat.hashCode() : 0 );
      result = result * 37 + ( lng != null ? lng.hashCode() : 0 );
      result = result * 37 + ( type != null ? type.hashCode() : 0 );
      result = result * 37 + ( pull_peer != null ? pull_peer.hashCode() : 0 );
      result = result * 37 + ( state != null ? state.hashCode() : 0 );
      result = result * 37 + ( accuracy != null ? accuracy.hashCode() : 0 );
      result = result * 37 + ( gps_source != null ? gps_source.hashCode() : 0 );
      result = result * 37 + ( speed != null ? speed.hashCode() : 0 );
      result = result * 37 + ( direction != null ? direction.hashCode() : 0 );
      result = result * 37 + ( pre_lng != null ? pre_lng.hashCode() : 0 );
      result = result * 37 + ( pre_lat != null ? pre_lat.hashCode() : 0 );
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<CollectSvrCoordinateReq> {

    /**
     * The public fields mirror the message; build() reads them directly, so assigning a field has
     * the same effect as calling its setter.
     */
    public String phone;
    public Double lat;
    public Double lng;
    public CoordinateType type;
    public Boolean pull_peer;
    public Integer state;
    public Double accuracy;
    public String gps_source;
    public Double speed;
    public Double direction;
    public Double pre_lng;
    public Double pre_lat;

    public Builder() {
    }

    public Builder phone( String phone ) {
      this.phone = phone;
      return this;
    }

    /**
     * Setters do no validation; lat and lng accept any Double, including NaN or null.
     */
    public Builder lat( Double lat ) {
      this.lat = lat;
      return this;
    }

    public Builder lng( Double lng ) {
      this.lng = lng;
      return this;
    }

    public Builder type( CoordinateType type ) {
      this.type = type;
      return this;
    }

    public Builder pull_peer( Boolean pull_peer ) {
      this.pull_peer = pull_peer;
      return this;
    }

    public Builder state( Integer state ) {
      this.state = state;
      return this;
    }

    public Builder accuracy( Double accuracy ) {
      this.accuracy = accuracy;
      return this;
    }

    public Builder gps_source( String gps_source ) {
      this.gps_source = gps_source;
      return this;
    }

    public Builder speed( Double speed ) {
      this.speed = speed;
      return this;
    }

    public Builder direction( Double direction ) {
      this.direction = direction;
      return this;
    }

    public Builder pre_lng( Double pre_lng ) {
      this.pre_lng = pre_lng;
      return this;
    }

    public Builder pre_lat( Double pre_lat ) {
      this.pre_lat = pre_lat;
      return this;
    }

    @Override public CollectSvrCoordinateReq build() {
      // Throws IllegalStateException if phone, lat or lng is null; optional fields may stay null.
      checkRequiredFields();
      return new CollectSvrCoordinateReq( this );
    }
  }
}
