package com.didi.common;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.didi.TestApp;
import com.didi.common.config.Preferences;

import org.json.JSONObject;

import java.net.URLEncoder;

/** What the tests of this part share: a row by its text, an order placed at the back end. */
final class CommonTests {

    private CommonTests() {
    }

    /** The child of the list whose row shows text. */
    static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestApp.text(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    static View root(android.app.Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    /** A taxi order of the signed-in user, placed straight at the back end, then cancelled: its oid. */
    static String cancelledTaxiOrder(String from, String to) throws Exception {
        String token = Preferences.getInstance().getToken();
        JSONObject order = new JSONObject(TestApp.post("taxi/p_neworder", "token=" + token + "&lat=39.9087&lng=116.3975&tlat=39.95&tlng=116.45"
                + "&from_name=" + URLEncoder.encode(from, "UTF-8") + "&to_name=" + URLEncoder.encode(to, "UTF-8")));
        String oid = order.getString("oid");
        TestApp.post("taxi/p_cancelorder", "token=" + token + "&oid=" + oid);
        return oid;
    }
}
