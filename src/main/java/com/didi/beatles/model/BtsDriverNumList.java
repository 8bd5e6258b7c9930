/*
 * Parses the response giving how many drivers were notified: the list of counts, the minutes left,
 * and the polling interval, which is kept above zero.
 */
package com.didi.beatles.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 乘客等待应答时已通知的车主数（passenger/order/getpushnum）
 */
public class BtsDriverNumList extends BtsBaseObject {

    private static final long serialVersionUID = -3384919104931512208L;

    /** 依次显示的已通知车主数 */
    public ArrayList<Integer> numList = new ArrayList<Integer>();
    /** 剩余等待分钟数 */
    public int left_time;
    /** 下次拉取的间隔，秒；请求失败时沿用默认值 */
    public int next_tick = 10;

    @Override
    protected void parse(JSONObject json) {
        super.parse(json);
        // A new list on every parse, so a missing num_list gives an empty list; non-numeric
        // entries become 0 through optInt.
        numList = new ArrayList<Integer>();
        JSONArray array = json.optJSONArray("num_list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                numList.add(array.optInt(i));
            }
        }
        left_time = json.optInt("left_time");
        // A missing next_tick falls back to 10, and 0 or a negative value such as -5 is also reset
        // to 10, so the polling interval is always positive.
        next_tick = json.optInt("next_tick", 10);
        if (next_tick <= 0) {
            next_tick = 10;
        }
    }
}
