/*
 * Final-field request with a REQUIRED uint64 user id, a repeated list of PeerCoordinateRelation
 * entries and an optional coordinate-system enum. The nested Builder collects these, and build()
 * runs checkRequiredFields before the private constructor copies the builder's values. equals and
 * hashCode cover the same three fields, and the hash is cached in the inherited hashCode field.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REPEATED;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 设置关联请求
 */
public final class CdntSvrSetRelationReq extends Message {

  /**
   * Declared defaults; neither constructor applies them, so unset fields stay null here.
   */
  public static final Long DEFAULT_USER_ID = 0L;
  public static final List<PeerCoordinateRelation> DEFAULT_RELATIONS = Collections.emptyList();
  public static final CoordinateType DEFAULT_TYPE = CoordinateType.BD_09;
  /** 用户id */
  @ProtoField( tag = 1, type = UINT64,  label = REQUIRED ) public final Long user_id;
  /**
   * No REQUIRED label, so an empty or unset relations list passes build().
   */
  @ProtoField( tag = 2, messageType = PeerCoordinateRelation.class, label = REPEATED ) public final List<PeerCoordinateRelation> relations;
  /** 坐标系 */
  @ProtoField( tag = 3, type = ENUM ) public final CoordinateType type;

  /**
   * Direct construction skips checkRequiredFields, so a null user_id is allowed here.
   */
  public CdntSvrSetRelationReq( Long user_id, List<PeerCoordinateRelation> relations, CoordinateType type ) {
    this.user_id = user_id;
    this.relations = immutableCopyOf( relations );
    this.type = type;
  }

  private CdntSvrSetRelationReq( Builder builder ) {
    this( builder.user_id, builder.relations, builder.type );
    setBuilder( builder );
  }

  @Override public boolean equals( Object o ) {
    if ( o == this ) return true;
    if ( !( o instanceof CdntSvrSetRelationReq ) ) return false;
    CdntSvrSetRelationReq other = (CdntSvrSetRelationReq) o;
    return equals( user_id, other.user_id )
        && equals( relations, other.relations )
        && equals( type, other.type );
  }

  @Override public int hashCode() {
    // Example: user_id 2, empty relations and null type give 2, then 2*37+1 = 75, then 75*37 =
    // 2775; a total of 0 is recomputed on every call.
    int result = hashCode;
    if ( result == 0 ) {
      result = user_id != null ? user_id.hashCode() : 0;
      result = result * 37 + ( relations != null ? relations.hashCode() : 1 );
      // Enum hashes are identity-based, so the result differs between JVM runs when type is set.
      result = result * 37 + ( type != null ? type.hashCode() : 0 );
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<CdntSvrSetRelationReq> {

    public Long user_id;

    public List<PeerCoordinateRelation> relations;

    public CoordinateType type;

    public Builder() {
    }

    /**
     * Seeds the builder from an existing request; a null message yields an empty builder.
     */
    public Builder( CdntSvrSetRelationReq message ) {
      super( message );
      if ( message == null ) return;
      this.user_id = message.user_id;
      this.relations = copyOf( message.relations );
      this.type = message.type;
    }

    /**
     * 用户id
     */
    public Builder user_id( Long user_id ) {
      this.user_id = user_id;
      return this;
    }

    public Builder relations( List<PeerCoordinateRelation> relations ) {
      this.relations = checkForNulls( relations );
      return this;
    }

    /**
     * 坐标系
     */
    public Builder type( CoordinateType type ) {
      this.type = type;
      return this;
    }

    @Override public CdntSvrSetRelationReq build() {
      // Throws while the REQUIRED user_id is null; relations and type may stay unset.
      checkRequiredFields();
      return new CdntSvrSetRelationReq( this );
    }
  }
}
