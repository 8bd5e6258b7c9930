/*
 * Maps the two order relation kinds to the integers written on the wire: real-time 0, reservation
 * 1.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.ProtoEnum;

public enum RelationType implements ProtoEnum {
    kRelationTypeRealTime(0), //实时订单
    kRelationTypeReservation(1); //预约订单

    private final int value;

    RelationType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

}
