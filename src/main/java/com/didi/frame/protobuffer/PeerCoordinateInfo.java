/*
 * Immutable protobuf message carrying a peer's position for a local id, plus a distance, a wait
 * time and an is_arrived_limited flag; coordinate is a nested Coordinate message. Values flow from
 * the Builder setters into build, which runs the public constructor and then setBuilder. No field
 * is REQUIRED, so every field, including coordinate, may be null after build, and readers must
 * handle that.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.BOOL;
import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Datatype.UINT64;

/**
 * 对端坐标: local_id is the order id the position belongs to, distance in metres, wait_time in
 * minutes.
 */
public final class PeerCoordinateInfo extends Message {

  /**
   * Defaults for the absent scalar fields. The constructor does not substitute them, so unset
   * distance, wait_time and is_arrived_limited stay null.
   */
  public static final Integer DEFAULT_DISTANCE = 0;
  public static final Integer DEFAULT_WAIT_TIME = 0;
  public static final Boolean DEFAULT_IS_ARRIVED_LIMITED = false;

  @ProtoField( tag = 1, type = STRING ) public final String local_id;
  /**
   * Declared UINT64 on the wire but held in a signed Long, so ids of 2^63 or more show up as
   * negative numbers in Java.
   */
  @ProtoField( tag = 2, type = UINT64 ) public final Long peer_id;
  @ProtoField( tag = 3 ) public final Coordinate coordinate;
  @ProtoField( tag = 4, type = INT32 ) public final Integer distance;
  @ProtoField( tag = 5, type = INT32 ) public final Integer wait_time;
  @ProtoField( tag = 6, type = BOOL ) public final Boolean is_arrived_limited;

  public PeerCoordinateInfo( String local_id, Long peer_id, Coordinate coordinate, Integer distance, Integer wait_time, Boolean is_arrived_limited ) {
    this.local_id = local_id;
    this.peer_id = peer_id;
    this.coordinate = coordinate;
    this.distance = distance;
    this.wait_time = wait_time;
    this.is_arrived_limited = is_arrived_limited;
  }

  private PeerCoordinateInfo( Builder builder ) {
    this( builder.local_id, builder.peer_id, builder.coordinate, builder.distance, builder.wait_time, builder.is_arrived_limited );
    setBuilder( builder );
  }

  /**
   * Value equality over all six fields. Coordinate is compared through Coordinate's own equals, so
   * two infos match only if their nested positions match too.
   */
  @Override public boolean equals( Object other ) {
    if ( other == this ) return true;
    if ( !( other instanceof PeerCoordinateInfo ) ) return false;
    PeerCoordinateInfo o = (PeerCoordinateInfo) other;
    return equals( local_id, o.local_id )
        && equals( peer_id, o.peer_id )
        && equals( coordinate, o.coordinate )
        && equals( distance, o.distance )
        && equals( wait_time, o.wait_time )
        && equals( is_arrived_limited, o.is_arrived_limited );
  }

  /**
   * Folds the fields in tag order with multiplier 37 and caches the result in the inherited field.
   * For example, local_id null, peer_id 1L and every other field null gives 1, then 37, 1369,
   * 50653 and finally 1874161. Swapping which field holds the 1 changes the hash.
   */
  @Override public int hashCode() {
    int result = hashCode;
    if ( result == 0 ) {
      result = local_id != null ? local_id.hashCode() : 0;
      result = result * 37 + ( peer_id != null ? peer_id.hashCode() : 0 );
      result = result * 37 + ( coordinate != null ? coordinate.hashCode() : 0 );
      result = result * 37 + ( distance != null ? distance.hashCode() : 0 );
      result = result * 37 + ( wait_time != null ? wait_time.hashCode() : 0 );
      result = result * 37 + ( is_arrived_limited != null ? is_arrived_limited.hashCode() : 0 );
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<PeerCoordinateInfo> {

    public String local_id;
    public Long peer_id;
    public Coordinate coordinate;
    public Integer distance;
    public Integer wait_time;
    public Boolean is_arrived_limited;

    public Builder() {
    }

    public Builder local_id( String local_id ) {
      this.local_id = local_id;
      return this;
    }

    public Builder peer_id( Long peer_id ) {
      this.peer_id = peer_id;
      return this;
    }

    public Builder coordinate( Coordinate coordinate ) {
      this.coordinate = coordinate;
      return this;
    }

    public Builder distance( Integer distance ) {
      this.distance = distance;
      return this;
    }

    public Builder wait_time( Integer wait_time ) {
      this.wait_time = wait_time;
      return this;
    }

    public Builder is_arrived_limited( Boolean is_arrived_limited ) {
      this.is_arrived_limited = is_arrived_limited;
      return this;
    }

    @Override public PeerCoordinateInfo build() {
      return new PeerCoordinateInfo( this );
    }
  }
}
