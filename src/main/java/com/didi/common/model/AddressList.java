/*
 * Parses a list answer into Address items plus optional extras: a recommended boarding point,
 * nearby hot points, a drag tip and a first-time guide. A template Address carrying the answer's
 * city and city id seeds the parsed items. When the answer carries ride-service switches, parse
 * also writes them into Preferences. After parsing, the list can be grown at the front, searched
 * and reordered using Address.equals.
 */
package com.didi.common.model;

import com.didi.common.config.Preferences;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 地址列表：逆地址（当前位置附近）、常用地址、上车点推荐的应答
 */
public class AddressList extends BaseObject {

    private static final long serialVersionUID = 1L;

    /** 拖动地图时的提示：超出服务范围等 */
    public static class DrapTip implements java.io.Serializable {
        private static final long serialVersionUID = 1L;
        public boolean isOut;
        public String title;
    }

    /** 第一次显示上车点时的引导 */
    public static class OverLap implements java.io.Serializable {
        private static final long serialVersionUID = 1L;
        public String title;
    }

    /**
     * Holds whatever JSONHelper returns; the methods below check it for null.
     */
    private ArrayList<Address> list = new ArrayList<Address>();

    /** 当前城市名和 id */
    public String city = "";

    private String cityId = "";

    /** 请求发出的时间，用来丢弃过时的应答 */
    public long currentTimeMills;

    /** 是否是上车点推荐（reversegeotop）的请求 */
    public boolean isReveseTop;

    /** 当前城市有没有专车 */
    public boolean isWanliuAvailable;

    /** 推荐的上车点 */
    public Address mAddressDeparture;

    /** 上车点附近的热门点 */
    public ArrayList<Address> mSubPoiList;

    public DrapTip mDrapTip;

    public OverLap mOverLap;

    @Override
    protected void parse(JSONObject json) {
        super.parse(json);
        city = json.optString("city");
        cityId = json.optString("cityid");
        // A missing key counts as available, because the default is 1.
        isWanliuAvailable = json.optInt("is_wanliu_available", 1) == 1;
        // 快车: 所在城市是否开通(切换器显示), 此处是否可叫; 话题是否开通及其页面; 只取自带着开关的应答(收藏地址的没有);
        // CityListHelper.checkFlierIsOpen / checkTopicIsOpen 随后读取
        if (json.has("is_flier_open")) {
            Preferences.getInstance().setFlierOpen(json.optInt("is_flier_open") == 1);
            Preferences.getInstance().setFlierAbility(json.optInt("is_flier_available") == 1);
            Preferences.getInstance().setTopicOpen(json.optInt("is_topic_open") == 1);
            // The topic page is stored only when a topic object exists; otherwise the previous
            // page settings remain.
            JSONObject topic = json.optJSONObject("topic");
            if (topic != null) {
                Preferences.getInstance().setTopicPage(topic.optString("home_url"), topic.optString("icon_url"),
                        topic.optString("button_text1"), topic.optString("button_url1"),
                        topic.optString("button_text2"), topic.optString("button_url2"));
            }
        }
        // Shared by the result list, the departure point and the sub-POI list, so all of them
        // start with this answer's city.
        Address template = new Address();
        template.city = city;
        template.cityId = cityId;
        JSONHelper<Address> helper = new JSONHelper<Address>();
        list = helper.parseJSONArray(json.optJSONArray("result"), template);
        JSONObject departure = json.optJSONObject("departure");
        if (departure != null) {
            // Cloned, so parsing the departure point does not alter the template that sub_poi_list
            // still uses.
            mAddressDeparture = template.clone();
            mAddressDeparture.parse(departure);
        }
        // Without the key, mSubPoiList stays null rather than empty.
        if (json.has("sub_poi_list")) {
            mSubPoiList = helper.parseJSONArray(json.optJSONArray("sub_poi_list"), template);
        }
        JSONObject tip = json.optJSONObject("drag_tip");
        if (tip != null) {
            mDrapTip = new DrapTip();
            mDrapTip.isOut = tip.optInt("is_out") == 1;
            mDrapTip.title = tip.optString("title");
        }
        JSONObject overlap = json.optJSONObject("overlap");
        if (overlap != null) {
            mOverLap = new OverLap();
            mOverLap.title = overlap.optString("title");
        }
    }

    public ArrayList<Address> getList() {
        return list;
    }

    public String getCityId() {
        return cityId;
    }

    public boolean isEmpty() {
        return list == null || list.isEmpty();
    }

    /**
     * 第一个地址（最近一次的位置），没有时为 null
     */
    public Address peek() {
        return isEmpty() ? null : list.get(0);
    }

    /**
     * 新地址放到最前面
     */
    public void add(Address address) {
        if (list == null) {
            list = new ArrayList<Address>();
        }
        // Index 0 is the newest. There is no duplicate check, so the same place can appear twice.
        list.add(0, address);
    }

    public boolean contains(Address address) {
        return list != null && list.contains(address);
    }

    /**
     * 把列表中与 address 相同的一项移到最前面并返回它；不在列表中时返回 null
     */
    public Address reorderToFirst(Address address) {
        // Lookup uses Address.equals. E.g. with [A, B, C] and an argument equal to C, the list
        // becomes [C, A, B] and the stored C is returned, not the argument.
        int index = list == null ? -1 : list.indexOf(address);
        if (index < 0) {
            return null;
        }
        Address item = list.remove(index);
        list.add(0, item);
        return item;
    }

    /**
     * 由定位得到的地址（推荐上车点），没有时为 null
     */
    public Address locToAddress() {
        // Returns a clone, so callers can edit it without changing the parsed departure point.
        return mAddressDeparture == null ? null : mAddressDeparture.clone();
    }
}
