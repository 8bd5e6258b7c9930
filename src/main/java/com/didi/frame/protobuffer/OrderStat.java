package com.didi.frame.protobuffer;

import com.squareup.wire.ProtoEnum;

/**
 * 乘客所处的订单阶段, sent with the near-driver requests
 */
public enum OrderStat implements ProtoEnum {
  HomePage(0), // 首页
  WaitPick(1), // 等待接驾
  OnTrip(2); // 行程中

  private final int value;

  private OrderStat( int value ) {
    this.value = value;
  }

  @Override public int getValue() {
    return value;
  }
}
