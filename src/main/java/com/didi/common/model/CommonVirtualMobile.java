/*
 * Parses the number-protection switches and message; show and support are each true only when the
 * value is 1, so a missing key reads as false.
 */
package com.didi.common.model;

import org.json.JSONObject;

/**
 * 虚拟号码（号码保护）的配置
 */
public class CommonVirtualMobile extends BaseObject {

    private static final long serialVersionUID = 1L;

    /** 设置里显示开关 */
    private boolean show;

    /** 当前城市支持 */
    private boolean support;

    /** 说明文字 */
    public String message = "";

    @Override
    protected void parse(JSONObject json) {
        super.parse(json);
        show = json.optInt("is_show") == 1;
        support = json.optInt("is_support") == 1;
        message = json.optString("message");
    }

    public boolean isShow() {
        return show;
    }

    public boolean isSupport() {
        return support;
    }
}
