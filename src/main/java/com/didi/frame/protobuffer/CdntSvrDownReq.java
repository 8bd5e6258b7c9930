/*
 * Final-field request carrying only a repeated list of PeerCoordinateInfo entries under tag 1. The
 * nested Builder collects the list, and build() constructs the message without any required-field
 * check, because no field is REQUIRED. equals and hashCode depend only on that list.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Label.REPEATED;

/**
 * 下发坐标信息请求
 */
public final class CdntSvrDownReq extends Message {

  /**
   * Declared default for the list; nothing here substitutes it for a null list.
   */
  public static final List<PeerCoordinateInfo> DEFAULT_PEER_COORDINATE_INFOS = Collections.emptyList();
  @ProtoField( tag = 1, messageType = PeerCoordinateInfo.class, label = REPEATED ) public final List<PeerCoordinateInfo> peer_coordinate_infos;

  public CdntSvrDownReq( List<PeerCoordinateInfo> peer_coordinate_infos ) {
    this.peer_coordinate_infos = immutableCopyOf( peer_coordinate_infos );
  }

  private CdntSvrDownReq( Builder builder ) {
    this( builder.peer_coordinate_infos );
    setBuilder( builder );
  }

  @Override public boolean equals( Object o ) {
    if ( o == this ) return true;
    if ( !( o instanceof CdntSvrDownReq ) ) return false;
    CdntSvrDownReq other = (CdntSvrDownReq) o;
    return equals( peer_coordinate_infos, other.peer_coordinate_infos );
  }

  @Override public int hashCode() {
    int result = hashCode;
    if ( result == 0 ) {
      // The list's hash is the whole result. A null list gives 1, the same as an empty list, and
      // the result is cached unless it comes to 0.
      result = peer_coordinate_infos != null ? peer_coordinate_infos.hashCode() : 1;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<CdntSvrDownReq> {

    public List<PeerCoordinateInfo> peer_coordinate_infos;

    public Builder() {
    }

    public Builder( CdntSvrDownReq message ) {
      super( message );
      if ( message == null ) return;
      this.peer_coordinate_infos = copyOf( message.peer_coordinate_infos );
    }

    public Builder peer_coordinate_infos( List<PeerCoordinateInfo> peer_coordinate_infos ) {
      this.peer_coordinate_infos = checkForNulls( peer_coordinate_infos );
      return this;
    }

    /**
     * Uses no checkRequiredFields, so an empty builder builds successfully.
     */
    @Override public CdntSvrDownReq build() {
      return new CdntSvrDownReq( this );
    }
  }
}
