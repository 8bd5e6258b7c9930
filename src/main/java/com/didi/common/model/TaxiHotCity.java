/*
 * Maps a hot-city record onto the taxi_hot_city table and fills it from JSON, reading cityid, name
 * and tags on top of what BaseObject.parse reads.
 */
package com.didi.common.model;

import net.tsz.afinal.annotation.sqlite.Table;

import org.json.JSONObject;

@Table(name = "taxi_hot_city")
public class TaxiHotCity extends BaseObject {

    public static final long serialVersionUID = 1776595738505151066L;

    public int id;

    public String groupName;

    public int cityID;

    public String cityName;

    public String tags;

    @Override
    protected void parse(JSONObject object) {
        super.parse(object);
        // Missing keys give 0 or an empty string instead of throwing; id and groupName are never
        // set from JSON here.
        cityID = object.optInt("cityid");
        cityName = object.optString("name");
        tags = object.optString("tags");
    }

    @Override
    public String toString() {
        return "CityIndex [id=" + id + ", groupName=" + groupName + ", cityID=" + cityID
               + ", cityName=" + cityName + ", tags=" + tags + ", errno=" + errno + ", errmsg="
               + errmsg + ", timeoffset=" + timeoffset + "]";
    }

}
