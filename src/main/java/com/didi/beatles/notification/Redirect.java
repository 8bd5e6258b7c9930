/*
 * Describes which order page a notification should open. It is serializable so it can travel as an
 * Intent extra, and payloadToRedirect builds it from the JSON string of a third-party push.
 */
package com.didi.beatles.notification;

import com.didi.common.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 通知栏点击后要打开的顺风车订单页
 */
public class Redirect implements Serializable {

    private static final long serialVersionUID = -5196219744569963223L;

    /** 来源：1 长连接，2 小米推送 */
    public int pushType;
    public String oid;
    /** 0 乘客侧订单，1 车主侧订单 */
    public int role;
    public String routeId;

    /**
     * 第三方推送的内容，形如 {"oid":"1","role":1,"route_id":"2"}；没有订单号或解析失败返回 null
     */
    public static Redirect payloadToRedirect(String payload) {
        if (payload == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(payload);
            Redirect redirect = new Redirect();
            redirect.oid = json.optString("oid");
            redirect.role = json.optInt("role");
            redirect.routeId = json.optString("route_id");
            // optString returns an empty string for a missing oid, so an empty id means there is
            // no usable order.
            if (redirect.oid.length() == 0) {
                return null;
            }
            return redirect;
        } catch (JSONException e) {
            LogUtil.e("payloadToRedirect error:" + e);
            return null;
        }
    }

    @Override
    public String toString() {
        return "Redirect [pushType=" + pushType + ", oid=" + oid + ", role=" + role + ", routeId=" + routeId + "]";
    }
}
