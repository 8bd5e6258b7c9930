/*
 * Wraps one Coordinate pos and three INT32 values (distance, distance_enabled and arrived_time) in
 * an immutable Wire message. The message is built from the public constructor or through Builder;
 * no field is required, so any mix of nulls builds. equals and hashCode both cover all four fields
 * in declaration order.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;

/**
 * 司机位置: distance in metres, arrived_time in minutes.
 */
public final class DriverPos extends Message {

  /**
   * The constructors do not fill these in, so unset fields stay null. pos has no default constant.
   */
  public static final Integer DEFAULT_DISTANCE = 0;
  public static final Integer DEFAULT_DISTANCE_ENABLED = 0;
  public static final Integer DEFAULT_ARRIVED_TIME = 0;

  /**
   * With no type attribute, the field is encoded as a nested message of its declared class,
   * Coordinate.
   */
  @ProtoField( tag = 1 ) public final Coordinate pos;
  @ProtoField( tag = 2, type = INT32 ) public final Integer distance;
  /**
   * This is an ordinary INT32, not a boolean, so any int value round-trips. Nothing here gives
   * meaning to particular values.
   */
  @ProtoField( tag = 3, type = INT32 ) public final Integer distance_enabled;
  @ProtoField( tag = 4, type = INT32 ) public final Integer arrived_time;

  public DriverPos( Coordinate pos, Integer distance, Integer distance_enabled, Integer arrived_time ) {
    this.pos = pos;
    this.distance = distance;
    this.distance_enabled = distance_enabled;
    this.arrived_time = arrived_time;
  }

  private DriverPos( Builder builder ) {
    this( builder.pos, builder.distance, builder.distance_enabled, builder.arrived_time );
    // Runs only after the public constructor has assigned every field.
    setBuilder( builder );
  }

  @Override public boolean equals( Object other ) {
    if ( other == this ) return true;
    if ( !( other instanceof DriverPos ) ) return false;
    DriverPos o = (DriverPos) other;
    return equals( pos, o.pos )
        && equals( distance, o.distance )
        && equals( distance_enabled, o.distance_enabled )
        && equals( arrived_time, o.arrived_time );
  }

  @Override public int hashCode() {
    int result = hashCode;
    if ( result == 0 ) {
      // Worked example with only distance = 5 set: pos gives 0, then 0*37+5 = 5, then 5*37+0 =
      // 185, then 185*37+0 = 6845.
      result = pos != null ? pos.hashCode() : 0;
      result = result * 37 + ( distance != null ? distance.hashCode() : 0 );
      result = result * 37 + ( distance_enabled != null ? distance_enabled.hashCode() : 0 );
      result = result * 37 + ( arrived_time != null ? arrived_time.hashCode() : 0 );
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<DriverPos> {

    public Coordinate pos;
    public Integer distance;
    public Integer distance_enabled;
    public Integer arrived_time;

    public Builder() {
    }

    public Builder pos( Coordinate pos ) {
      this.pos = pos;
      return this;
    }

    public Builder distance( Integer distance ) {
      this.distance = distance;
      return this;
    }

    public Builder distance_enabled( Integer distance_enabled ) {
      this.distance_enabled = distance_enabled;
      return this;
    }

    public Builder arrived_time( Integer arrived_time ) {
      this.arrived_time = arrived_time;
      return this;
    }

    /**
     * No required fields exist here, so build skips checkRequiredFields and never refuses a
     * builder.
     */
    @Override public DriverPos build() {
      return new DriverPos( this );
    }
  }
}
