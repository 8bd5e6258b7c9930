/*
 * Envelope message for a server push: an int type and an opaque byte payload. type is REQUIRED, so
 * build throws through checkRequiredFields when it is unset, while payload may stay null. Turning
 * the payload into a concrete message is left to the code that reads type.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;
import okio.ByteString;

import static com.squareup.wire.Message.Datatype.BYTES;
import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 服务端推送信封: type is a PushMessageType value, payload the message it names.
 */
public final class PushSvrReq extends Message {

  /**
   * Not applied by the constructor; an unset type stays null and is rejected by build.
   */
  public static final Integer DEFAULT_TYPE = 0;

  @ProtoField( tag = 1, type = INT32, label = REQUIRED ) public final Integer type;
  @ProtoField( tag = 2, type = BYTES ) public final ByteString payload;

  public PushSvrReq( Integer type, ByteString payload ) {
    this.type = type;
    this.payload = payload;
  }

  private PushSvrReq( Builder builder ) {
    this( builder.type, builder.payload );
    setBuilder( builder );
  }

  @Override public boolean equals( Object other ) {
    if ( other == this ) return true;
    if ( !( other instanceof PushSvrReq ) ) return false;
    PushSvrReq o = (PushSvrReq) other;
    return equals( type, o.type )
        && equals( payload, o.payload );
  }

  /**
   * Example: type 1 with no payload hashes to 1*37+0 = 37, which is then cached in the inherited
   * field. ByteString contributes its own content-based hash when present.
   */
  @Override public int hashCode() {
    int result = hashCode;
    if ( result == 0 ) {
      result = type != null ? type.hashCode() : 0;
      result = result * 37 + ( payload != null ? payload.hashCode() : 0 );
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<PushSvrReq> {

    public Integer type;
    public ByteString payload;

    public Builder() {
    }

    public Builder type( Integer type ) {
      this.type = type;
      return this;
    }

    public Builder payload( ByteString payload ) {
      this.payload = payload;
      return this;
    }

    @Override public PushSvrReq build() {
      checkRequiredFields();
      return new PushSvrReq( this );
    }
  }
}
