/*
 * Wraps the advertisement configuration answer: two item lists parsed with JSONHelper, a version
 * compared against Preferences to detect changes, and the server's current time.
 */
package com.didi.common.model;

import com.didi.common.config.Preferences;
import com.didi.common.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 广告配置：广告列表、地图图标列表、版本和服务器时间
 */
public class AdvertisementList extends BaseObject {

    private static final long serialVersionUID = 1L;

    private String version = "";

    private long currentTime;

    private ArrayList<Advertisement> list = new ArrayList<Advertisement>();

    private ArrayList<Icon> iconList = new ArrayList<Icon>();

    @Override
    protected void parse(JSONObject json) {
        super.parse(json);
        version = json.optString("version");
        currentTime = json.optLong("current_time");
        // Each array goes through JSONHelper with a fresh prototype of its item type; an absent
        // array is passed on as null.
        list = new JSONHelper<Advertisement>().parseJSONArray(json.optJSONArray("ads"), new Advertisement());
        iconList = new JSONHelper<Icon>().parseJSONArray(json.optJSONArray("icons"), new Icon());
    }

    public String getVersion() {
        return version;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public List<Advertisement> getList() {
        return list;
    }

    public List<Icon> getIconList() {
        return iconList;
    }

    /**
     * 版本与保存的不同
     */
    public boolean hasUpdate() {
        // An empty version never counts as an update. Any other version that differs from the
        // stored one does, whether newer or older.
        return !TextUtil.isEmpty(version) && !version.equals(Preferences.getInstance().getAdvertisementVersion());
    }
}
