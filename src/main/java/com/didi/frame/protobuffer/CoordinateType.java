/*
 * Protobuf enum of three coordinate systems; getValue returns the wire number, 1 to 3.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.ProtoEnum;

/**
 * 坐标系类型
 */
public enum CoordinateType implements ProtoEnum {
  BD_09(1), // 百度坐标
  GCJ_02(2), // 国测局坐标
  WGS_84(3); // GPS坐标

  private final int value;

  private CoordinateType( int value ) {
    this.value = value;
  }

  @Override public int getValue() {
    return value;
  }
}
