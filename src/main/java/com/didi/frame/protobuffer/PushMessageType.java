/*
 * Protobuf enum of push business types. Each constant carries the int that PushSvrReq.type uses to
 * say which message its payload holds. PushSvrReq.type is a plain Integer, so a number is matched
 * to a constant by comparing it with getValue(). Nothing here maps a number back to a constant,
 * and the numbers run 1 to 20 with no gaps.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.ProtoEnum;

/**
 * 服务端推送的业务类型 (PushSvrReq.type); each names the message in the payload
 */
public enum PushMessageType implements ProtoEnum {
  kPushMessageTypeCommonMsgReq(1), // CommonMsgReq
  kPushMessageTypePassengerOrderStatusReq(2), // PassengerOrderStatusReq
  kPushMessageTypeOrderRealtimeCountReq(3), // OrderRealtimeCountReq
  kPushMessageTypeOrderTotalCountReq(4), // OrderTotalCountReq
  kPushMessageTypeOrderRealtimeFeeReq(5), // OrderRealtimeFeeReq
  kPushMessageTypeOrderTotalFeeReq(6), // OrderTotalFeeReq
  kPushMessageTypeOrderPaySuccReq(7), // OrderPaySuccReq
  kPushMessageTypeTimelyRemindReq(8), // TimelyRemindReq
  kPushMessageTypeWxAgentReq(9), // WxAgentReq
  /**
   * Values 10 and 11 share the payload message GulfstreamPassengerDriverLocReq, so only the type
   * number tells the two lookups apart.
   */
  kPushMessageTypeGulfstreamPassengerDriverLocReq(10), // GulfstreamPassengerDriverLocReq, 周边司机
  kPushMessageTypeGulfstreamPassengerDriverLocByIdsReq(11), // GulfstreamPassengerDriverLocReq, 指定司机
  kPushMessageTypeTaxiDriverLetPayReq(12), // TaxiDriverLetPayReq
  kPushMessageTypeTaxiDriverShareTripLetPayReq(13), // TaxiDriverShareTripLetPayReq
  kPushMessageTypeTaxiPassengerChargeReq(14), // TypeTaxiPassengerChargeReq
  kPushMessageTypeTaxiDriverHasGetCashReq(15), // TaxiDriverHasGetCashReq
  kPushMessageTypeTaxiPassengerBussinessCallbackReq(16), // TaxiPassengerBussinessCallbackReq
  kPushMessageTypeTaxiPassengerTerminateOrderNoticeTripFriendReq(17), // TaxiPassengerTerminateOrderNoticeTripFriendReq
  kPushMessageTypeBeatlesOrderDataChangedTipReq(18), // BeatlesOrderDataChangedTipReq
  kPushMessageTypeBeatlesNewOrderPushReq(19), // BeatlesNormalOrderPushReq
  kPushMessageTypeBeatlesDriverNewOrderTipReq(20); // BeatlesDriverNewOrderTipReq

  private final int value;

  private PushMessageType( int value ) {
    this.value = value;
  }

  @Override public int getValue() {
    return value;
  }
}
