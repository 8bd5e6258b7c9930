/*
 * Turns a JSON array of rating items into a BtsUserRate array, each with an id, a name, its tag
 * labels and the index of the selected tag.
 */
package com.didi.beatles.model.order;

import com.didi.beatles.utils.BtsParseUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 一项评分：名称与可选的几个档位，mChoice 为当前选中的档位
 */
public class BtsUserRate implements Serializable {

    private static final long serialVersionUID = -1651640286451287330L;

    public String mRateCid;
    public String mRateName;
    public String[] mRateDetails;
    public int mChoice;

    /**
     * 没有档位的评分项被略过；json 为 null 时返回 null
     */
    public static BtsUserRate[] parseArray(JSONArray array) {
        if (array == null) {
            return null;
        }
        java.util.ArrayList<BtsUserRate> list = new java.util.ArrayList<BtsUserRate>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            // Entries that are not objects are skipped, so the result can be shorter than the
            // input.
            if (obj == null) {
                continue;
            }
            BtsUserRate rate = new BtsUserRate();
            rate.mRateCid = obj.optString("rate_cid");
            rate.mRateName = obj.optString("rate_name");
            rate.mRateDetails = BtsParseUtil.parseStringArray(obj.optJSONArray("rate_tags"));
            // Items with no tags are dropped, so every returned rate has at least one choice.
            if (rate.mRateDetails.length == 0) {
                continue;
            }
            rate.mChoice = obj.optInt("rate_tagid");
            // An out-of-range index falls back to the first tag: with three tags, rate_tagid 5 or
            // -1 becomes 0.
            if (rate.mChoice < 0 || rate.mChoice >= rate.mRateDetails.length) {
                rate.mChoice = 0;
            }
            list.add(rate);
        }
        return list.toArray(new BtsUserRate[list.size()]);
    }
}
