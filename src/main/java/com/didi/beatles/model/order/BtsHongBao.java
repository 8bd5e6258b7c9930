/*
 * Reads the red-packet prompt shown after an order completes from the order's hongbao object;
 * BtsOrder stores the result, which is null when that object is absent.
 */
package com.didi.beatles.model.order;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 订单完成后的红包：评价后弹出的提示框和底部的红包按钮
 */
public class BtsHongBao implements Serializable {

    private static final long serialVersionUID = 2208446101763519604L;

    public boolean hongBaoEnable;
    public String alertIcon;
    public String alertTitle;
    public String alertContent;
    public String alertConfirmTitle;
    public String alertCancelTitle;
    public String button_icon;
    public String button_text;
    public BtsShare share;

    /**
     * json 为 null 时返回 null
     */
    public static BtsHongBao parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        BtsHongBao hongBao = new BtsHongBao();
        // Only the number 1 enables it; a missing key reads as 0, and any other value such as 2
        // also counts as disabled.
        hongBao.hongBaoEnable = json.optInt("hongbao_enable") == 1;
        hongBao.alertIcon = json.optString("alert_icon");
        hongBao.alertTitle = json.optString("alert_title");
        hongBao.alertContent = json.optString("alert_content");
        hongBao.alertConfirmTitle = json.optString("alert_confirm_title");
        hongBao.alertCancelTitle = json.optString("alert_cancel_title");
        hongBao.button_icon = json.optString("button_icon");
        hongBao.button_text = json.optString("button_text");
        // The nested share object goes to BtsShare.parse even when it is absent, in which case
        // optJSONObject passes null.
        hongBao.share = BtsShare.parse(json.optJSONObject("share"));
        return hongBao;
    }
}
