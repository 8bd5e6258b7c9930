/*
 * Response result message with a required errno and an optional errmsg. build checks the required
 * fields first, so a builder without errno throws instead of producing a response.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 应答结果: errno 0 means success.
 */
public final class RspMsg extends Message {

  @ProtoField( tag = 1, type = INT32, label = REQUIRED ) public final Integer errno;
  @ProtoField( tag = 2, type = STRING ) public final String errmsg;

  public RspMsg( Integer errno, String errmsg ) {
    this.errno = errno;
    this.errmsg = errmsg;
  }

  private RspMsg( Builder builder ) {
    this( builder.errno, builder.errmsg );
    setBuilder( builder );
  }

  @Override public boolean equals( Object other ) {
    if ( other == this ) return true;
    if ( !( other instanceof RspMsg ) ) return false;
    RspMsg o = (RspMsg) other;
    return equals( errno, o.errno )
        && equals( errmsg, o.errmsg );
  }

  /**
   * A success reply with errno 0 and a null errmsg hashes to 0*37+0 = 0. That equals the "not yet
   * computed" marker, so the hash of such a reply is recomputed on every call.
   */
  @Override public int hashCode() {
    int result = hashCode;
    if ( result == 0 ) {
      result = errno != null ? errno.hashCode() : 0;
      result = result * 37 + ( errmsg != null ? errmsg.hashCode() : 0 );
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<RspMsg> {

    public Integer errno;
    public String errmsg;

    public Builder() {
    }

    public Builder errno( Integer errno ) {
      this.errno = errno;
      return this;
    }

    public Builder errmsg( String errmsg ) {
      this.errmsg = errmsg;
      return this;
    }

    /**
     * errno is the only REQUIRED field, so it is the only thing this check can reject; errmsg may
     * stay null.
     */
    @Override public RspMsg build() {
      checkRequiredFields();
      return new RspMsg( this );
    }
  }
}
