/*
 * Groups a REQUIRED oid, a total_fee string, a repeated list of FeeInfoItem lines and a repeated
 * list of LocationInfo track points into one immutable Wire message. Builder.build checks oid
 * before constructing. The list setters check elements for nulls, and the constructor passes each
 * list through immutableCopyOf. Each nested LocationInfo carries its own required x, y and type.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;
import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REPEATED;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 行程中实时计价推送(新): the fee items and the track since the last push.
 */
public final class OrderRealtimeFeeReq extends Message {

  /**
   * Only the two lists have defaults, both empty. The constructors do not substitute them, so
   * unset fields are whatever the constructor assigns.
   */
  public static final List<FeeInfoItem> DEFAULT_FEE_INFO = Collections.emptyList();
  public static final List<LocationInfo> DEFAULT_DRIVING_TRACK = Collections.emptyList();

  @ProtoField( tag = 1, type = STRING, label = REQUIRED ) public final String oid;
  /**
   * A free-form string; nothing here checks it against the fee_info values or sums them.
   */
  @ProtoField( tag = 2, type = STRING ) public final String total_fee;
  @ProtoField( tag = 3, messageType = FeeInfoItem.class, label = REPEATED ) public final List<FeeInfoItem> fee_info;
  @ProtoField( tag = 4, messageType = LocationInfo.class, label = REPEATED ) public final List<LocationInfo> driving_track;

  public OrderRealtimeFeeReq( String oid, String total_fee, List<FeeInfoItem> fee_info, List<LocationInfo> driving_track ) {
    this.oid = oid;
    this.total_fee = total_fee;
    // Each list goes through the inherited immutableCopyOf helper on its own rather than being
    // stored as passed.
    this.fee_info = immutableCopyOf( fee_info );
    this.driving_track = immutableCopyOf( driving_track );
  }

  private OrderRealtimeFeeReq( Builder builder ) {
    this( builder.oid, builder.total_fee, builder.fee_info, builder.driving_track );
    setBuilder( builder );
  }

  @Override public boolean equals( Object other ) {
    if ( other == this ) return true;
    if ( !( other instanceof OrderRealtimeFeeReq ) ) return false;
    OrderRealtimeFeeReq o = (OrderRealtimeFeeReq) other;
    return equals( oid, o.oid )
        && equals( total_fee, o.total_fee )
        && equals( fee_info, o.fee_info )
        && equals( driving_track, o.driving_track );
  }

  @Override public int hashCode() {
    int result = hashCode;
    if ( result == 0 ) {
      result = oid != null ? oid.hashCode() : 0;
      result = result * 37 + ( total_fee != null ? total_fee.hashCode() : 0 );
      // Each null list adds 1 instead of 0. With every field null the steps are 0, 0, then 0*37+1
      // = 1, then 1*37+1 = 38.
      result = result * 37 + ( fee_info != null ? fee_info.hashCode() : 1 );
      result = result * 37 + ( driving_track != null ? driving_track.hashCode() : 1 );
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<OrderRealtimeFeeReq> {

    public String oid;
    public String total_fee;
    public List<FeeInfoItem> fee_info;
    public List<LocationInfo> driving_track;

    public Builder() {
    }

    public Builder oid( String oid ) {
      this.oid = oid;
      return this;
    }

    public Builder total_fee( String total_fee ) {
      this.total_fee = total_fee;
      return this;
    }

    public Builder fee_info( List<FeeInfoItem> fee_info ) {
      // The inherited checkForNulls helper checks the fee items before they are stored.
      // driving_track gets the same check below.
      this.fee_info = checkForNulls( fee_info );
      return this;
    }

    public Builder driving_track( List<LocationInfo> driving_track ) {
      this.driving_track = checkForNulls( driving_track );
      return this;
    }

    @Override public OrderRealtimeFeeReq build() {
      // checkRequiredFields runs first, so build never constructs a message without oid. The
      // nested LocationInfo elements are checked only when they themselves are built.
      checkRequiredFields();
      return new OrderRealtimeFeeReq( this );
    }
  }
}
