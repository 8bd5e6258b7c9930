/*
 * Parses one group of the city picker: the group name, the taxi and car hot lists, and the group's
 * cities, each list built through JSONHelper.
 */
package com.didi.common.model;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 城市列表的一组：第一组是热门城市，其它组是按首字母分的全部城市
 */
public class CityGroup extends BaseObject {

    private static final long serialVersionUID = 1L;

    public String groupName;

    public ArrayList<TaxiHotCity> taxiHotCityList = new ArrayList<TaxiHotCity>();

    public ArrayList<CarHotCity> carHotCityList = new ArrayList<CarHotCity>();

    public ArrayList<CityIndex> allList = new ArrayList<CityIndex>();

    @Override
    protected void parse(JSONObject json) {
        super.parse(json);
        groupName = json.optString("group");
        taxiHotCityList = new JSONHelper<TaxiHotCity>().parseJSONArray(json.optJSONArray("taxi_hot"),
                new TaxiHotCity());
        carHotCityList = new JSONHelper<CarHotCity>().parseJSONArray(json.optJSONArray("car_hot"),
                new CarHotCity());
        // The template carries groupName, so JSONHelper's copy gives every CityIndex in this group
        // the same group name, which CityIndex.parse does not read from JSON.
        CityIndex template = new CityIndex();
        template.groupName = groupName;
        allList = new JSONHelper<CityIndex>().parseJSONArray(json.optJSONArray("cities"), template);
    }
}
