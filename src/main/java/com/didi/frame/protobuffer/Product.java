/*
 * Protobuf enum of product lines; getValue returns the wire number 1, 2 or 3 stored for each
 * constant.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.ProtoEnum;

/**
 * 产品线
 */
public enum Product implements ProtoEnum {
  ProductTaxi(1), // 出租车
  ProductPrivate(2), // 专车
  ProductFast(3); // 快车

  private final int value;

  private Product( int value ) {
    this.value = value;
  }

  @Override public int getValue() {
    return value;
  }
}
