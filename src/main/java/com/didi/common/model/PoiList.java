/*
 * Parses a place search reply into a list of Address objects and its search id. The address array
 * may arrive under result or addrlist. type is set on the template Address handed to JSONHelper,
 * so it has to be assigned before parse is called. setCity and setKeyword then push one value onto
 * each parsed address.
 */
package com.didi.common.model;

import com.didi.common.util.CollectionUtil;
import com.didi.common.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PoiList extends BaseObject {

    public String searchId;

    public int type;// 赋给解析出的每个地址的类型

    public ArrayList<Address> list;

    public ArrayList<Address> getList() {
        return list;
    }

    public String getSearchId() {
        return searchId;
    }

    public boolean isEmpty() {
        return CollectionUtil.isEmpty(list);
    }

    @Override
    public void parse(JSONObject jsonObject) {
        LogUtil.d("PoiListObj=" + jsonObject);

        // searchId is read before the array check, so it is set even when no list is found.
        searchId = jsonObject.optString("searchid");
        JSONArray array = null;

        // 地址列表可能在 result 或 addrlist 字段中
        if (jsonObject.has("result")) {
            array = jsonObject.optJSONArray("result");
        } else if (jsonObject.has("addrlist")) {
            array = jsonObject.optJSONArray("addrlist");
        } else {
            // With neither key present, list keeps its previous value (null on a fresh object),
            // and setCity and setKeyword then do nothing.
            return;
        }

        JSONHelper<Address> helper = new JSONHelper<Address>();

        Address item = new Address();
        item.setType(type);
        list = helper.parseJSONArray(array, item);

    }

    /**
     * Skipped when isEmpty reports no addresses; otherwise every Address in the list gets the same
     * city.
     */
    public void setCity(String city) {
        if (!isEmpty()) {
            for (Address address : list) {
                address.setCity(city);
            }
        }
    }

    public void setKeyword(String keyword) {
        if (!isEmpty()) {
            for (Address address : list) {
                address.setKeyword(keyword);
            }
        }
    }

    public void setList(ArrayList<Address> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "PoiList [list=" + list + "]";
    }
}
