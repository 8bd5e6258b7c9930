/*
 * Parses a driver's order-taking settings; each of the two flags is true only when the JSON holds
 * the integer 1.
 */
package com.didi.beatles.model.role;

import com.didi.beatles.model.BtsBaseObject;

import org.json.JSONObject;

/**
 * 车主的接单设置（user/profile/get）
 */
public class BtsRoleSetting extends BtsBaseObject {

    private static final long serialVersionUID = 6160071418012398650L;

    /** 节假日是否推送 */
    public boolean vacation_push;
    /** 新订单提醒 */
    public boolean new_order_alert;
    /** 路线匹配度，1~3 */
    public int push_direct_degree;

    @Override
    protected void parse(JSONObject json) {
        super.parse(json);
        vacation_push = json.optInt("vacation_push") == 1;
        new_order_alert = json.optInt("new_order_alter") == 1;
        // Read from route_fit_degree; a missing key gives 0, which lies outside the documented 1
        // to 3 range.
        push_direct_degree = json.optInt("route_fit_degree");
    }
}
