/*
 * Reads the relation_del flag from a reply; needCancelRelation is true only when that flag is 0.
 */
package com.didi.common.model;

import org.json.JSONObject;

public class RelationCancelResult extends BaseObject {
    int pushRelationFlag = -1;

    public boolean needCancelRelation() {
        return pushRelationFlag == 0;
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        if (jsonObject.has("relation_del")) {
            pushRelationFlag = jsonObject.optInt("relation_del");
        } else {
            // Reset to -1 on each parse so an older 0 cannot survive a reply without the key.
            pushRelationFlag = -1;
        }
    }
}
