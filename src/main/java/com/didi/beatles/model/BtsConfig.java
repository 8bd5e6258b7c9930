/*
 * Model for the city config response and holder of the current config. parse fills every field
 * through BtsBaseObject's parsing. It replaces the ad configs and didialift as whole objects but
 * updates driver_task and switch_tab field by field. It publishes this object as the static
 * current config only if isAvailable() holds. newInstance makes a fresh object for a response, and
 * getInstance returns whichever object was last published, starting with a default-constructed
 * one.
 */
package com.didi.beatles.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 顺风车城市配置（user/user/getcityconfig）。解析成功的配置成为 getInstance() 返回的当前配置；
 * 未取到配置前 getInstance() 返回未开通的默认配置，各子项不为 null（didialift、bts_button 除外）。
 */
public class BtsConfig extends BtsBaseObject {

    private static final long serialVersionUID = -2215427760870916373L;

    /**
     * Starts as a default object, so getInstance never returns null; in that default, open is
     * false.
     */
    private static BtsConfig sInstance = new BtsConfig();

    /** 当前城市是否开通顺风车 */
    public boolean open;

    public String cityid;

    /** 乘客取消等待中订单的提示 */
    public String cancelStr;

    /** 乘客取消已接单订单的提示 */
    public String terminateStr;

    /** 默认上班、下班时间，"HH:mm" */
    public String worktime;
    public String hometime;

    /** 是否允许车主免费送达 */
    public boolean isOpenFree;

    /**
     * Set at construction so the defaults are non-null; parse always replaces them with a new
     * AdConfig, which is non-null even when the key is missing.
     */
    public AdConfig ad_passenger = new AdConfig();
    public AdConfig ad_driver = new AdConfig();

    /**
     * Null until a response carries bts_button; when the key is absent, parse leaves the field
     * unchanged.
     */
    public BottomButton bts_button;

    /** 未开通城市的引导配置 */
    public Didialift didialift;

    /**
     * Never replaced. parse overwrites its fields only when driver_task is present; otherwise the
     * earlier values stay.
     */
    public DriverTask driver_task = new DriverTask();

    public SwitchTab switch_tab = new SwitchTab();

    /**
     * Not synchronized: the current config changes by one reference assignment at the end of
     * parse.
     */
    public static BtsConfig getInstance() {
        return sInstance;
    }

    public static BtsConfig newInstance() {
        return new BtsConfig();
    }

    @Override
    protected void parse(JSONObject json) {
        super.parse(json);
        // Numeric flags use optInt, so a missing or non-numeric value reads as 0 and means false;
        // only 1 means true.
        open = json.optInt("open") == 1;
        // optString gives an empty string for missing keys, so these text fields are non-null
        // after parse.
        cityid = json.optString("cityid");
        cancelStr = json.optString("cancel_str");
        terminateStr = json.optString("terminate_str");
        worktime = json.optString("worktime");
        hometime = json.optString("hometime");
        isOpenFree = json.optInt("is_open_free") == 1;
        ad_passenger = AdConfig.parse(json.optJSONObject("ad_passenger"));
        ad_driver = AdConfig.parse(json.optJSONObject("ad_driver"));
        JSONObject button = json.optJSONObject("bts_button");
        if (button != null) {
            bts_button = new BottomButton();
            bts_button.driver_text = button.optString("driver_text");
            bts_button.passenger_text = button.optString("passenger_text");
        }
        // Unlike the ad configs, a missing didialift becomes null.
        didialift = Didialift.parse(json.optJSONObject("didialift"));
        JSONObject task = json.optJSONObject("driver_task");
        if (task != null) {
            driver_task.is_task = task.optInt("is_task") == 1;
            driver_task.url = task.optString("url");
            driver_task.title = task.optString("title");
        }
        JSONObject tab = json.optJSONObject("switch_tab");
        if (tab != null) {
            switch_tab.is_open = tab.optInt("is_open");
            switch_tab.text = tab.optString("text");
            switch_tab.cancel_button = tab.optString("cancel_button");
            switch_tab.confirm_button = tab.optString("confirm_button");
        }
        // Published only after every field is filled, so getInstance never returns a half-parsed
        // config; an unavailable response leaves the previous config in place.
        if (isAvailable()) {
            sInstance = this;
        }
    }

    /**
     * 首页“疾风”广告入口
     */
    public static class AdConfig implements Serializable {
        private static final long serialVersionUID = 1L;
        public boolean is_show;
        /**
         * Empty rather than null in the default object.
         */
        public String version = "";
        public boolean auto_expand;
        public String title;
        public boolean show_red_point;
        public String btn_title;
        public String btn_url;
        public boolean is_round;
        public ArrayList<AdPage> pages = new ArrayList<AdPage>();

        /**
         * Always returns an object; a null json gives the defaults: not shown, empty version, no
         * pages.
         */
        static AdConfig parse(JSONObject json) {
            AdConfig config = new AdConfig();
            if (json == null) {
                return config;
            }
            config.is_show = json.optInt("is_show") == 1;
            config.version = json.optString("version");
            config.auto_expand = json.optInt("auto_expand") == 1;
            config.title = json.optString("title");
            config.show_red_point = json.optInt("show_red_point") == 1;
            config.btn_title = json.optString("btn_title");
            config.btn_url = json.optString("btn_url");
            config.is_round = json.optInt("is_round") == 1;
            JSONArray array = json.optJSONArray("pages");
            if (array != null) {
                // Entries that are not objects are skipped, so pages can be shorter than the JSON
                // array.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    if (obj != null) {
                        AdPage page = new AdPage();
                        page.url = obj.optString("url");
                        page.img_url = obj.optString("img_url");
                        config.pages.add(page);
                    }
                }
            }
            return config;
        }
    }

    public static class AdPage implements Serializable {
        private static final long serialVersionUID = 1L;
        public String url;
        public String img_url;
    }

    /**
     * 底部“我是车主 / 我是乘客”文字
     */
    public static class BottomButton implements Serializable {
        private static final long serialVersionUID = 1L;
        public String driver_text;
        public String passenger_text;
    }

    /**
     * 未开通城市底部的按钮，style 0 为橙色按钮
     */
    public static class Button implements Serializable {
        private static final long serialVersionUID = 1L;
        public String text;
        public String title;
        public String url;
        public int style;
    }

    public static class Didialift implements Serializable {
        private static final long serialVersionUID = 1L;
        public String url;
        public int pic_type;
        public String pic_url_1;
        public String pic_url_2;
        public ArrayList<Button> buttons = new ArrayList<Button>();

        /**
         * Returns null for a missing object, unlike AdConfig.parse.
         */
        static Didialift parse(JSONObject json) {
            if (json == null) {
                return null;
            }
            Didialift lift = new Didialift();
            lift.url = json.optString("url");
            lift.pic_type = json.optInt("pic_type");
            lift.pic_url_1 = json.optString("pic_url_1");
            lift.pic_url_2 = json.optString("pic_url_2");
            JSONArray array = json.optJSONArray("buttons");
            if (array != null) {
                // Entries that are not objects are skipped, as in AdConfig.parse.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    if (obj != null) {
                        Button button = new Button();
                        button.text = obj.optString("text");
                        button.title = obj.optString("title");
                        button.url = obj.optString("url");
                        button.style = obj.optInt("style");
                        lift.buttons.add(button);
                    }
                }
            }
            return lift;
        }
    }

    /**
     * 车主任务，is_task 时订单管理页多一个“任务”页签
     */
    public static class DriverTask implements Serializable {
        private static final long serialVersionUID = 1L;
        public boolean is_task;
        public String title;
        public String url;
    }

    /**
     * 有等待中的顺风车订单时切换业务的提示
     */
    public static class SwitchTab implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Kept as the raw int, not turned into a boolean like the other flags, so callers compare
         * the number themselves.
         */
        public int is_open;
        public String text;
        public String cancel_button;
        public String confirm_button;
    }
}
