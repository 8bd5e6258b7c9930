/*
 * Immutable protobuf message pairing a local id with a peer id and an optional RelationType.
 * Builder.build calls checkRequiredFields before constructing, so a relation comes out of the
 * builder only once local_id and peer_id are both set. The public constructor performs no such
 * check.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 坐标订阅关系: the local (order) id and the peer whose coordinates it receives.
 */
public final class PeerCoordinateRelation extends Message {

  /**
   * REQUIRED, like peer_id below. checkRequiredFields in build throws when either is null rather
   * than returning a partial message.
   */
  @ProtoField( tag = 1, type = STRING, label = REQUIRED ) public final String local_id;
  /**
   * A UINT64 peer id held in a signed Long; values of 2^63 or more read as negative in Java.
   */
  @ProtoField( tag = 2, type = UINT64, label = REQUIRED ) public final Long peer_id;
  @ProtoField( tag = 3, type = ENUM ) public final RelationType relation_type;

  public PeerCoordinateRelation( String local_id, Long peer_id, RelationType relation_type ) {
    this.local_id = local_id;
    this.peer_id = peer_id;
    this.relation_type = relation_type;
  }

  private PeerCoordinateRelation( Builder builder ) {
    this( builder.local_id, builder.peer_id, builder.relation_type );
    setBuilder( builder );
  }

  @Override public boolean equals( Object other ) {
    if ( other == this ) return true;
    if ( !( other instanceof PeerCoordinateRelation ) ) return false;
    PeerCoordinateRelation o = (PeerCoordinateRelation) other;
    return equals( local_id, o.local_id )
        && equals( peer_id, o.peer_id )
        && equals( relation_type, o.relation_type );
  }

  /**
   * Example: local_id "a" (hash 97), peer_id 2L and relation_type null give 97*37+2 = 3591, then
   * 3591*37 = 132867. That value is cached in the inherited field.
   */
  @Override public int hashCode() {
    int result = hashCode;
    if ( result == 0 ) {
      result = local_id != null ? local_id.hashCode() : 0;
      result = result * 37 + ( peer_id != null ? peer_id.hashCode() : 0 );
      result = result * 37 + ( relation_type != null ? relation_type.hashCode() : 0 );
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<PeerCoordinateRelation> {

    public String local_id;
    public Long peer_id;
    public RelationType relation_type;

    public Builder() {
    }

    public Builder local_id( String local_id ) {
      this.local_id = local_id;
      return this;
    }

    public Builder peer_id( Long peer_id ) {
      this.peer_id = peer_id;
      return this;
    }

    public Builder relation_type( RelationType relation_type ) {
      this.relation_type = relation_type;
      return this;
    }

    /**
     * The check runs before the private constructor, so a missing local_id or peer_id fails here,
     * and no message lacking them is ever built.
     */
    @Override public PeerCoordinateRelation build() {
      checkRequiredFields();
      return new PeerCoordinateRelation( this );
    }
  }
}
