/*
 * Parses the host list into DnsDomain entries through JSONHelper and keeps md5 and sig as plain
 * strings; nothing here checks them against the list.
 */
package com.didi.common.model;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 域名解析列表，带列表的 MD5 和签名
 */
public class DnsConfig extends BaseObject {

    private static final long serialVersionUID = 1L;

    public ArrayList<DnsDomain> hosts = new ArrayList<DnsDomain>();

    public String domainsMd5 = "";

    public String sig = "";

    @Override
    protected void parse(JSONObject json) {
        super.parse(json);
        // A missing hosts array yields an empty list, never null.
        hosts = new JSONHelper<DnsDomain>().parseJSONArray(json.optJSONArray("hosts"), new DnsDomain());
        domainsMd5 = json.optString("md5");
        sig = json.optString("sig");
    }
}
