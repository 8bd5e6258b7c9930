/*
 * Builds a list of age entries from the "list_info" JSON array after the base class has parsed its
 * own fields.
 */
package com.didi.common.ui.userinfo;

import com.didi.common.model.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Age list
 *
 */
public class AgeList extends BaseObject {
    private List<UserInfo.Age> ageList = new ArrayList<UserInfo.Age>();

    public UserInfo.Age get(int index) {
        return ageList.get(index);
    }

    public List<UserInfo.Age> getAgeList() {
        return ageList;
    }

    public boolean isEmpty() {
        return (ageList == null || ageList.isEmpty()) ? true : false;
    }

    @Override
    protected void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        JSONArray jaList = jsonObject.optJSONArray("list_info");
        if (jaList != null) {
            int size = jaList.length();

            // The loop walks the array from last to first, so the order is reversed: with three
            // elements, indexes 2, 1 and 0 are added. The list is never cleared, so a second parse
            // appends more entries.
            for (int i = size; i > 0; i--) {
                ageList.add(new UserInfo.Age().parse(jaList.optJSONObject(i - 1)));
            }
        }
    }

}
