/*
 * Packages one driver's dirverId, an integer type and a list of Coordinate entries as an immutable
 * Wire protobuf message, which GulfstreamPassengerDriverLocReq carries as the elements of its
 * repeated loc field. Instances come from the public constructor or from Builder, whose build
 * hands its public fields straight to the private constructor. All fields are final, and equals
 * and hashCode cover all three, field by field.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;
import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REPEATED;

/**
 * 一个司机的最近坐标
 */
public final class DriverLocationInfo extends Message {

  /**
   * The constructors never apply these defaults: a field left unset stays null, so any reader that
   * needs a value must fall back to them itself.
   */
  public static final Long DEFAULT_DIRVERID = 0L;
  public static final Integer DEFAULT_TYPE = 0;
  public static final List<Coordinate> DEFAULT_COORDS = Collections.emptyList();

  /**
   * Declared UINT64 on the wire but held in a signed Long, so an id above Long.MAX_VALUE reads
   * back as a negative number.
   */
  @ProtoField( tag = 1, type = UINT64 ) public final Long dirverId;
  @ProtoField( tag = 2, type = INT32 ) public final Integer type;
  @ProtoField( tag = 3, messageType = Coordinate.class, label = REPEATED ) public final List<Coordinate> coords;

  public DriverLocationInfo( Long dirverId, Integer type, List<Coordinate> coords ) {
    this.dirverId = dirverId;
    this.type = type;
    // The list is passed through the inherited immutableCopyOf helper rather than stored as given.
    this.coords = immutableCopyOf( coords );
  }

  private DriverLocationInfo( Builder builder ) {
    this( builder.dirverId, builder.type, builder.coords );
    setBuilder( builder );
  }

  @Override public boolean equals( Object other ) {
    if ( other == this ) return true;
    if ( !( other instanceof DriverLocationInfo ) ) return false;
    DriverLocationInfo o = (DriverLocationInfo) other;
    return equals( dirverId, o.dirverId )
        && equals( type, o.type )
        && equals( coords, o.coords );
  }

  @Override public int hashCode() {
    // The inherited hashCode field caches the result, and 0 means not yet computed, so a message
    // whose hash works out to 0 is recomputed on every call, always with the same result.
    int result = hashCode;
    if ( result == 0 ) {
      result = dirverId != null ? dirverId.hashCode() : 0;
      result = result * 37 + ( type != null ? type.hashCode() : 0 );
      // A null list adds 1 instead of 0, so with every field null the steps are 0, then 0*37+0 =
      // 0, then 0*37+1 = 1.
      result = result * 37 + ( coords != null ? coords.hashCode() : 1 );
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<DriverLocationInfo> {

    public Long dirverId;
    public Integer type;
    public List<Coordinate> coords;

    public Builder() {
    }

    public Builder dirverId( Long dirverId ) {
      this.dirverId = dirverId;
      return this;
    }

    public Builder type( Integer type ) {
      this.type = type;
      return this;
    }

    public Builder coords( List<Coordinate> coords ) {
      // The inherited checkForNulls helper checks the elements before the list is stored.
      this.coords = checkForNulls( coords );
      return this;
    }

    @Override public DriverLocationInfo build() {
      return new DriverLocationInfo( this );
    }
  }
}
