/*
 * Holds one city entry of the city picker, filled by parse except for groupName.
 */
package com.didi.common.model;

import org.json.JSONObject;

/**
 * 城市选择页的一个城市
 */
public class CityIndex extends BaseObject {

    private static final long serialVersionUID = 1L;

    public int cityID;

    public String cityName;

    /** 分组（拼音首字母） */
    public String groupName;

    /** 搜索用的标签：拼音、简拼 */
    public String tags;

    /**
     * openTaxi and openCar hold the raw open_taxi and open_car ints.
     */
    public int openTaxi;

    public int openCar;

    @Override
    protected void parse(JSONObject json) {
        // groupName is left untouched, so the value copied from CityGroup's template survives;
        // missing ints become 0 and missing strings empty.
        super.parse(json);
        cityID = json.optInt("cityid");
        cityName = json.optString("name");
        tags = json.optString("tags");
        openTaxi = json.optInt("open_taxi");
        openCar = json.optInt("open_car");
    }

    @Override
    public String toString() {
        return "CityIndex [cityID=" + cityID + ", cityName=" + cityName + ", groupName=" + groupName + ", tags="
                + tags + ", openTaxi=" + openTaxi + ", openCar=" + openCar + "]";
    }
}
