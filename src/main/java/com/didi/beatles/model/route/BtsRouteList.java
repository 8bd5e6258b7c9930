/*
 * Parses the driver's route list by running BtsRoute.parse on each object in the routes array.
 */
package com.didi.beatles.model.route;

import com.didi.beatles.model.BtsBaseObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 车主路线列表（driver/route/getlist）
 */
public class BtsRouteList extends BtsBaseObject {

    private static final long serialVersionUID = 2542003707296574931L;

    public ArrayList<BtsRoute> routes;

    @Override
    protected void parse(JSONObject json) {
        super.parse(json);
        JSONArray array = json.optJSONArray("routes");
        // Without a routes array the list stays null rather than empty, so callers must handle
        // null.
        if (array == null) {
            return;
        }
        routes = new ArrayList<BtsRoute>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            // Entries that are not objects are skipped.
            if (obj != null) {
                routes.add(BtsRoute.parse(obj));
            }
        }
    }
}
