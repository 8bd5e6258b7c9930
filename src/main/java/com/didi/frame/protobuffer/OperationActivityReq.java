/*
 * Carries two optional strings, activity_doc and activity_ded, as an immutable Wire message built
 * directly or through Builder. Neither field has a default constant or a REQUIRED label, so either
 * may stay null.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.STRING;

/**
 * 运营活动优惠
 */
public final class OperationActivityReq extends Message {

  /**
   * Tag numbers 1 and 2 identify these fields on the wire, independent of their Java names.
   */
  @ProtoField( tag = 1, type = STRING ) public final String activity_doc;
  @ProtoField( tag = 2, type = STRING ) public final String activity_ded;

  public OperationActivityReq( String activity_doc, String activity_ded ) {
    this.activity_doc = activity_doc;
    this.activity_ded = activity_ded;
  }

  private OperationActivityReq( Builder builder ) {
    this( builder.activity_doc, builder.activity_ded );
    setBuilder( builder );
  }

  @Override public boolean equals( Object other ) {
    if ( other == this ) return true;
    if ( !( other instanceof OperationActivityReq ) ) return false;
    OperationActivityReq o = (OperationActivityReq) other;
    return equals( activity_doc, o.activity_doc )
        && equals( activity_ded, o.activity_ded );
  }

  @Override public int hashCode() {
    int result = hashCode;
    if ( result == 0 ) {
      // With both fields null the hash is 0, which is also the not-yet-computed marker, so such a
      // message is rehashed on every call.
      result = activity_doc != null ? activity_doc.hashCode() : 0;
      result = result * 37 + ( activity_ded != null ? activity_ded.hashCode() : 0 );
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<OperationActivityReq> {

    public String activity_doc;
    public String activity_ded;

    public Builder() {
    }

    public Builder activity_doc( String activity_doc ) {
      this.activity_doc = activity_doc;
      return this;
    }

    public Builder activity_ded( String activity_ded ) {
      this.activity_ded = activity_ded;
      return this;
    }

    /**
     * Neither field is required, so build performs no check.
     */
    @Override public OperationActivityReq build() {
      return new OperationActivityReq( this );
    }
  }
}
