/*
 * Holds an immutable Wire protobuf message of thirteen fields. Only oid is REQUIRED, and the rest
 * are eight optional integers, one string and three embedded messages. The nested Builder gathers
 * the values, build() checks oid, and the private constructor forwards everything to the public
 * one before calling setBuilder. equals compares all thirteen fields in order, and hashCode folds
 * them with a multiplier of 37, caching the result in the inherited hashCode field.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 订单状态推送
 */
public final class PassengerOrderStatusReq extends Message {

  /**
   * There are eight defaults, one per Integer field, all 0. The constructor never applies them, so
   * an unset field stays null, and readers must map null to these values themselves.
   */
  public static final Integer DEFAULT_STATUS = 0;
  public static final Integer DEFAULT_SUB_STATUS = 0;
  public static final Integer DEFAULT_DRIVER_NUM = 0;
  public static final Integer DEFAULT_TIME_OUT = 0;
  public static final Integer DEFAULT_IS_ARRIVED = 0;
  public static final Integer DEFAULT_CONSULT_STATUS = 0;
  public static final Integer DEFAULT_STRIVE_ORDER_DRIVER_NUM = 0;
  public static final Integer DEFAULT_COUNT_DOWN_TIME = 0;

  /**
   * Only oid is enforced; every other field may be absent. Code that reads status, driver_num or
   * another Integer into an int must check for null first, or unboxing throws
   * NullPointerException.
   */
  @ProtoField( tag = 1, type = STRING, label = REQUIRED ) public final String oid;
  @ProtoField( tag = 2, type = INT32 ) public final Integer status;
  @ProtoField( tag = 3, type = INT32 ) public final Integer sub_status;
  @ProtoField( tag = 4, type = INT32 ) public final Integer driver_num;
  @ProtoField( tag = 5, type = INT32 ) public final Integer time_out;
  @ProtoField( tag = 6, type = INT32 ) public final Integer is_arrived;
  @ProtoField( tag = 7, type = INT32 ) public final Integer consult_status;
  @ProtoField( tag = 8, type = INT32 ) public final Integer strive_order_driver_num;
  @ProtoField( tag = 9, type = INT32 ) public final Integer count_down_time;
  @ProtoField( tag = 10, type = STRING ) public final String push_passenger_msg;
  /**
   * These three fields have no type, so each is an embedded message of its declared class. The
   * nested messages' own equals and hashCode feed into this message's.
   */
  @ProtoField( tag = 11 ) public final DriverInfo driver_info;
  @ProtoField( tag = 12 ) public final DriverPos driver_pos;
  @ProtoField( tag = 13 ) public final ConsultInfo consult_info;

  /**
   * Skips checkRequiredFields, so a null oid is accepted here. All thirteen values are stored
   * exactly as given.
   */
  public PassengerOrderStatusReq( String oid, Integer status, Integer sub_status, Integer driver_num, Integer time_out, Integer is_arrived, Integer consult_status, Integer strive_order_driver_num, Integer count_down_time, String push_passenger_msg, DriverInfo driver_info, DriverPos driver_pos, ConsultInfo consult_info ) {
    this.oid = oid;
    this.status = status;
    this.sub_status = sub_status;
    this.driver_num = driver_num;
    this.time_out = time_out;
    this.is_arrived = is_arrived;
    this.consult_status = consult_status;
    this.strive_order_driver_num = strive_order_driver_num;
    this.count_down_time = count_down_time;
    this.push_passenger_msg = push_passenger_msg;
    this.driver_info = driver_info;
    this.driver_pos = driver_pos;
    this.consult_info = consult_info;
  }

  /**
   * The public constructor must run before setBuilder, because final fields have to be assigned
   * first. setBuilder then lets Message take over builder state beyond the declared fields.
   */
  private PassengerOrderStatusReq( Builder builder ) {
    this( builder.oid, builder.status, builder.sub_status, builder.driver_num, builder.time_out, builder.is_arrived, builder.consult_status, builder.strive_order_driver_num, builder.count_down_time, builder.push_passenger_msg, builder.driver_info, builder.driver_pos, builder.consult_info );
    setBuilder( builder );
  }

  /**
   * instanceof returns false for null and for other types. Field comparison then uses Message's
   * null-safe equals, and && stops at the first unequal field.
   */
  @Override public boolean equals( Object other ) {
    if ( other == this ) return true;
    if ( !( other instanceof PassengerOrderStatusReq ) ) return false;
    PassengerOrderStatusReq o = (PassengerOrderStatusReq) other;
    return equals( oid, o.oid )
        && equals( status, o.status )
        && equals( sub_status, o.sub_status )
        && equals( driver_num, o.driver_num )
        && equals( time_out, o.time_out )
        && equals( is_arrived, o.is_arrived )
        && equals( consult_status, o.consult_status )
        && equals( strive_order_driver_num, o.strive_order_driver_num )
        && equals( count_down_time, o.count_down_time )
        && equals( push_passenger_msg, o.push_passenger_msg )
        && equals( driver_info, o.driver_info )
        && equals( driver_pos, o.driver_pos )
        && equals( consult_info, o.consult_info );
  }

  /**
   * Example: with only status = 1 and sub_status = 2 set, the result goes 0, 1 and then 1*37+2 =
   * 39. The eleven null fields after it each multiply by 37, wrapping around int. A result of
   * exactly 0 is never treated as cached and is recomputed on every call.
   */
  @Override public int hashCode() {
    int result = hashCode;
    if ( result == 0 ) {
      result = oid != null ? oid.hashCode() : 0;
      result = result * 37 + ( status != null ? status.hashCode() : 0 );
      result = result * 37 + ( sub_status != null ? sub_status.hashCode() : 0 );
      result = result * 37 + ( driver_num != null ? driver_num.hashCode() : 0 );
      result = result * 37 + ( time_out != null ? time_out.hashCode() : 0 );
      result = result * 37 + ( is_arrived != null ? is_arrived.hashCode() : 0 );
      result = result * 37 + ( consult_status != null ? consult_status.hashCode() : 0 );
      result = result * 37 + ( strive_order_driver_num != null ? strive_order_driver_num.hashCode() : 0 );
      result = result * 37 + ( count_down_time != null ? count_down_time.hashCode() : 0 );
      result = result * 37 + ( push_passenger_msg != null ? push_passenger_msg.hashCode() : 0 );
      result = result * 37 + ( driver_info != null ? driver_info.hashCode() : 0 );
      result = result * 37 + ( driver_pos != null ? driver_pos.hashCode() : 0 );
      result = result * 37 + ( consult_info != null ? consult_info.hashCode() : 0 );
      hashCode = result;
    }
    return result;
  }

  /**
   * The fields are public and can be set directly or through the setters, which return the builder
   * for chaining. build() reads whatever the fields hold when it is called.
   */
  public static final class Builder extends Message.Builder<PassengerOrderStatusReq> {

    public String oid;
    public Integer status;
    public Integer sub_status;
    public Integer driver_num;
    public Integer time_out;
    public Integer is_arrived;
    public Integer consult_status;
    public Integer strive_order_driver_num;
    public Integer count_down_time;
    public String push_passenger_msg;
    public DriverInfo driver_info;
    public DriverPos driver_pos;
    public ConsultInfo consult_info;

    public Builder() {
    }

    public Builder oid( String oid ) {
      this.oid = oid;
      return this;
    }

    public Builder status( Integer status ) {
      this.status = status;
      return this;
    }

    public Builder sub_status( Integer sub_status ) {
      this.sub_status = sub_status;
      return this;
    }

    public Builder driver_num( Integer driver_num ) {
      this.driver_num = driver_num;
      return this;
    }

    public Builder time_out( Integer time_out ) {
      this.time_out = time_out;
      return this;
    }

    public Builder is_arrived( Integer is_arrived ) {
      this.is_arrived = is_arrived;
      return this;
    }

    public Builder consult_status( Integer consult_status ) {
      this.consult_status = consult_status;
      return this;
    }

    public Builder strive_order_driver_num( Integer strive_order_driver_num ) {
      this.strive_order_driver_num = strive_order_driver_num;
      return this;
    }

    public Builder count_down_time( Integer count_down_time ) {
      this.count_down_time = count_down_time;
      return this;
    }

    public Builder push_passenger_msg( String push_passenger_msg ) {
      this.push_passenger_msg = push_passenger_msg;
      return this;
    }

    public Builder driver_info( DriverInfo driver_info ) {
      this.driver_info = driver_info;
      return this;
    }

    public Builder driver_pos( DriverPos driver_pos ) {
      this.driver_pos = driver_pos;
      return this;
    }

    public Builder consult_info( ConsultInfo consult_info ) {
      this.consult_info = consult_info;
      return this;
    }

    /**
     * Fails while oid is null, so this path never produces a message without an order id.
     */
    @Override public PassengerOrderStatusReq build() {
      checkRequiredFields();
      return new PassengerOrderStatusReq( this );
    }
  }
}
