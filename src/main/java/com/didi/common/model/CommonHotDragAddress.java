/*
 * Parses the reply after the map is dragged: city, the wanliu availability flag, the address for
 * the point, and, when present, the flier and topic switches, which are written into Preferences.
 */
package com.didi.common.model;

import com.didi.common.config.Preferences;

import org.json.JSONObject;

/**
 * 拖动地图后的热门地址应答：定位点对应的地址、城市和专车可用情况
 */
public class CommonHotDragAddress extends BaseObject {

    private static final long serialVersionUID = 1L;

    public String city = "";

    public boolean isWanliuAvailable;

    private Address address;

    @Override
    protected void parse(JSONObject json) {
        super.parse(json);
        city = json.optString("city");
        // A missing is_wanliu_available counts as 1, so the flag defaults to true.
        isWanliuAvailable = json.optInt("is_wanliu_available", 1) == 1;
        // 快车: 所在城市是否开通(切换器显示), 此处是否可叫; 话题是否开通及其页面; 只取自带着开关的应答(收藏地址的没有);
        // CityListHelper.checkFlierIsOpen / checkTopicIsOpen 随后读取
        if (json.has("is_flier_open")) {
            // Only replies carrying is_flier_open touch these settings; the flier ability and
            // topic switches are then written too, each true only for 1.
            Preferences.getInstance().setFlierOpen(json.optInt("is_flier_open") == 1);
            Preferences.getInstance().setFlierAbility(json.optInt("is_flier_available") == 1);
            Preferences.getInstance().setTopicOpen(json.optInt("is_topic_open") == 1);
            JSONObject topic = json.optJSONObject("topic");
            if (topic != null) {
                Preferences.getInstance().setTopicPage(topic.optString("home_url"), topic.optString("icon_url"),
                        topic.optString("button_text1"), topic.optString("button_url1"),
                        topic.optString("button_text2"), topic.optString("button_url2"));
            }
        }
        JSONObject addr = json.optJSONObject("address");
        if (addr != null) {
            // city is set on the Address before its parse runs, so the reply's city is present
            // unless that parse replaces it.
            address = new Address();
            address.city = city;
            address.parse(addr);
        }
    }

    /**
     * 定位点对应的地址，没有时为 null
     */
    public Address getAddress4Location() {
        return address;
    }
}
