/*
 * Holds one hot city from the car_hot list of a CityGroup reply; parse fills it from a JSON
 * object, and the @Table annotation names its SQLite table car_hot_city.
 */
package com.didi.common.model;

import net.tsz.afinal.annotation.sqlite.Table;

import org.json.JSONObject;

/**
 * 专车热门城市
 */
@Table(name = "car_hot_city")
public class CarHotCity extends BaseObject {

    private static final long serialVersionUID = 1L;

    private int cityID;

    private String groupName;

    private String cityName;

    private String tags;

    public int getCityID() {
        return cityID;
    }

    public void setCityID(int cityID) {
        this.cityID = cityID;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    @Override
    protected void parse(JSONObject json) {
        super.parse(json);
        // Missing keys give 0 for cityid and empty strings for name and tags, since optInt and
        // optString fall back to those.
        cityID = json.optInt("cityid");
        cityName = json.optString("name");
        // groupName is copied from the name value, not read from a key of its own.
        groupName = cityName;
        tags = json.optString("tags");
    }
}
