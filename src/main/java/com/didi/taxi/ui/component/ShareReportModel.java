/*
 * Builds the parameter string for a shared share-report log. toString joins the non-null fields as
 * key=value pairs with '&' in a fixed order. Example: with only order_id "12" and channel "wx"
 * set, it yields "order_id=12&channel=wx".
 */
package com.didi.taxi.ui.component;

/**
 * app公共分享日志的内容，toString 即上报的参数串
 */
public class ShareReportModel {

    public String product_id;
    public String order_id;
    public String event_id;
    public String channel;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        append(builder, "product_id", product_id);
        append(builder, "order_id", order_id);
        append(builder, "event_id", event_id);
        append(builder, "channel", channel);
        return builder.toString();
    }

    private static void append(StringBuilder builder, String key, String value) {
        if (value == null) {
            return;
        }
        // The separator is written only when something precedes it, so the string never starts
        // with '&'.
        if (builder.length() > 0) {
            builder.append('&');
        }
        builder.append(key).append('=').append(value);
    }
}
