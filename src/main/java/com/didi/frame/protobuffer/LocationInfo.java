/*
 * A single track point: required x, y and a LocationType type, plus ten optional readings. These
 * are accuracy, direction and speed as doubles, three acceleration components and three yaw, roll
 * and pitch angles as floats, and an INT32 timestamp. Builder.build refuses to construct unless
 * the required fields are set, while the public constructor performs no such check.
 * OrderRealtimeFeeReq carries a list of these points as driving_track. equals and hashCode cover
 * all thirteen fields in declaration order.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.DOUBLE;
import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Datatype.FLOAT;
import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 轨迹点
 */
public final class LocationInfo extends Message {

  /**
   * Twelve of the thirteen fields have a default constant; type has none. The constructors never
   * apply these defaults, so unset fields remain null.
   */
  public static final Double DEFAULT_X = 0D;
  public static final Double DEFAULT_Y = 0D;
  public static final Double DEFAULT_ACCURACY = 0D;
  public static final Double DEFAULT_DIRECTION = 0D;
  public static final Double DEFAULT_SPEED = 0D;
  public static final Float DEFAULT_ACCELERATEDSPEEDX = 0F;
  public static final Float DEFAULT_ACCELERATEDSPEEDY = 0F;
  public static final Float DEFAULT_ACCELERATEDSPEEDZ = 0F;
  public static final Float DEFAULT_INCLUDEDANGLEYAW = 0F;
  public static final Float DEFAULT_INCLUDEDANGLEROLL = 0F;
  public static final Float DEFAULT_INCLUDEDANGLEPITCH = 0F;
  public static final Integer DEFAULT_TIMESTAMP = 0;

  /**
   * The REQUIRED label is enforced only by Builder.build through checkRequiredFields. The public
   * constructor accepts null here, as it does for y and type.
   */
  @ProtoField( tag = 1, type = DOUBLE, label = REQUIRED ) public final Double x;
  @ProtoField( tag = 2, type = DOUBLE, label = REQUIRED ) public final Double y;
  /**
   * Encoded as an ENUM, which puts the enum's integer value on the wire rather than its name.
   */
  @ProtoField( tag = 3, type = ENUM, label = REQUIRED ) public final LocationType type;
  @ProtoField( tag = 4, type = DOUBLE ) public final Double accuracy;
  @ProtoField( tag = 5, type = DOUBLE ) public final Double direction;
  @ProtoField( tag = 6, type = DOUBLE ) public final Double speed;
  /**
   * The acceleration and angle fields are FLOAT, 32-bit, and keep roughly seven significant
   * digits. The DOUBLE fields above keep roughly fifteen to sixteen.
   */
  @ProtoField( tag = 7, type = FLOAT ) public final Float acceleratedSpeedX;
  @ProtoField( tag = 8, type = FLOAT ) public final Float acceleratedSpeedY;
  @ProtoField( tag = 9, type = FLOAT ) public final Float acceleratedSpeedZ;
  @ProtoField( tag = 10, type = FLOAT ) public final Float includedAngleYaw;
  @ProtoField( tag = 11, type = FLOAT ) public final Float includedAngleRoll;
  @ProtoField( tag = 12, type = FLOAT ) public final Float includedAnglePitch;
  /**
   * INT32 limits timestamp to the signed 32-bit range, with a maximum of 2147483647.
   */
  @ProtoField( tag = 13, type = INT32 ) public final Integer timestamp;

  public LocationInfo( Double x, Double y, LocationType type, Double accuracy, Double direction, Double speed, Float acceleratedSpeedX, Float acceleratedSpeedY, Float acceleratedSpeedZ, Float includedAngleYaw, Float includedAngleRoll, Float includedAnglePitch, Integer timestamp ) {
    this.x = x;
    this.y = y;
    this.type = type;
    this.accuracy = accuracy;
    this.direction = direction;
    this.speed = speed;
    this.acceleratedSpeedX = acceleratedSpeedX;
    this.acceleratedSpeedY = acceleratedSpeedY;
    this.acceleratedSpeedZ = acceleratedSpeedZ;
    this.includedAngleYaw = includedAngleYaw;
    this.includedAngleRoll = includedAngleRoll;
    this.includedAnglePitch = includedAnglePitch;
    this.timestamp = timestamp;
  }

  private LocationInfo( Builder builder ) {
    this( builder.x, builder.y, builder.type, builder.accuracy, builder.direction, builder.speed, builder.acceleratedSpeedX, builder.acceleratedSpeedY, builder.acceleratedSpeedZ, builder.includedAngleYaw, builder.includedAngleRoll, builder.includedAnglePitch, builder.timestamp );
    setBuilder( builder );
  }

  @Override public boolean equals( Object other ) {
    if ( other == this ) return true;
    if ( !( other instanceof LocationInfo ) ) return false;
    LocationInfo o = (LocationInfo) other;
    // Every sensor reading takes part, so two points with the same x and y but a different speed
    // or angle are not equal.
    return equals( x, o.x )
        && equals( y, o.y )
        && equals( type, o.type )
        && equals( accuracy, o.accuracy )
        && equals( direction, o.direction )
        && equals( speed, o.speed )
        && equals( acceleratedSpeedX, o.acceleratedSpeedX )
        && equals( acceleratedSpeedY, o.acceleratedSpeedY )
        && equals( acceleratedSpeedZ, o.acceleratedSpeedZ )
        && equals( includedAngleYaw, o.includedAngleYaw )
        && equals( includedAngleRoll, o.includedAngleRoll )
        && equals( includedAnglePitch, o.includedAnglePitch )
        && equals( timestamp, o.timestamp );
  }

  @Override public int hashCode() {
    int result = hashCode;
    if ( result == 0 ) {
      // Worked example with only timestamp = 7 set: every earlier step stays 0, since 0*37+0 = 0,
      // and the last step gives 0*37+7 = 7. Nonzero double hashes early in the chain quickly wrap
      // around in int arithmetic.
      result = x != null ? x.hashCode() : 0;
      result = result * 37 + ( y != null ? y.hashCode() : 0 );
      result = result * 37 + ( type != null ? type.hashCode() : 0 );
      result = result * 37 + ( accuracy != null ? accuracy.hashCode() : 0 );
      result = result * 37 + ( direction != null ? direction.hashCode() : 0 );
      result = result * 37 + ( speed != null ? speed.hashCode() : 0 );
      result = result * 37 + ( acceleratedSpeedX != null ? acceleratedSpeedX.hashCode() : 0 );
      result = result * 37 + ( acceleratedSpeedY != null ? acceleratedSpeedY.hashCode() : 0 );
      result = result * 37 + ( acceleratedSpeedZ != null ? acceleratedSpeedZ.hashCode() : 0 );
      result = result * 37 + ( includedAngleYaw != null ? includedAngleYaw.hashCode() : 0 );
      result = result * 37 + ( includedAngleRoll != null ? includedAngleRoll.hashCode() : 0 );
      result = result * 37 + ( includedAnglePitch != null ? includedAnglePitch.hashCode() : 0 );
      result = result * 37 + ( timestamp != null ? timestamp.hashCode() : 0 );
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<LocationInfo> {

    /**
     * These builder fields are public and can be assigned directly. Each setter below only assigns
     * and returns the builder for chaining.
     */
    public Double x;
    public Double y;
    public LocationType type;
    public Double accuracy;
    public Double direction;
    public Double speed;
    public Float acceleratedSpeedX;
    public Float acceleratedSpeedY;
    public Float acceleratedSpeedZ;
    public Float includedAngleYaw;
    public Float includedAngleRoll;
    public Float includedAnglePitch;
    public Integer timestamp;

    public Builder() {
    }

    public Builder x( Double x ) {
      this.x = x;
      return this;
    }

    public Builder y( Double y ) {
      this.y = y;
      return this;
    }

    public Builder type( LocationType type ) {
      this.type = type;
      return this;
    }

    public Builder accuracy( Double accuracy ) {
      this.accuracy = accuracy;
      return this;
    }

    public Builder direction( Double direction ) {
      this.direction = direction;
      return this;
    }

    public Builder speed( Double speed ) {
      this.speed = speed;
      return this;
    }

    public Builder acceleratedSpeedX( Float acceleratedSpeedX ) {
      this.acceleratedSpeedX = acceleratedSpeedX;
      return this;
    }

    public Builder acceleratedSpeedY( Float acceleratedSpeedY ) {
      this.acceleratedSpeedY = acceleratedSpeedY;
      return this;
    }

    public Builder acceleratedSpeedZ( Float acceleratedSpeedZ ) {
      this.acceleratedSpeedZ = acceleratedSpeedZ;
      return this;
    }

    public Builder includedAngleYaw( Float includedAngleYaw ) {
      this.includedAngleYaw = includedAngleYaw;
      return this;
    }

    public Builder includedAngleRoll( Float includedAngleRoll ) {
      this.includedAngleRoll = includedAngleRoll;
      return this;
    }

    public Builder includedAnglePitch( Float includedAnglePitch ) {
      this.includedAnglePitch = includedAnglePitch;
      return this;
    }

    public Builder timestamp( Integer timestamp ) {
      this.timestamp = timestamp;
      return this;
    }

    @Override public LocationInfo build() {
      // The required-field check runs before the private constructor, so build never returns a
      // point that lacks x, y or type.
      checkRequiredFields();
      return new LocationInfo( this );
    }
  }
}
