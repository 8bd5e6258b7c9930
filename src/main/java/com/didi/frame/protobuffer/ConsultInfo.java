/*
 * Immutable Wire message of three optional strings. Any of them may be null, since neither the
 * constructor nor build() checks anything.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.STRING;

/**
 * 协商信息
 */
public final class ConsultInfo extends Message {

  /**
   * Carried as a string and not parsed into a number here.
   */
  @ProtoField( tag = 1, type = STRING ) public final String consult_min;
  @ProtoField( tag = 2, type = STRING ) public final String driver_tips;
  @ProtoField( tag = 3, type = STRING ) public final String system_tips;

  public ConsultInfo( String consult_min, String driver_tips, String system_tips ) {
    this.consult_min = consult_min;
    this.driver_tips = driver_tips;
    this.system_tips = system_tips;
  }

  /**
   * Builder values pass through the public constructor; setBuilder gives the builder's unknown
   * fields to the base Message.
   */
  private ConsultInfo( Builder builder ) {
    this( builder.consult_min, builder.driver_tips, builder.system_tips );
    setBuilder( builder );
  }

  @Override public boolean equals( Object other ) {
    if ( other == this ) return true;
    if ( !( other instanceof ConsultInfo ) ) return false;
    ConsultInfo o = (ConsultInfo) other;
    // All three fields must match, and null matches only null.
    return equals( consult_min, o.consult_min )
        && equals( driver_tips, o.driver_tips )
        && equals( system_tips, o.system_tips );
  }

  @Override public int hashCode() {
    // Example: with only system_tips set, to a hash of h, the steps give 0, then 0*37+0=0, then
    // 0*37+h=h.
    int result = hashCode;
    if ( result == 0 ) {
      result = consult_min != null ? consult_min.hashCode() : 0;
      result = result * 37 + ( driver_tips != null ? driver_tips.hashCode() : 0 );
      result = result * 37 + ( system_tips != null ? system_tips.hashCode() : 0 );
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ConsultInfo> {

    public String consult_min;
    public String driver_tips;
    public String system_tips;

    public Builder() {
    }

    public Builder consult_min( String consult_min ) {
      this.consult_min = consult_min;
      return this;
    }

    public Builder driver_tips( String driver_tips ) {
      this.driver_tips = driver_tips;
      return this;
    }

    public Builder system_tips( String system_tips ) {
      this.system_tips = system_tips;
      return this;
    }

    /**
     * No required fields, so no check before construction.
     */
    @Override public ConsultInfo build() {
      return new ConsultInfo( this );
    }
  }
}
