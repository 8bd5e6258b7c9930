/*
 * Wire enum for message kinds, numbering text 0 and voice 1; getValue returns the wire number.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.ProtoEnum;

public enum InstantMessageType implements ProtoEnum
{
    kInstantMessageTypeText(0),
    kInstantMessageTypeVoice(1);
    private final int value;

    InstantMessageType(int value) {
        this.value = value;
    }

    public int getValue()
    {
        return this.value;
    }
}
