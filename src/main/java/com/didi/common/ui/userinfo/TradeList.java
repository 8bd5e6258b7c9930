/*
 * Holds the trade options from a server response, built from the JSON "list_info" array, where
 * each element is turned into a UserInfo.Trade by Trade.parse. SelectTradeFragment uses the same
 * list for its adapter rows and for its click and position lookups.
 */
package com.didi.common.ui.userinfo;

import com.didi.common.model.BaseObject;
import com.didi.common.ui.userinfo.UserInfo.Trade;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TradeList extends BaseObject {

    /**
     * getTradeList hands out this list itself, not a copy, so the adapter and get() index the same
     * items.
     */
    private List<Trade> tradeList = new ArrayList<Trade>();

    public Trade get(int position) {
        return tradeList.get(position);
    }

    public List<Trade> getTradeList() {
        return tradeList;
    }

    public boolean isEmpty() {
        return tradeList == null || tradeList.isEmpty();
    }

    @Override
    protected void parse(JSONObject data) {
        super.parse(data);
        // optJSONArray gives null when the key is missing or is not an array, leaving the list
        // empty.
        JSONArray ja = data.optJSONArray("list_info");
        if (ja != null) {
            int length = ja.length();
            for (int i = 0; i < length; i++) {
                // Items are appended, so parsing twice into the same instance accumulates entries.
                tradeList.add(new Trade().parse(ja.optJSONObject(i)));
            }
        }
    }

    public int size() {
        return (tradeList == null) ? 0 : tradeList.size();
    }

}
