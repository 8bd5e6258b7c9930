/*
 * Immutable Wire message for one point, with x and y required and the coordinate system, angle and
 * timestamp optional. Builder.build() enforces x and y. Default constants exist but the
 * constructor never applies them, so an unset field reads as null.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.DOUBLE;
import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 坐标: x is the longitude, y the latitude.
 */
public final class Coordinate extends Message {

  /**
   * For callers that substitute values for absent fields; the fields themselves stay null when
   * unset.
   */
  public static final Double DEFAULT_X = 0D;
  public static final Double DEFAULT_Y = 0D;
  public static final Double DEFAULT_ANGLE = 0D;
  public static final Integer DEFAULT_TIMESTAMP = 0;

  @ProtoField( tag = 1, type = DOUBLE, label = REQUIRED ) public final Double x;
  @ProtoField( tag = 2, type = DOUBLE, label = REQUIRED ) public final Double y;
  /**
   * Kept as null when absent, so the coordinate system of x and y is then unstated.
   */
  @ProtoField( tag = 3, type = ENUM ) public final CoordinateType type;
  @ProtoField( tag = 4, type = DOUBLE ) public final Double angle;
  /**
   * INT32 stored in a boxed Integer; no unit or range is checked here.
   */
  @ProtoField( tag = 5, type = INT32 ) public final Integer timestamp;

  public Coordinate( Double x, Double y, CoordinateType type, Double angle, Integer timestamp ) {
    this.x = x;
    this.y = y;
    this.type = type;
    this.angle = angle;
    this.timestamp = timestamp;
  }

  private Coordinate( Builder builder ) {
    this( builder.x, builder.y, builder.type, builder.angle, builder.timestamp );
    setBuilder( builder );
  }

  @Override public boolean equals( Object other ) {
    if ( other == this ) return true;
    if ( !( other instanceof Coordinate ) ) return false;
    Coordinate o = (Coordinate) other;
    // Double.equals compares bit patterns, so 0.0 and -0.0 count as different coordinates here.
    return equals( x, o.x )
        && equals( y, o.y )
        && equals( type, o.type )
        && equals( angle, o.angle )
        && equals( timestamp, o.timestamp );
  }

  @Override public int hashCode() {
    // Example: x 0.0, y 0.0 and the rest null give Double.hashCode(0.0)=0 at every step, so the
    // result 0 is never cached and is recomputed on each call.
    int result = hashCode;
    if ( result == 0 ) {
      result = x != null ? x.hashCode() : 0;
      result = result * 37 + ( y != null ? y.hashCode() : 0 );
      result = result * 37 + ( type != null ? type.hashCode() : 0 );
      result = result * 37 + ( angle != null ? angle.hashCode() : 0 );
      result = result * 37 + ( timestamp != null ? timestamp.hashCode() : 0 );
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<Coordinate> {

    public Double x;
    public Double y;
    public CoordinateType type;
    public Double angle;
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

    public Builder type( CoordinateType type ) {
      this.type = type;
      return this;
    }

    public Builder angle( Double angle ) {
      this.angle = angle;
      return this;
    }

    public Builder timestamp( Integer timestamp ) {
      this.timestamp = timestamp;
      return this;
    }

    @Override public Coordinate build() {
      // Throws IllegalStateException when x or y is null.
      checkRequiredFields();
      return new Coordinate( this );
    }
  }
}
