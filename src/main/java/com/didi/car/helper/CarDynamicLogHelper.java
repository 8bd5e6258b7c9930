/*
 * Builds trace log entries for car and flier events. Dynamic-price events are logged by name.
 * Share events are logged as a query-style string under the public log tag.
 */
package com.didi.car.helper;

import com.didi.common.util.TraceLog;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;

/**
 * 专车、一号快车的动态调价和分享日志
 */
public class CarDynamicLogHelper {

	private static final String PUBLIC_LOG_TAG = "g_app_public_log";

	/**
	 * 一号快车的事件名前加 flier_
	 */
	public static void createDynamicLog(Business business, String eventId) {
		// For Flier, the event "x" is logged as "flier_x"; for any other business, "x" is logged
		// unchanged.
		TraceLog.addLog(getPrefix(business) + eventId);
	}

	/**
	 * 分享事件的公共日志：业务线、订单、事件、渠道
	 */
	public static void createShareLog(Business business, String eventId, String channel) {
		// Example: Car, order "12", event "e" and channel "wx" give
		// "product_id=1&order_id=12&event_id=e&channel=wx". A null order id or an empty channel
		// drops that pair.
		StringBuilder builder = new StringBuilder();
		builder.append("product_id=").append(getProductId(business));
		String oid = OrderHelper.getOid();
		if (oid != null) {
			builder.append("&order_id=").append(oid);
		}
		builder.append("&event_id=").append(eventId);
		if (channel != null && channel.length() > 0) {
			builder.append("&channel=").append(channel);
		}
		TraceLog.addLog(PUBLIC_LOG_TAG, builder.toString());
	}

	private static String getPrefix(Business business) {
		return business == Business.Flier ? "flier_" : "";
	}

	/**
	 * Any business other than these three maps to "-1".
	 */
	private static String getProductId(Business business) {
		if (business == Business.Car) {
			return "1";
		} else if (business == Business.Flier) {
			return "3";
		} else if (business == Business.Taxi) {
			return "0";
		}
		return "-1";
	}
}
