/*
 * Reads the fields that both order-detail views share from one JSON response; the driver and
 * passenger subclasses call this parse first and then read their own keys. Strings fall back to
 * empty, coordinates to 0, and 0/1 flags become booleans. The nested share, red-packet, comment
 * and rating data are each handed to their own parse method. The two comment flags are private and
 * can be read only through their accessors.
 */
package com.didi.beatles.model.order;

import com.didi.beatles.model.BtsBaseObject;

import org.json.JSONObject;

/**
 * 顺风车订单详情中车主侧、乘客侧共有的部分：订单状态、对方的信息与联系方式、起终点、支付与评价。
 * nick_name、head_img_url 等为对方的信息。
 */
public abstract class BtsOrder extends BtsBaseObject {

    private static final long serialVersionUID = 5262101398093452210L;

    public String order_id;
    public String status;
    public String substatus;
    /** 服务端数据序号，较旧的返回被丢弃 */
    public long serial;

    public String nick_name;
    public String head_img_url;
    public String gender;
    public String phone_num;
    public String session_id;
    /**
     * can_call and can_im are true only when the server sends exactly 1; a missing key or any
     * other number leaves them false.
     */
    public boolean can_call;
    public boolean can_im;
    public String call_disabled_msg;
    public String im_disabled_msg;

    public String from_name;
    public String from_address;
    /**
     * Each coordinate uses an explicit fallback of 0, so a missing point reads as 0, 0 rather than
     * NaN.
     */
    public double from_lat;
    public double from_lng;
    public String to_name;
    public String to_address;
    public double to_lat;
    public double to_lng;
    public String extra_info;
    /** 出发时间，"日期|时间" */
    public String text_setup_time;

    public boolean isFree;
    public String paySuccessPrice;
    public String paySuccessDetailUrl;
    public String order_terminate_by;

    public BtsShare btsShare;
    public BtsHongBao btsHongBao;
    public BtsCommentDetail commentDetail;
    public BtsUserRate[] mUserRates;
    private boolean comment_passenger;
    private boolean comment_driver;

    @Override
    protected void parse(JSONObject json) {
        // Base parsing runs first; each subclass calls this method before reading its own keys, so
        // the whole chain reads the same JSON object.
        super.parse(json);
        order_id = json.optString("order_id");
        status = json.optString("status");
        substatus = json.optString("substatus");
        // A missing serial reads as 0.
        serial = json.optLong("serial");
        nick_name = json.optString("nick_name");
        head_img_url = json.optString("head_img_url");
        gender = json.optString("gender");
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
        to_name = json.optString("to_name");
        to_address = json.optString("to_address");
        to_lat = json.optDouble("to_lat", 0);
        to_lng = json.optDouble("to_lng", 0);
        extra_info = json.optString("extra_info");
        text_setup_time = json.optString("text_setup_time");
        isFree = json.optInt("is_free") == 1;
        paySuccessPrice = json.optString("pay_success_price");
        paySuccessDetailUrl = json.optString("pay_success_detail_url");
        order_terminate_by = json.optString("order_terminate_by");
        btsShare = BtsShare.parse(json.optJSONObject("share"));
        // BtsHongBao.parse and BtsCommentDetail.parse return null for a missing object, so
        // btsHongBao and commentDetail are null whenever the response lacks hongbao or
        // comment_detail.
        btsHongBao = BtsHongBao.parse(json.optJSONObject("hongbao"));
        commentDetail = BtsCommentDetail.parse(json.optJSONObject("comment_detail"));
        mUserRates = BtsUserRate.parseArray(json.optJSONArray("user_rates"));
        // Both comment flags are true only for the value 1; they stay private, so callers read
        // them through the accessors below.
        comment_passenger = json.optInt("is_comment_passenger") == 1;
        comment_driver = json.optInt("is_comment_driver") == 1;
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

    @Override
    public String toString() {
        // Shows only identifying and error fields; errno and errmsg are inherited from the base
        // class, and contact details and coordinates are left out.
        return getClass().getSimpleName() + " [order_id=" + order_id + ", status=" + status + ", substatus="
                + substatus + ", serial=" + serial + ", from_name=" + from_name + ", to_name=" + to_name
                + ", errno=" + errno + ", errmsg=" + errmsg + "]";
    }
}
