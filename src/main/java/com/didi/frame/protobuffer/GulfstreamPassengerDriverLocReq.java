/*
 * Combines an ETA (eta, eta_distance and the string eta_str) with a repeated list of
 * DriverLocationInfo entries in one immutable Wire message. The list setter on Builder checks
 * elements for nulls, and both constructors pass the list through immutableCopyOf. No field is
 * required, so build performs no check. equals and hashCode cover all four fields.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;
import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REPEATED;

/**
 * 周边司机位置推送: eta in minutes, eta_distance in metres.
 */
public final class GulfstreamPassengerDriverLocReq extends Message {

  /**
   * These are not applied by the constructors, so unset fields stay null. eta_str has no default
   * constant.
   */
  public static final Integer DEFAULT_ETA = 0;
  public static final Integer DEFAULT_ETA_DISTANCE = 0;
  public static final List<DriverLocationInfo> DEFAULT_LOC = Collections.emptyList();

  @ProtoField( tag = 1, type = INT32 ) public final Integer eta;
  @ProtoField( tag = 2, type = INT32 ) public final Integer eta_distance;
  @ProtoField( tag = 3, type = STRING ) public final String eta_str;
  /**
   * Each element is encoded as a nested DriverLocationInfo, and the list keeps its order.
   */
  @ProtoField( tag = 4, messageType = DriverLocationInfo.class, label = REPEATED ) public final List<DriverLocationInfo> loc;

  public GulfstreamPassengerDriverLocReq( Integer eta, Integer eta_distance, String eta_str, List<DriverLocationInfo> loc ) {
    this.eta = eta;
    this.eta_distance = eta_distance;
    this.eta_str = eta_str;
    // The list is passed through the inherited immutableCopyOf helper instead of being stored as
    // given.
    this.loc = immutableCopyOf( loc );
  }

  private GulfstreamPassengerDriverLocReq( Builder builder ) {
    this( builder.eta, builder.eta_distance, builder.eta_str, builder.loc );
    setBuilder( builder );
  }

  @Override public boolean equals( Object other ) {
    if ( other == this ) return true;
    if ( !( other instanceof GulfstreamPassengerDriverLocReq ) ) return false;
    GulfstreamPassengerDriverLocReq o = (GulfstreamPassengerDriverLocReq) other;
    return equals( eta, o.eta )
        && equals( eta_distance, o.eta_distance )
        && equals( eta_str, o.eta_str )
        && equals( loc, o.loc );
  }

  @Override public int hashCode() {
    int result = hashCode;
    if ( result == 0 ) {
      result = eta != null ? eta.hashCode() : 0;
      result = result * 37 + ( eta_distance != null ? eta_distance.hashCode() : 0 );
      result = result * 37 + ( eta_str != null ? eta_str.hashCode() : 0 );
      // A null list contributes 1 rather than 0. Worked example with only eta = 3 set: 3, then
      // 111, then 4107, then 4107*37+1 = 151960.
      result = result * 37 + ( loc != null ? loc.hashCode() : 1 );
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<GulfstreamPassengerDriverLocReq> {

    public Integer eta;
    public Integer eta_distance;
    public String eta_str;
    public List<DriverLocationInfo> loc;

    public Builder() {
    }

    public Builder eta( Integer eta ) {
      this.eta = eta;
      return this;
    }

    public Builder eta_distance( Integer eta_distance ) {
      this.eta_distance = eta_distance;
      return this;
    }

    public Builder eta_str( String eta_str ) {
      this.eta_str = eta_str;
      return this;
    }

    public Builder loc( List<DriverLocationInfo> loc ) {
      // The inherited checkForNulls helper checks the elements before the list is kept.
      this.loc = checkForNulls( loc );
      return this;
    }

    /**
     * No field is REQUIRED, so nothing is checked before construction.
     */
    @Override public GulfstreamPassengerDriverLocReq build() {
      return new GulfstreamPassengerDriverLocReq( this );
    }
  }
}
