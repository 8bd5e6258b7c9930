/*
 * Holds the prompt shown when an order or strive request runs into an unfinished order; the
 * passenger order and strive result classes parse it from their order_check object and get null
 * when that object is absent.
 */
package com.didi.beatles.model.order;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 下单、抢单时已有未完成订单的提示（errno 97000 等）
 */
public class BtsOrderCheck implements Serializable {

    private static final long serialVersionUID = -3026990101337829123L;

    /** false 时打开待处理订单列表，true 时打开 order_check_id 的订单 */
    public boolean is_show_detail;
    public String order_check_id;
    public String order_check_msg;
    public String order_check_cancel;
    public String order_check_confirm;

    /**
     * json 为 null 时返回 null
     */
    public static BtsOrderCheck parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        BtsOrderCheck check = new BtsOrderCheck();
        // Only the value 1 sets is_show_detail; a missing key gives false, which leads to the
        // pending list rather than to a single order.
        check.is_show_detail = json.optInt("is_show_detail") == 1;
        check.order_check_id = json.optString("order_check_id");
        check.order_check_msg = json.optString("order_check_msg");
        check.order_check_cancel = json.optString("order_check_cancel");
        check.order_check_confirm = json.optString("order_check_confirm");
        return check;
    }
}
