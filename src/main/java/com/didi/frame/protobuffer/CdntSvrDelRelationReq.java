/*
 * Final-field request holding a REQUIRED user id and a repeated list of string ids under tag 2.
 * Values go into the nested Builder, and build() checks the user id before the private constructor
 * copies the builder's fields in. equals and hashCode use both fields, and the hash is cached in
 * the inherited hashCode field once computed.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REPEATED;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 删除关联请求
 */
public final class CdntSvrDelRelationReq extends Message {

  /**
   * Declared defaults; the constructors do not apply them, so unset fields stay null in this
   * class.
   */
  public static final Long DEFAULT_USER_ID = 0L;
  public static final List<String> DEFAULT_LOCAL_IDS = Collections.emptyList();
  /** 用户id */
  @ProtoField( tag = 1, type = UINT64,  label = REQUIRED ) public final Long user_id;
  /**
   * Repeated strings carry no REQUIRED label, so an empty or unset list passes build().
   */
  @ProtoField( tag = 2, type = STRING, label = REPEATED ) public final List<String> local_ids;

  /**
   * Direct construction bypasses checkRequiredFields, so a null user_id is not caught here.
   */
  public CdntSvrDelRelationReq( Long user_id, List<String> local_ids ) {
    this.user_id = user_id;
    this.local_ids = immutableCopyOf( local_ids );
  }

  private CdntSvrDelRelationReq( Builder builder ) {
    this( builder.user_id, builder.local_ids );
    setBuilder( builder );
  }

  @Override public boolean equals( Object o ) {
    if ( o == this ) return true;
    if ( !( o instanceof CdntSvrDelRelationReq ) ) return false;
    CdntSvrDelRelationReq other = (CdntSvrDelRelationReq) o;
    return equals( user_id, other.user_id )
        && equals( local_ids, other.local_ids );
  }

  @Override public int hashCode() {
    int result = hashCode;
    if ( result == 0 ) {
      // Example: user_id 7 and an empty local_ids list give 7, then 7*37+1 = 260; a null list
      // would also add 1.
      result = user_id != null ? user_id.hashCode() : 0;
      result = result * 37 + ( local_ids != null ? local_ids.hashCode() : 1 );
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<CdntSvrDelRelationReq> {

    public Long user_id;

    public List<String> local_ids;

    public Builder() {
    }

    /**
     * Starts from an existing request; with null it returns an empty builder after the base
     * constructor runs.
     */
    public Builder( CdntSvrDelRelationReq message ) {
      super( message );
      if ( message == null ) return;
      this.user_id = message.user_id;
      this.local_ids = copyOf( message.local_ids );
    }

    /**
     * 用户id
     */
    public Builder user_id( Long user_id ) {
      this.user_id = user_id;
      return this;
    }

    public Builder local_ids( List<String> local_ids ) {
      this.local_ids = checkForNulls( local_ids );
      return this;
    }

    @Override public CdntSvrDelRelationReq build() {
      // Throws while user_id is null; local_ids is optional.
      checkRequiredFields();
      return new CdntSvrDelRelationReq( this );
    }
  }
}
