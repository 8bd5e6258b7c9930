/*
 * Keeps the fields that driver and passenger pending items share; each subclass fills them by
 * calling parseFields from its static parse before reading its own keys. Identity is the order id
 * within one concrete class: equals and hashCode both use only order_id, so list code can find an
 * existing item and replace it.
 */
package com.didi.beatles.model.order;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 待处理订单列表中一项的车主侧、乘客侧共有部分：title、head_img_url 等为对方的信息
 */
public abstract class BtsOrderPending implements Serializable {

    private static final long serialVersionUID = -3418620522317270183L;

    public String order_id;
    public String status;
    public String sub_status;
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

    /**
     * Reads no subclass keys and does not check for null, so the subclass parse must pass a real
     * object.
     */
    protected void parseFields(JSONObject json) {
        order_id = json.optString("order_id");
        status = json.optString("status");
        sub_status = json.optString("sub_status");
        title = json.optString("title");
        sub_title = json.optString("sub_title");
        head_img_url = json.optString("head_img_url");
        gender = json.optString("gender");
        auth_status = json.optString("auth_status");
        car_auth_status = json.optString("car_auth_status");
        phone_num = json.optString("phone_num");
        session_id = json.optString("session_id");
        // Calls and chat are allowed only for the value 1.
        can_call = json.optInt("can_call") == 1;
        can_im = json.optInt("can_im") == 1;
        call_disabled_msg = json.optString("call_disabled_msg");
        im_disabled_msg = json.optString("im_disabled_msg");
        text_setup_time = json.optString("text_setup_time");
        from_name = json.optString("from_name");
        to_name = json.optString("to_name");
        price = json.optString("price");
        message = json.optString("message");
    }

    /**
     * 同一侧、同一订单号即为同一订单，列表合并时据此替换
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass is used rather than instanceof to keep the sides apart: a driver item and a
        // passenger item with the same order_id are not equal.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        BtsOrderPending other = (BtsOrderPending) o;
        // Two items whose order ids are both null count as equal; other fields such as status are
        // ignored, so an item with a new status equals its older copy.
        return order_id == null ? other.order_id == null : order_id.equals(other.order_id);
    }

    @Override
    public int hashCode() {
        // Follows the same rule as equals, with 0 for a null id, so equal items always hash alike.
        return order_id == null ? 0 : order_id.hashCode();
    }
}
