package com.didi.frame.protobuffer;

import com.squareup.wire.ProtoEnum;

/**
 * 推送通道的消息类型 (the msgType of a frame).
 * kMsgTypeConnSvrConnectRsp is the server's answer to the connect request, handed over by the push context.
 * kMsgTypePushSvrReq carries a PushSvrReq whose type is a PushMessageType; kMsgTypePushSvrRetryReq re-sends one.
 * The others carry the message named by them, or a BinaryMsg for the *NoRspReq types.
 */
public enum MsgType implements ProtoEnum {
  kMsgTypeConnSvrConnectRsp(2), // 连接应答
  kMsgTypeCdntSvrDownReq(257), // 下发司机坐标, payload CdntSvrDownReq
  kMsgTypeCollectSvrNoRspReq(513), // 上报坐标, payload BinaryMsg
  kMsgTypeDispatchSvrNoRspReq(769), // 派单服务请求, payload BinaryMsg
  kMsgTypePushSvrReq(1025), // 服务端推送, payload PushSvrReq
  kMsgTypePushSvrRetryReq(1026); // 服务端重推, payload PushSvrRetryReq

  private final int value;

  private MsgType( int value ) {
    this.value = value;
  }

  @Override public int getValue() {
    return value;
  }
}
