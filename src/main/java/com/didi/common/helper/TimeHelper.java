/*
 * Resolves the current order's departure time from its booking data, falling back to the clock.
 */
package com.didi.common.helper;

import com.didi.common.model.CommonAttributes;
import com.didi.common.util.Utils;
import com.didi.frame.Sendable;
import com.didi.frame.business.OrderHelper;

/**
 * 订单时间
 */
public class TimeHelper {

    /**
     * 当前订单的出发时间：预约单取预约的时间，其它为现在
     */
    public static long getOrderTime() {
        Sendable sendable = OrderHelper.getSendable();
        if (sendable != null && sendable.isBooking() && sendable.getCommonAttri() != null) {
            CommonAttributes attributes = sendable.getCommonAttri();
            // An explicit transportTime wins. Otherwise departureTime is parsed, and a
            // non-positive result falls through to the current time, as does any order that is not
            // a booking.
            if (attributes.transportTime > 0) {
                return attributes.transportTime;
            }
            long time = Utils.getTimeMillis(attributes.departureTime);
            if (time > 0) {
                return time;
            }
        }
        return System.currentTimeMillis();
    }
}
