/*
 * Parses one hosts entry into domain and host strings, each empty when its key is missing.
 */
package com.didi.common.model;

import org.json.JSONObject;

/**
 * 一条域名解析：域名和应当访问的地址
 */
public class DnsDomain extends BaseObject {

    private static final long serialVersionUID = 1L;

    public String domain = "";

    public String host = "";

    @Override
    protected void parse(JSONObject json) {
        super.parse(json);
        domain = json.optString("domain");
        host = json.optString("host");
    }
}
