/*
 * Reads the code, target phone and uplink content from the reply; each missing key leaves an empty
 * string.
 */
package com.didi.common.model;

import org.json.JSONObject;

/**
 * 短信验证码：服务端发的验证码；上行验证时要发到的号码和内容
 */
public class CommonSMSCode extends BaseObject {

    private static final long serialVersionUID = 1L;

    public String code = "";

    /** 上行短信的目标号码 */
    public String phoneNumber = "";

    /** 上行短信的内容 */
    public String content = "";

    @Override
    protected void parse(JSONObject json) {
        super.parse(json);
        code = json.optString("code");
        phoneNumber = json.optString("phone");
        content = json.optString("content");
    }
}
