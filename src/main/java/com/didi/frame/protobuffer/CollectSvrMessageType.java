package com.didi.frame.protobuffer;

import com.squareup.wire.ProtoEnum;

/**
 * 坐标收集服务的消息类型, the type inside a BinaryMsg sent as kMsgTypeCollectSvrNoRspReq
 */
public enum CollectSvrMessageType implements ProtoEnum {
  kCollectSvrMessageTypeCollectSvrCoordinateReq(1); // 上报坐标

  private final int value;

  private CollectSvrMessageType( int value ) {
    this.value = value;
  }

  @Override public int getValue() {
    return value;
  }
}
