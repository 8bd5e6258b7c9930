/*
 * Wire enum for location sources, numbered 1 to 3; getValue returns the number used on the wire.
 */
package com.didi.frame.protobuffer;

import com.squareup.wire.ProtoEnum;

public enum LocationType implements ProtoEnum
{
    LOC_GPS(1),
    LOC_NET(2),
    LOC_OTHER(3);
    private final int value;

    LocationType(int value) {
        this.value = value;
    }

    public int getValue()
    {
        return this.value;
    }
}
