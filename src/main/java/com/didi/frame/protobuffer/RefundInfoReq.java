/*
 * Immutable protobuf message holding a refund status together with a title, a link and tip text,
 * all optional. Builder setters collect the values, and build hands them to the public constructor
 * and then to setBuilder. No required-field check runs, so an untouched builder yields a message
 * with every field null.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;

/**
 * 退款信息
 */
public final class RefundInfoReq extends Message {

  /**
   * Fallback for an absent refund_status; the constructor never substitutes it, so readers must
   * apply it themselves.
   */
  public static final Integer DEFAULT_REFUND_STATUS = 0;

  @ProtoField( tag = 1, type = INT32 ) public final Integer refund_status;
  @ProtoField( tag = 2, type = STRING ) public final String refund_title;
  @ProtoField( tag = 3, type = STRING ) public final String refund_link;
  @ProtoField( tag = 4, type = STRING ) public final String refund_tip;

  public RefundInfoReq( Integer refund_status, String refund_title, String refund_link, String refund_tip ) {
    this.refund_status = refund_status;
    this.refund_title = refund_title;
    this.refund_link = refund_link;
    this.refund_tip = refund_tip;
  }

  private RefundInfoReq( Builder builder ) {
    this( builder.refund_status, builder.refund_title, builder.refund_link, builder.refund_tip );
    setBuilder( builder );
  }

  /**
   * Field-by-field value equality. Two messages with all four fields null compare equal, and so do
   * two messages whose fields hold equal strings and statuses.
   */
  @Override public boolean equals( Object other ) {
    if ( other == this ) return true;
    if ( !( other instanceof RefundInfoReq ) ) return false;
    RefundInfoReq o = (RefundInfoReq) other;
    return equals( refund_status, o.refund_status )
        && equals( refund_title, o.refund_title )
        && equals( refund_link, o.refund_link )
        && equals( refund_tip, o.refund_tip );
  }

  /**
   * Caches the hash in the inherited field after the first computation. A computed 0 looks
   * uncached and is recomputed on every call. For example, refund_status 0 with all three strings
   * null folds as 0, 0, 0, 0.
   */
  @Override public int hashCode() {
    int result = hashCode;
    if ( result == 0 ) {
      result = refund_status != null ? refund_status.hashCode() : 0;
      result = result * 37 + ( refund_title != null ? refund_title.hashCode() : 0 );
      result = result * 37 + ( refund_link != null ? refund_link.hashCode() : 0 );
      result = result * 37 + ( refund_tip != null ? refund_tip.hashCode() : 0 );
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<RefundInfoReq> {

    public Integer refund_status;
    public String refund_title;
    public String refund_link;
    public String refund_tip;

    public Builder() {
    }

    public Builder refund_status( Integer refund_status ) {
      this.refund_status = refund_status;
      return this;
    }

    public Builder refund_title( String refund_title ) {
      this.refund_title = refund_title;
      return this;
    }

    public Builder refund_link( String refund_link ) {
      this.refund_link = refund_link;
      return this;
    }

    public Builder refund_tip( String refund_tip ) {
      this.refund_tip = refund_tip;
      return this;
    }

    @Override public RefundInfoReq build() {
      return new RefundInfoReq( this );
    }
  }
}
