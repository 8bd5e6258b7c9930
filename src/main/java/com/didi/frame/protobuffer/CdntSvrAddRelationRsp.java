/*
 * Final-field reply carrying a REQUIRED RspMsg and a repeated list of PeerCoordinateRelation
 * entries. The nested Builder collects both values, and build() checks the required field before
 * the private constructor takes over the builder. equals and hashCode compare both fields, and the
 * hash is cached after its first computation.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Label.REPEATED;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 添加关联应答
 */
public final class CdntSvrAddRelationRsp extends Message {

  /**
   * Declared default for relations; nothing here substitutes it, so an unset list is not replaced
   * by it in this class.
   */
  public static final List<PeerCoordinateRelation> DEFAULT_RELATIONS = Collections.emptyList();
  /** 应答消息 */
  @ProtoField( tag = 1, label = REQUIRED ) public final RspMsg rsp_msg;
  @ProtoField( tag = 2, messageType = PeerCoordinateRelation.class, label = REPEATED ) public final List<PeerCoordinateRelation> relations;

  /**
   * Calling this constructor directly skips the check in build(), so a null rsp_msg is accepted
   * here.
   */
  public CdntSvrAddRelationRsp( RspMsg rsp_msg, List<PeerCoordinateRelation> relations ) {
    this.rsp_msg = rsp_msg;
    this.relations = immutableCopyOf( relations );
  }

  private CdntSvrAddRelationRsp( Builder builder ) {
    this( builder.rsp_msg, builder.relations );
    setBuilder( builder );
  }

  @Override public boolean equals( Object o ) {
    if ( o == this ) return true;
    if ( !( o instanceof CdntSvrAddRelationRsp ) ) return false;
    CdntSvrAddRelationRsp other = (CdntSvrAddRelationRsp) o;
    return equals( rsp_msg, other.rsp_msg )
        && equals( relations, other.relations );
  }

  @Override public int hashCode() {
    // A cached 0 triggers recomputation, so a hash that really comes to 0 is recomputed on every
    // call.
    int result = hashCode;
    if ( result == 0 ) {
      result = rsp_msg != null ? rsp_msg.hashCode() : 0;
      // A null list adds 1, the same value List.hashCode gives for an empty list, so null and
      // empty relations hash alike.
      result = result * 37 + ( relations != null ? relations.hashCode() : 1 );
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<CdntSvrAddRelationRsp> {

    public RspMsg rsp_msg;

    public List<PeerCoordinateRelation> relations;

    public Builder() {
    }

    /**
     * Copy-from-message constructor for editing a received reply; a null message leaves every
     * field unset.
     */
    public Builder( CdntSvrAddRelationRsp message ) {
      super( message );
      if ( message == null ) return;
      this.rsp_msg = message.rsp_msg;
      this.relations = copyOf( message.relations );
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

    @Override public CdntSvrAddRelationRsp build() {
      // Throws while rsp_msg is still null; relations may be left unset.
      checkRequiredFields();
      return new CdntSvrAddRelationRsp( this );
    }
  }
}
