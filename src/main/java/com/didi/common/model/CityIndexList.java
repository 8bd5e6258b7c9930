/*
 * Holds the versioned city-picker list and decides whether it is newer than the stored one.
 */
package com.didi.common.model;

import com.didi.common.config.Preferences;
import com.didi.common.util.TextUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 城市选择页的城市列表，带版本
 */
public class CityIndexList extends BaseObject {

    private static final long serialVersionUID = 1L;

    public String version = "";

    public ArrayList<CityGroup> list = new ArrayList<CityGroup>();

    /**
     * 服务端给了新版本且有内容
     */
    public boolean hasUpdate() {
        // True only if version is non-empty, differs from the stored city-list version, and list
        // has groups; e.g. "5" against a stored "4" with one group gives true, while an equal
        // version or an empty list gives false.
        return !TextUtil.isEmpty(version) && !version.equals(Preferences.getInstance().getCityListVersion())
                && !list.isEmpty();
    }

    @Override
    protected void parse(JSONObject json) {
        super.parse(json);
        version = json.optString("version");
        list = new JSONHelper<CityGroup>().parseJSONArray(json.optJSONArray("list"), new CityGroup());
    }
}
