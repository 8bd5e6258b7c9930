package com.didi.beatles.model.order;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 车主待处理订单列表中的一项，title、head_img_url 等为乘客的信息
 */
public class BtsOrderDriverPending implements Serializable {

    private static final long serialVersionUID = 2993516733016294401L;

    public String order_id;
    public String route_id;
    public String status;
    public String sub_status;
    public String passenger_id;
    public String title;
    public String sub_title;
    public String head_img_url;
    public String gender;
    public String auth_status;
    public String car_auth_status;
    public String phone_num;
    public String session_id;
    public boolean can_call;
    public boolean can_im;
    public String call_disabled_msg;
    public String im_disabled_msg;
    /** 本地标记：会话有未读消息 */
    public boolean isHasMessage;

    public String text_setup_time;
    public String from_name;
    public String to_name;
    public String price;
    /** 乘客留言 */
    public String message;

    public static BtsOrderDriverPending parse(JSONObject json) {
        BtsOrderDriverPending order = new BtsOrderDriverPending();
        order.order_id = json.optString("order_id");
        order.route_id = json.optString("route_id");
        order.status = json.optString("status");
        order.sub_status = json.optString("sub_status");
        order.passenger_id = json.optString("passenger_id");
        order.title = json.optString("title");
        order.sub_title = json.optString("sub_title");
        order.head_img_url = json.optString("head_img_url");
        order.gender = json.optString("gender");
        order.auth_status = json.optString("auth_status");
        order.car_auth_status = json.optString("car_auth_status");
        order.phone_num = json.optString("phone_num");
        order.session_id = json.optString("session_id");
        order.can_call = json.optInt("can_call") == 1;
        order.can_im = json.optInt("can_im") == 1;
        order.call_disabled_msg = json.optString("call_disabled_msg");
        order.im_disabled_msg = json.optString("im_disabled_msg");
        order.text_setup_time = json.optString("text_setup_time");
        order.from_name = json.optString("from_name");
        order.to_name = json.optString("to_name");
        order.price = json.optString("price");
        order.message = json.optString("message");
        return order;
    }

    /**
     * 同一订单号即为同一订单，列表合并时据此替换
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BtsOrderDriverPending)) {
            return false;
        }
        BtsOrderDriverPending other = (BtsOrderDriverPending) o;
        return order_id == null ? other.order_id == null : order_id.equals(other.order_id);
    }

    @Override
    public int hashCode() {
        return order_id == null ? 0 : order_id.hashCode();
    }
}
