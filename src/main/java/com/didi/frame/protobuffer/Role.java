/*
 * Protobuf enum of user roles; getValue returns 0 for Driver and 1 for Passenger.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.ProtoEnum;

/**
 * 角色
 */
public enum Role implements ProtoEnum {
  Driver(0),
  Passenger(1);

  private final int value;

  private Role( int value ) {
    this.value = value;
  }

  @Override public int getValue() {
    return value;
  }
}
