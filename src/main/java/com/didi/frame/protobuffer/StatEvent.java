/*
 * Lists three event kinds, each carrying the int that getValue returns as its protobuf enum
 * number: 0, 1 and 2.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.ProtoEnum;

public enum StatEvent implements ProtoEnum {
    kStatEventSend(0),
    kStatEventRecv(1),
    kStatEventView(2);

    private final int value;

    private StatEvent(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
