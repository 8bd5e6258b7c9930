/*
 * Parses the citylist array into City objects and keeps the array's JSON text, so toString can
 * hand it back for saving.
 */
package com.didi.common.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公共配置中的城市列表（citylist）
 */
public class CityList extends BaseObject {

    private static final long serialVersionUID = 1L;

    private ArrayList<City> list = new ArrayList<City>();

    private String raw = "";

    public ArrayList<City> getList() {
        return list;
    }

    @Override
    protected void parse(JSONObject json) {
        super.parse(json);
        JSONArray array = json.optJSONArray("citylist");
        // Without the array, list stays as it was and raw keeps its previous text, which is empty
        // on a new object.
        if (array != null) {
            raw = array.toString();
            list = new JSONHelper<City>().parseJSONArray(array, new City());
        }
    }

    /**
     * 保存到配置文件时用原始 JSON
     */
    @Override
    public String toString() {
        return raw;
    }
}
