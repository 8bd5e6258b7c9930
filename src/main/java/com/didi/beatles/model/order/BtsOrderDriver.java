package com.didi.beatles.model.order;

import android.text.TextUtils;

import com.didi.beatles.model.BtsBaseObject;

import org.json.JSONObject;

/**
 * 车主侧订单详情（driver/order/getinfo、driver/order/confirmarrive）。
 * status：0 待抢，1 已抢待送达，2 待支付，3 待评价，4 已完结，5 已取消；substatus 细分各状态。
 */
public class BtsOrderDriver extends BtsBaseObject {

    private static final long serialVersionUID = -6904322412575071622L;

    public String order_id;
    public String status;
    public String substatus;
    /** 服务端数据序号，较旧的返回被丢弃 */
    public long serial;

    /** 距出发的分钟数 */
    public int minutesToGo;
    public String price;
    public BtsPrice priceDetails;
    public boolean isFree;
    public String freePayDescription;
    public String paySuccessPrice;
    public String paySuccessDetailUrl;

    public String passenger_id;
    public String nick_name;
    public String head_img_url;
    public String gender;
    public String auth_status;
    public String phone_num;
    public String session_id;
    public boolean can_call;
    public boolean can_im;
    public String call_disabled_msg;
    public String im_disabled_msg;

    /** 取消订单前的确认提示 */
    public String alterMessage;
    public String alterGoStr;
    public String alterCancleStr;
    public String alterGoUrl;

    public String orderCancelDesc;
    public String order_terminate_by;

    public String extra_info;
    /** 出发时间，"日期|时间" */
    public String text_setup_time;

    public String from_name;
    public String from_address;
    public double from_lat;
    public double from_lng;
    public String to_name;
    public String to_address;
    public double to_lat;
    public double to_lng;

    /** 车主路线，route_id 为空或 "0" 时没有路线 */
    public String route_id;
    public String route_from_name;
    public String route_from_address;
    public double route_from_lat;
    public double route_from_lng;
    public String route_to_name;
    public String route_to_address;
    public double route_to_lat;
    public double route_to_lng;
    /** 抢单时车主所在位置 */
    public double route_strive_lat;
    public double route_strive_lng;

    public BtsShare btsShare;
    public BtsHongBao btsHongBao;
    public BtsCommentDetail commentDetail;
    public BtsUserRate[] mUserRates;
    private boolean comment_passenger;
    private boolean comment_driver;

    /** 送达失败时需要确认的提示（errno 21005 等） */
    public String alert_msg;
    public String alert_cancel_text;
    public String alert_go_text;

    @Override
    protected void parse(JSONObject json) {
        super.parse(json);
        order_id = json.optString("order_id");
        status = json.optString("status");
        substatus = json.optString("substatus");
        serial = json.optLong("serial");
        minutesToGo = json.optInt("minutes_to_go");
        price = json.optString("price");
        priceDetails = BtsPrice.parse(json.optJSONObject("price_details"));
        isFree = json.optInt("is_free") == 1;
        freePayDescription = json.optString("free_pay_description");
        paySuccessPrice = json.optString("pay_success_price");
        paySuccessDetailUrl = json.optString("pay_success_detail_url");
        passenger_id = json.optString("passenger_id");
        nick_name = json.optString("nick_name");
        head_img_url = json.optString("head_img_url");
        gender = json.optString("gender");
        auth_status = json.optString("auth_status");
        phone_num = json.optString("phone_num");
        session_id = json.optString("session_id");
        can_call = json.optInt("can_call") == 1;
        can_im = json.optInt("can_im") == 1;
        call_disabled_msg = json.optString("call_disabled_msg");
        im_disabled_msg = json.optString("im_disabled_msg");
        alterMessage = json.optString("alter_message");
        alterGoStr = json.optString("alter_go_str");
        alterCancleStr = json.optString("alter_cancel_str");
        alterGoUrl = json.optString("alter_go_url");
        orderCancelDesc = json.optString("order_cancel_desc");
        order_terminate_by = json.optString("order_terminate_by");
        extra_info = json.optString("extra_info");
        text_setup_time = json.optString("text_setup_time");
        from_name = json.optString("from_name");
        from_address = json.optString("from_address");
        from_lat = json.optDouble("from_lat", 0);
        from_lng = json.optDouble("from_lng", 0);
        to_name = json.optString("to_name");
        to_address = json.optString("to_address");
        to_lat = json.optDouble("to_lat", 0);
        to_lng = json.optDouble("to_lng", 0);
        route_id = json.optString("route_id");
        route_from_name = json.optString("route_from_name");
        route_from_address = json.optString("route_from_address");
        route_from_lat = json.optDouble("route_from_lat", 0);
        route_from_lng = json.optDouble("route_from_lng", 0);
        route_to_name = json.optString("route_to_name");
        route_to_address = json.optString("route_to_address");
        route_to_lat = json.optDouble("route_to_lat", 0);
        route_to_lng = json.optDouble("route_to_lng", 0);
        route_strive_lat = json.optDouble("route_strive_lat", 0);
        route_strive_lng = json.optDouble("route_strive_lng", 0);
        btsShare = BtsShare.parse(json.optJSONObject("share"));
        btsHongBao = BtsHongBao.parse(json.optJSONObject("hongbao"));
        commentDetail = BtsCommentDetail.parse(json.optJSONObject("comment_detail"));
        mUserRates = BtsUserRate.parseArray(json.optJSONArray("user_rates"));
        comment_passenger = json.optInt("is_comment_passenger") == 1;
        comment_driver = json.optInt("is_comment_driver") == 1;
        alert_msg = json.optString("alert_msg");
        alert_cancel_text = json.optString("alert_cancel_text");
        alert_go_text = json.optString("alert_go_text");
    }

    /**
     * 车主是否已评价乘客
     */
    public boolean isCommentPassenger() {
        return comment_passenger;
    }

    /**
     * 乘客是否已评价车主
     */
    public boolean isCommentDriver() {
        return comment_driver;
    }

    /**
     * 返回中带有需要确认的提示
     */
    public boolean isAlertMsgShow() {
        return !TextUtils.isEmpty(alert_msg);
    }

    @Override
    public String toString() {
        return "BtsOrderDriver [order_id=" + order_id + ", status=" + status + ", substatus=" + substatus
                + ", serial=" + serial + ", from_name=" + from_name + ", to_name=" + to_name
                + ", errno=" + errno + ", errmsg=" + errmsg + "]";
    }
}
