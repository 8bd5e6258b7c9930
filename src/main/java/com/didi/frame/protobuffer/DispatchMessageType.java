package com.didi.frame.protobuffer;

import com.squareup.wire.ProtoEnum;

/**
 * 派单服务的消息类型, the type inside a BinaryMsg sent as kMsgTypeDispatchSvrNoRspReq
 */
public enum DispatchMessageType implements ProtoEnum {
  kDispatchMessageTypePassengerOrderGetReq(1), // 查询订单状态
  kDispatchMessageTypePassengerPayStatusReq(2), // 查询支付状态
  kDispatchMessageTypePassengerDiverLocGetByLocReq(3), // 按位置取周边司机
  kDispatchMessageTypePassengerDiverLocGetByIdReq(4); // 按id取司机位置

  private final int value;

  private DispatchMessageType( int value ) {
    this.value = value;
  }

  @Override public int getValue() {
    return value;
  }
}
