/*
 * Builds the comment options and tags of an order from a nested JSON object; BtsOrder calls parse
 * with its comment_detail object, which may be absent.
 */
package com.didi.beatles.model.order;

import com.didi.beatles.utils.BtsParseUtil;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 评价信息：可选标签、双方给出的标签和给对方的提示
 */
public class BtsCommentDetail implements Serializable {

    private static final long serialVersionUID = 7012466330357446839L;

    public String[] allowTags;
    public String[] toPassengerComment;
    public String[] toDriverComment;
    public String toOther;

    /**
     * json 为 null 时返回 null
     */
    public static BtsCommentDetail parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        BtsCommentDetail detail = new BtsCommentDetail();
        // Each array is converted by BtsParseUtil; optJSONArray hands it null when the key is
        // absent or holds something other than an array.
        detail.allowTags = BtsParseUtil.parseStringArray(json.optJSONArray("allow_tags"));
        detail.toPassengerComment = BtsParseUtil.parseStringArray(json.optJSONArray("to_passenger_comment"));
        detail.toDriverComment = BtsParseUtil.parseStringArray(json.optJSONArray("to_driver_comment"));
        // A missing to_other gives an empty string, not null.
        detail.toOther = json.optString("to_other");
        return detail;
    }
}
