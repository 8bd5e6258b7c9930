/*
 * Parses the update-check reply and decides through needUpdate whether to offer the download.
 */
package com.didi.common.model;

import com.didi.common.util.TextUtil;

import org.json.JSONObject;

/**
 * 版本更新检查的应答
 */
public class CommonUpdateConfig extends BaseObject {

    private static final long serialVersionUID = 1L;

    public String version = "";

    public String updateUrl = "";

    public String updateMessage = "";

    public String updateConfirm = "";

    public String updateIgnore = "";

    /** 强制更新 */
    public boolean isForce;

    private boolean update;

    @Override
    protected void parse(JSONObject json) {
        super.parse(json);
        // update is private, so callers see it only through needUpdate; force is read separately
        // and does not affect that check.
        update = json.optInt("update") == 1;
        version = json.optString("version");
        updateUrl = json.optString("url");
        updateMessage = json.optString("msg");
        updateConfirm = json.optString("confirm");
        updateIgnore = json.optString("ignore");
        isForce = json.optInt("force") == 1;
    }

    /**
     * 有新版本且给了下载地址
     */
    public boolean needUpdate() {
        // Needs update == 1 and a non-empty url; e.g. update 1 with an empty url gives false.
        return update && !TextUtil.isEmpty(updateUrl);
    }
}
