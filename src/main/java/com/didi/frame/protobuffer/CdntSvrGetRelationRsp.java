/*
 * Final-field reply holding a REQUIRED RspMsg, a repeated list of PeerCoordinateRelation entries
 * and an optional coordinate-system enum. The nested Builder gathers the values, and build()
 * checks the required field before the private constructor copies the builder in. equals and
 * hashCode cover all three fields, and the hash is cached in the inherited hashCode field.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Label.REPEATED;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 获取关联应答
 */
public final class CdntSvrGetRelationRsp extends Message {

  /**
   * Declared defaults for relations and type; the constructors never substitute them, so an unset
   * type stays null in this class.
   */
  public static final List<PeerCoordinateRelation> DEFAULT_RELATIONS = Collections.emptyList();
  public static final CoordinateType DEFAULT_TYPE = CoordinateType.BD_09;
  /** 应答消息 */
  @ProtoField( tag = 1, label = REQUIRED ) public final RspMsg rsp_msg;
  @ProtoField( tag = 2, messageType = PeerCoordinateRelation.class, label = REPEATED ) public final List<PeerCoordinateRelation> relations;
  /** 坐标系 */
  @ProtoField( tag = 3, type = ENUM ) public final CoordinateType type;

  /**
   * Bypasses build(), so a null rsp_msg is not rejected here.
   */
  public CdntSvrGetRelationRsp( RspMsg rsp_msg, List<PeerCoordinateRelation> relations, CoordinateType type ) {
    this.rsp_msg = rsp_msg;
    this.relations = immutableCopyOf( relations );
    this.type = type;
  }

  /**
   * setBuilder comes after the field assignments so the base class also takes what the builder
   * tracks beyond these fields.
   */
  private CdntSvrGetRelationRsp( Builder builder ) {
    this( builder.rsp_msg, builder.relations, builder.type );
    setBuilder( builder );
  }

  @Override public boolean equals( Object o ) {
    if ( o == this ) return true;
    if ( !( o instanceof CdntSvrGetRelationRsp ) ) return false;
    CdntSvrGetRelationRsp other = (CdntSvrGetRelationRsp) o;
    return equals( rsp_msg, other.rsp_msg )
        && equals( relations, other.relations )
        && equals( type, other.type );
  }

  @Override public int hashCode() {
    // Zero means not computed yet. Example: rsp_msg hash h, an empty list and null type give h,
    // then h*37+1, then (h*37+1)*37.
    int result = hashCode;
    if ( result == 0 ) {
      result = rsp_msg != null ? rsp_msg.hashCode() : 0;
      result = result * 37 + ( relations != null ? relations.hashCode() : 1 );
      // An enum's hash is identity-based, so with type set the cached value varies between JVM
      // runs and must not be persisted.
      result = result * 37 + ( type != null ? type.hashCode() : 0 );
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<CdntSvrGetRelationRsp> {

    public RspMsg rsp_msg;

    public List<PeerCoordinateRelation> relations;

    public CoordinateType type;

    public Builder() {
    }

    /**
     * Copy constructor for editing an existing reply; with null every field stays unset.
     */
    public Builder( CdntSvrGetRelationRsp message ) {
      super( message );
      if ( message == null ) return;
      this.rsp_msg = message.rsp_msg;
      this.relations = copyOf( message.relations );
      this.type = message.type;
    }

    /**
     * 应答消息
     */
    public Builder rsp_msg( RspMsg rsp_msg ) {
      this.rsp_msg = rsp_msg;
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

    @Override public CdntSvrGetRelationRsp build() {
      // Throws while rsp_msg is null; relations and type are optional.
      checkRequiredFields();
      return new CdntSvrGetRelationRsp( this );
    }
  }
}
