/*
 * Immutable Wire message for a realtime order count request. It holds a repeated list of
 * LocationInfo entries in driving_track, a required nested DrivingFeeInfo, an optional string oid
 * and an INT32 timestamp. The nested Builder collects values, build() checks that fee_info is
 * present, and the private constructor passes everything to the public one, which runs the list
 * through immutableCopyOf. Equality and a cached hash cover all four fields.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class OrderRealtimeCountReq extends Message
{
  /**
   * An empty list is the default for the repeated field, and the other two constants give the
   * defaults for oid and timestamp.
   */
  public static final List<LocationInfo> DEFAULT_DRIVING_TRACK = Collections.emptyList();
  public static final String DEFAULT_OID = "";
  public static final Integer DEFAULT_TIMESTAMP = Integer.valueOf(0);

  @ProtoField(tag=1, messageType=LocationInfo.class, label=Message.Label.REPEATED)
  public final List<LocationInfo> driving_track;

  @ProtoField(tag=2, label=Message.Label.REQUIRED)
  public final DrivingFeeInfo fee_info;

  @ProtoField(tag=3, type=Message.Datatype.STRING)
  public final String oid;

  @ProtoField(tag=4, type=Message.Datatype.INT32)
  public final Integer timestamp;

  private OrderRealtimeCountReq(Builder builder)
  {
    this(builder.driving_track, builder.fee_info, builder.oid, builder.timestamp);
    setBuilder(builder);
  }

  public OrderRealtimeCountReq(List<LocationInfo> driving_track, DrivingFeeInfo fee_info, String oid, Integer timestamp)
  {
    // Only the repeated field is wrapped by immutableCopyOf; the other three values are stored as
    // given.
    this.driving_track = immutableCopyOf(driving_track);
    this.fee_info = fee_info;
    this.oid = oid;
    this.timestamp = timestamp;
  }

  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof OrderRealtimeCountReq)) return false;
    OrderRealtimeCountReq o2 = (OrderRealtimeCountReq)o;
    return (equals(this.driving_track, o2.driving_track)) && (equals(this.fee_info, o2.fee_info)) && (equals(this.oid, o2.oid)) && (equals(this.timestamp, o2.timestamp));
  }

  public int hashCode()
  {
    int result = this.hashCode;
    if (result == 0) {
      // A null list seeds the hash with 1, not the 0 used for the other fields. With every field
      // null, the steps give 1, 37, 1369, 50653.
      result = this.driving_track != null ? this.driving_track.hashCode() : 1;
      result = result * 37 + (this.fee_info != null ? this.fee_info.hashCode() : 0);
      result = result * 37 + (this.oid != null ? this.oid.hashCode() : 0);
      result = result * 37 + (this.timestamp != null ? this.timestamp.hashCode() : 0);
      this.hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<OrderRealtimeCountReq>
  {
    public List<LocationInfo> driving_track;
    public DrivingFeeInfo fee_info;
    public String oid;
    public Integer timestamp;

    public Builder()
    {
    }

    public Builder(OrderRealtimeCountReq message)
    {
      super(message);
      if (message == null) return;
      // The list goes through copyOf, while the scalar and nested fields are assigned directly.
      this.driving_track = OrderRealtimeCountReq.copyOf(message.driving_track);
      this.fee_info = message.fee_info;
      this.oid = message.oid;
      this.timestamp = message.timestamp;
    }

    public OrderRealtimeCountReq.Builder driving_track(List<LocationInfo> driving_track)
    {
      // Unlike the other setters, this one passes its argument through checkForNulls before
      // storing it.
      this.driving_track = checkForNulls(driving_track);
      return this;
    }

    public OrderRealtimeCountReq.Builder fee_info(DrivingFeeInfo fee_info)
    {
      this.fee_info = fee_info;
      return this;
    }

    public OrderRealtimeCountReq.Builder oid(String oid)
    {
      this.oid = oid;
      return this;
    }

    public OrderRealtimeCountReq.Builder timestamp(Integer timestamp)
    {
      this.timestamp = timestamp;
      return this;
    }

    public OrderRealtimeCountReq build()
    {
      // Only fee_info carries the REQUIRED label, so it is the one field that must be set before
      // build(); an empty or absent driving_track is accepted.
      checkRequiredFields();
      return new OrderRealtimeCountReq(this);
    }
  }
}
