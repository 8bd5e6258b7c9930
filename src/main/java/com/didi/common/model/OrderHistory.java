/*
 * Represents one entry of the order history, filled from a server JSON object by parse. parse maps
 * the product code to a Business value. Only for the Beatles product does it also read the extra
 * status and substatus. Two entries are equal when they are the same object or their oid texts
 * match through TextUtil.equals. hashCode uses the oid's hash whenever oid is non-empty.
 */
package com.didi.common.model;

import com.didi.common.util.TextUtil;
import com.didi.frame.business.Business;

import org.json.JSONObject;

/**
 * 历史订单
 */
public class OrderHistory extends BaseObject {

    public int bizType = 1;
    /**
     * Defaults to Taxi and stays Taxi when product matches none of the known codes.
     */
    public Business business = Business.Taxi;
    public String oid;
    /**
     * 起点名称
     */
    public String from;
    /**
     * 终点名称
     */
    public String to;

    public String status;

    public String time;

    public String tips;

    public boolean checked = false;

    public boolean unfinished = false;

    public String product;

    /**
     * Filled from the classtype key. OrderHistoryList drops entries whose value is 7.
     */
    public int orderStatus;

    // Beatles 订单的状态信息
    public String btsstatus;
    public String btssubstatus;

    public int role;

    public int payState;
    public int imUnread = 0;


    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof OrderHistory) {
            OrderHistory other = (OrderHistory) o;
            if (other == this
                    || TextUtil.equals(this.oid, other.oid)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (TextUtil.isEmpty(oid)) {
            return super.hashCode();
        } else {
            return oid.hashCode();
        }
    }

    @Override
    protected void parse(JSONObject jsonObject) {
        // BaseObject's parse runs first, then the history-specific keys are read.
        super.parse(jsonObject);
        this.oid = jsonObject.optString("orderId");
        this.from = jsonObject.optString("fromAddress");
        this.to = jsonObject.optString("toAddress");
        this.time = jsonObject.optString("setuptime");
        // A tip of exactly "0" becomes empty text. Any other text, e.g. "5", is kept as it is, and
        // a missing key already gives empty text.
        if (jsonObject.optString("tip").equals("0")) {
            this.tips = "";
        } else {
            this.tips = jsonObject.optString("tip");
        }
        this.status = jsonObject.optString("hisstatus");
        this.product = jsonObject.optString("product");
        this.role = jsonObject.optInt("role");

        // optString gives empty text for a missing product, so an absent key falls through every
        // branch and keeps the default business.
        if (product.equals("TVE9PQ==")) {
            business = Business.Taxi;
        } else if (product.equals("TWc9PQ==")) {
            business = Business.Car;
        } else if (product.equals("TkE9PQ==")) {
            business = Business.Flier;
        } else if (product.equals("TXc9PQ==")) {
            business = Business.Beatles;
            // Only Beatles entries read status and substatus. For other products btsstatus and
            // btssubstatus stay null.
            btsstatus = jsonObject.optString("status");
            btssubstatus = jsonObject.optString("substatus");
        }
        this.orderStatus = jsonObject.optInt("classtype");
    }

    @Override
    public String toString() {
        return "OrderHistory [oid=" + oid + ", from=" + from + ", to=" + to
                + ", status=" + status + ", bizType=" + bizType + ", business="
                + business + ", time=" + time + ", tips=" + tips
                + ", checked=" + checked + ", unfinished=" + unfinished
                + ", product=" + product + ", orderStatus=" + orderStatus
                + ", errno=" + errno + ", errmsg=" + errmsg + ", timeoffset="
                + timeoffset + "]";
    }
}
