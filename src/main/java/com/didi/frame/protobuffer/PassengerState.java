package com.didi.frame.protobuffer;

import com.squareup.wire.ProtoEnum;

/**
 * 乘客状态, sent with the coordinate report
 */
public enum PassengerState implements ProtoEnum {
  PassengerStateNormal(0),
  PassengerStateHasPaidOff(1), // 已支付
  PassengerStateHasCommented(2); // 已评价

  private final int value;

  private PassengerState( int value ) {
    this.value = value;
  }

  @Override public int getValue() {
    return value;
  }
}
