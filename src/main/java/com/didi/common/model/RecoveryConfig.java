/*
 * Describes an order the client can restore, read from JSON: its id, a message, a type and the
 * Business it belongs to. The two constants name the type values 1 and 2. parse maps product_type
 * to a Business by case-insensitive match, where Car and Flier also accept the plain codes 2 and
 * 4. Any other value leaves business unchanged, null on a fresh object.
 */
package com.didi.common.model;

import com.didi.frame.business.Business;

import org.json.JSONObject;

/**
 * 订单恢复配置
 */
public class RecoveryConfig extends BaseObject {

    public static final int TYPE_WAIT_RESPONSE_ORDER = 1;
    public static final int TYPE_RESPONSED_ORDER = 2;

    public String oid = "";
    public String msg = "";
    public int type = 0;
    public Business business = null;

    @Override
    public void parse(JSONObject jsonObject) {
        oid = jsonObject.optString("oid");
        msg = jsonObject.optString("msg");
        // A missing type key gives 0, which matches neither constant.
        type = jsonObject.optInt("type");
        String product = jsonObject.optString("product_type");
        if (product.equalsIgnoreCase("TVE9PQ==")) {
            business = Business.Taxi;
        } else if (product.equalsIgnoreCase("TWc9PQ==")
                || product.equalsIgnoreCase("2")) {
            business = Business.Car;
            return;
        } else if (product.equalsIgnoreCase("TkE9PQ==")
                || product.equalsIgnoreCase("4")) {
            business = Business.Flier;
            return;
        }
    }

    @Override
    public String toString() {
        return "RecoveryConfig{" +
                "oid='" + oid + '\'' +
                ", msg='" + msg + '\'' +
                ", type=" + type +
                ", business=" + business +
                '}';
    }
}
