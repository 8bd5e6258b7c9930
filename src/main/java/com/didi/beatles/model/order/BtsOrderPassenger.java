package com.didi.beatles.model.order;

import com.didi.beatles.model.BtsBaseObject;

import org.json.JSONObject;

/**
 * 乘客侧订单（passenger/order/create、passenger/order/getinfo）。
 * status：0 等待车主应答（substatus 1 无人应答），1 车主已接单，2 待支付，3 待评价，4 已完结，5 已取消。
 * nick_name、head_img_url 等为车主的信息。
 */
public class BtsOrderPassenger extends BtsBaseObject {

    private static final long serialVersionUID = 3126960633532187433L;

    public String order_id;
    public String status;
    public String substatus;
    /** 服务端数据序号，较旧的返回被丢弃 */
    public long serial;

    public String driver_id;
    public String nick_name;
    public String head_img_url;
    public String gender;
    public String car_auth_status;
    /** 车辆信息，例如车型与车牌 */
    public String car_desc;
    public String phone_num;
    public String session_id;
    public boolean can_call;
    public boolean can_im;
    public String call_disabled_msg;
    public String im_disabled_msg;

    public String from_name;
    public String from_address;
    public double from_lat;
    public double from_lng;
    public String from_city_id;
    public String to_name;
    public String to_address;
    public double to_lat;
    public double to_lng;
    public String to_city_id;
    public String extra_info;
    /** 出发时间，"日期|时间" */
    public String text_setup_time;
    /** 出发时间，"yyyy-MM-dd HH:mm:ss" */
    public String setup_time;

    public BtsPrice btsPrice;
    public boolean isFree;
    public String paySuccessPrice;
    public String paySuccessDetailUrl;

    /** 已通知的车主数 */
    public int to_driver_num;
    /** 等待应答剩余分钟数 */
    public int left_minutes;
    /** 等待应答的总分钟数 */
    public int offset_time;
    public String wait_op_string2;

    public String order_cancel_desc;
    public String order_terminate_by;

    public BtsShare btsShare;
    public BtsHongBao btsHongBao;
    public BtsCommentDetail commentDetail;
    public BtsUserRate[] mUserRates;
    private boolean comment_passenger;
    private boolean comment_driver;

    /** 已有未完成订单时的提示（errno 97000） */
    public BtsOrderCheck btsOrderCheck;

    @Override
    protected void parse(JSONObject json) {
        super.parse(json);
        order_id = json.optString("order_id");
        status = json.optString("status");
        substatus = json.optString("substatus");
        serial = json.optLong("serial");
        driver_id = json.optString("driver_id");
        nick_name = json.optString("nick_name");
        head_img_url = json.optString("head_img_url");
        gender = json.optString("gender");
        car_auth_status = json.optString("car_auth_status");
        car_desc = json.optString("car_desc");
        phone_num = json.optString("phone_num");
        session_id = json.optString("session_id");
        can_call = json.optInt("can_call") == 1;
        can_im = json.optInt("can_im") == 1;
        call_disabled_msg = json.optString("call_disabled_msg");
        im_disabled_msg = json.optString("im_disabled_msg");
        from_name = json.optString("from_name");
        from_address = json.optString("from_address");
        from_lat = json.optDouble("from_lat", 0);
        from_lng = json.optDouble("from_lng", 0);
        from_city_id = json.optString("from_city_id");
        to_name = json.optString("to_name");
        to_address = json.optString("to_address");
        to_lat = json.optDouble("to_lat", 0);
        to_lng = json.optDouble("to_lng", 0);
        to_city_id = json.optString("to_city_id");
        extra_info = json.optString("extra_info");
        text_setup_time = json.optString("text_setup_time");
        setup_time = json.optString("setup_time");
        btsPrice = BtsPrice.parse(json.optJSONObject("price"));
        isFree = json.optInt("is_free") == 1;
        paySuccessPrice = json.optString("pay_success_price");
        paySuccessDetailUrl = json.optString("pay_success_detail_url");
        to_driver_num = json.optInt("to_driver_num");
        left_minutes = json.optInt("left_minutes");
        offset_time = json.optInt("offset_time");
        wait_op_string2 = json.optString("wait_op_string2");
        order_cancel_desc = json.optString("order_cancel_desc");
        order_terminate_by = json.optString("order_terminate_by");
        btsShare = BtsShare.parse(json.optJSONObject("share"));
        btsHongBao = BtsHongBao.parse(json.optJSONObject("hongbao"));
        commentDetail = BtsCommentDetail.parse(json.optJSONObject("comment_detail"));
        mUserRates = BtsUserRate.parseArray(json.optJSONArray("user_rates"));
        comment_passenger = json.optInt("is_comment_passenger") == 1;
        comment_driver = json.optInt("is_comment_driver") == 1;
        btsOrderCheck = BtsOrderCheck.parse(json.optJSONObject("order_check"));
    }

    /**
     * 乘客是否已评价车主
     */
    public boolean isCommentDriver() {
        return comment_driver;
    }

    /**
     * 车主是否已评价乘客
     */
    public boolean isCommentPassenger() {
        return comment_passenger;
    }

    @Override
    public String toString() {
        return "BtsOrderPassenger [order_id=" + order_id + ", status=" + status + ", substatus=" + substatus
                + ", serial=" + serial + ", from_name=" + from_name + ", to_name=" + to_name
                + ", errno=" + errno + ", errmsg=" + errmsg + "]";
    }
}
