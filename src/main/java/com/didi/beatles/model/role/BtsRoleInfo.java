/*
 * Holds the current user's carpool profile as a process-wide instance. getInstance() starts out
 * with an empty object, and setInstance() swaps in a parsed one only when it is non-null. parse()
 * fills the nested CommonInfo in place, so a response without common_info keeps the defaults of a
 * new CommonInfo.
 */
package com.didi.beatles.model.role;

import com.didi.beatles.model.BtsBaseObject;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 顺风车用户信息（user/user/home）。当前用户的信息由 setInstance 替换，getInstance() 不返回 null
 */
public class BtsRoleInfo extends BtsBaseObject {

    private static final long serialVersionUID = 3309856441238846120L;

    /**
     * Starts non-null and is replaced only by a non-null value, which keeps getInstance() from
     * returning null.
     */
    private static BtsRoleInfo sInstance = new BtsRoleInfo();

    private CommonInfo common_info = new CommonInfo();

    public static BtsRoleInfo getInstance() {
        return sInstance;
    }

    public static void setInstance(BtsRoleInfo info) {
        if (info != null) {
            sInstance = info;
        }
    }

    /**
     * Gives a fresh object to parse into without touching the shared instance.
     */
    public static BtsRoleInfo newInstance() {
        return new BtsRoleInfo();
    }

    public CommonInfo getCommonInfo() {
        return common_info;
    }

    @Override
    protected void parse(JSONObject json) {
        super.parse(json);
        JSONObject info = json.optJSONObject("common_info");
        if (info != null) {
            common_info.base_state = info.optInt("base_state") == 1;
            common_info.car_auth_state = info.optString("car_auth_state");
            common_info.head_img_url = info.optString("head_img_url");
            common_info.nick_name = info.optString("nick_name");
            common_info.route_count = info.optInt("route_count");
        }
    }

    public static class CommonInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        /** 基本信息（昵称、性别）是否已登记 */
        public boolean base_state;
        /** 车主认证状态，"2" 为已认证 */
        public String car_auth_state;
        public String head_img_url;
        public String nick_name;
        public int route_count;

        /**
         * True when the user has one or more saved routes.
         */
        public boolean isHasRoute() {
            return route_count > 0;
        }
    }
}
