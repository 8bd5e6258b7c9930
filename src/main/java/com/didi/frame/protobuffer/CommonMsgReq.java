/*
 * Immutable Wire message with an optional integer type and an optional text body. Neither field is
 * required, so build() never rejects.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;

/**
 * 通用消息推送: recommond_msg is a JSON text whose meaning depends on recommond_type.
 */
public final class CommonMsgReq extends Message {

  /**
   * Not applied by the constructor: an unset recommond_type stays null, so a reader that wants 0
   * must substitute this constant.
   */
  public static final Integer DEFAULT_RECOMMOND_TYPE = 0;

  @ProtoField( tag = 1, type = INT32 ) public final Integer recommond_type;
  @ProtoField( tag = 2, type = STRING ) public final String recommond_msg;

  public CommonMsgReq( Integer recommond_type, String recommond_msg ) {
    this.recommond_type = recommond_type;
    this.recommond_msg = recommond_msg;
  }

  private CommonMsgReq( Builder builder ) {
    this( builder.recommond_type, builder.recommond_msg );
    setBuilder( builder );
  }

  @Override public boolean equals( Object other ) {
    if ( other == this ) return true;
    if ( !( other instanceof CommonMsgReq ) ) return false;
    CommonMsgReq o = (CommonMsgReq) other;
    // Null-safe on both fields; a null type never equals a type of 0.
    return equals( recommond_type, o.recommond_type )
        && equals( recommond_msg, o.recommond_msg );
  }

  @Override public int hashCode() {
    // Example: recommond_type 0 and a null message hash to 0*37+0=0, which is the not-computed
    // marker, so this hash is recomputed on every call.
    int result = hashCode;
    if ( result == 0 ) {
      result = recommond_type != null ? recommond_type.hashCode() : 0;
      result = result * 37 + ( recommond_msg != null ? recommond_msg.hashCode() : 0 );
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<CommonMsgReq> {

    public Integer recommond_type;
    public String recommond_msg;

    public Builder() {
    }

    /**
     * Accepts null, which leaves the field unset in the built message.
     */
    public Builder recommond_type( Integer recommond_type ) {
      this.recommond_type = recommond_type;
      return this;
    }

    public Builder recommond_msg( String recommond_msg ) {
      this.recommond_msg = recommond_msg;
      return this;
    }

    @Override public CommonMsgReq build() {
      // No required fields, so no checkRequiredFields call.
      return new CommonMsgReq( this );
    }
  }
}
