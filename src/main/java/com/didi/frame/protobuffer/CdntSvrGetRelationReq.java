/*
 * Final-field request whose single REQUIRED field is a uint64 user id. The nested Builder's
 * build() checks that the id is set before constructing, and equality and hashing depend on that
 * field alone.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 获取关联请求
 */
public final class CdntSvrGetRelationReq extends Message {

  /**
   * Declared default; the constructor does not apply it, so an unset user_id stays null.
   */
  public static final Long DEFAULT_USER_ID = 0L;
  /** 用户id */
  @ProtoField( tag = 1, type = UINT64,  label = REQUIRED ) public final Long user_id;

  /**
   * Direct construction skips the required-field check in build().
   */
  public CdntSvrGetRelationReq( Long user_id ) {
    this.user_id = user_id;
  }

  private CdntSvrGetRelationReq( Builder builder ) {
    this( builder.user_id );
    setBuilder( builder );
  }

  @Override public boolean equals( Object o ) {
    if ( o == this ) return true;
    if ( !( o instanceof CdntSvrGetRelationReq ) ) return false;
    CdntSvrGetRelationReq other = (CdntSvrGetRelationReq) o;
    return equals( user_id, other.user_id );
  }

  @Override public int hashCode() {
    int result = hashCode;
    if ( result == 0 ) {
      // The hash is just Long.hashCode of user_id. A user_id of 0 or null gives 0, the not-cached
      // marker, so it is recomputed on every call.
      result = user_id != null ? user_id.hashCode() : 0;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<CdntSvrGetRelationReq> {

    public Long user_id;

    public Builder() {
    }

    public Builder( CdntSvrGetRelationReq message ) {
      super( message );
      if ( message == null ) return;
      this.user_id = message.user_id;
    }

    /**
     * 用户id
     */
    public Builder user_id( Long user_id ) {
      this.user_id = user_id;
      return this;
    }

    @Override public CdntSvrGetRelationReq build() {
      // Throws while user_id is still null.
      checkRequiredFields();
      return new CdntSvrGetRelationReq( this );
    }
  }
}
