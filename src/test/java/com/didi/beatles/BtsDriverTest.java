package com.didi.beatles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.didi.TestApp;
import com.didi.beatles.business.route.BtsAddNewRouteActivity;
import com.didi.beatles.ui.activity.driver.BtsDriverHoldOrderActivity;
import com.didi.common.helper.LocationHelper;
import com.didi.common.ui.webview.WebViewModel;
import com.didi.frame.MainActivity;
import com.garvidor.didi.psnger.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The user as a carpool driver: he takes a passenger's order from its link, then adds his route; near
 * the departure he confirms the arrival, the passenger pays, he sees what he was paid and its detail,
 * and rates the passenger.
 */
@RunWith(RobolectricTestRunner.class)
public class BtsDriverTest {

    @Before
    public void noStandInDriver() {
        TestApp.backend().setStepMillis(10 * 60 * 1000);
    }

    @After
    public void dispatchAgain() {
        TestApp.backend().setStepMillis(200);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aDriverTakesAnOrderFromItsLinkThenAddsHisRoute() throws Exception {
        String passenger = Carpool.otherUser("13900000051", "林乘客");
        String oid = Carpool.orderOf(passenger, "798艺术区", 39.9842, 116.4950);
        Carpool.otherUser("13800000051", "赵车主"); // his carpool nickname, given before
        MainActivity main = Carpool.start("13800000051");
        Carpool.openCarpool(); // his carpool profile comes with the tab

        Carpool.openLink("/beatles_driver_orderdetail", oid);
        BtsDriverHoldOrderActivity hold = Carpool.next(main, BtsDriverHoldOrderActivity.class);
        assertTrue(Carpool.texts(hold), Carpool.texts(hold).contains("798艺术区"));
        Carpool.click(hold.findViewById(R.id.btsHoldOrderStateBtn));
        Carpool.click(Carpool.dialogView(R.id.dialog_btn_submit));
        JSONObject taken = Carpool.apiAs(passenger, "passenger/order/getinfo", "order_id", oid);
        assertEquals("1", taken.getString("status"));
        assertEquals("赵车主", taken.getString("nick_name"));

        // His first order and no route yet: the app offers to add one.
        assertTrue(TestApp.dialogTexts().toString(), TestApp.dialogTexts().toString().length() > 2);
        Carpool.click(Carpool.dialogView(R.id.dialog_btn_submit));
        BtsAddNewRouteActivity route = Carpool.next(hold, BtsAddNewRouteActivity.class);
        pick(route, R.id.line_1_layout, true, Carpool.place("回龙观", 40.0710, 116.3260));
        pick(route, R.id.line_2_layout, false, Carpool.place("国贸", 39.9088, 116.4600));
        Carpool.click(route.findViewById(R.id.submit));
        assertTrue(route.isFinishing());

        JSONArray routes = Carpool.api("driver/route/getlist").getJSONArray("routes");
        assertEquals(2, routes.length()); // to work at the work time, home at the home time
        assertEquals("回龙观", routes.getJSONObject(0).getString("from_name"));
        assertEquals("国贸", routes.getJSONObject(0).getString("to_name"));
        assertEquals("08:00", routes.getJSONObject(0).getString("dep_time"));
        assertEquals("国贸", routes.getJSONObject(1).getString("from_name"));
        assertEquals("18:00", routes.getJSONObject(1).getString("dep_time"));

        // an hour before the departure he waits; from 30 minutes before it on he may confirm the arrival
        TextView state = (TextView) hold.findViewById(R.id.btsHoldOrderStateBtn);
        assertTrue(state.getText().toString(), !state.isEnabled() && state.getText().toString().endsWith("分钟后出发"));
        TestApp.setOnServer(oid, "departure", System.currentTimeMillis() + 10 * 60 * 1000L); // as time brings it near
        Carpool.openLink("/beatles_driver_orderdetail", oid);
        BtsDriverHoldOrderActivity near = Carpool.next(main, BtsDriverHoldOrderActivity.class);
        state = (TextView) near.findViewById(R.id.btsHoldOrderStateBtn);
        assertEquals("已送达乘客", state.getText().toString());
        TestApp.tap(state);
        TestApp.settle(1000);
        assertEquals("2", Carpool.apiAs(passenger, "passenger/order/getinfo", "order_id", oid).getString("status"));
        Carpool.paid(oid);
        Carpool.openLink("/beatles_driver_orderdetail", oid);
        BtsDriverHoldOrderActivity over = Carpool.next(main, BtsDriverHoldOrderActivity.class);
        String paid = Carpool.apiAs(passenger, "passenger/order/getinfo", "order_id", oid).getJSONObject("price")
                .getString("real_price") + "元";
        TextView real = (TextView) over.findViewById(R.id.btsRealPrice);
        assertTrue(Carpool.texts(over), real.isShown() && paid.equals(real.getText().toString())); // 实收
        TestApp.tap(over.findViewById(R.id.mingxiBtnLayout)); // 费用明细
        TestApp.settle(300);
        String detail = ((WebViewModel) shadowOf(over).getNextStartedActivity().getSerializableExtra("data_model")).url;
        assertTrue(detail, detail.startsWith(TestApp.backend().baseUrl())
                && TestApp.get(detail.substring(TestApp.backend().baseUrl().length())).contains("实付 " + paid));

        // he rates the passenger: his rating shows on his page, and the passenger's own is still to give
        TestApp.tap(over.findViewById(R.id.btsAddTagBtn)); // 去评价
        TestApp.frames(over.getWindow().getDecorView(), 30); // the page scrolls to the rating
        TextView tag = (TextView) ((ViewGroup) over.findViewById(R.id.tagsForComment)).getChildAt(0);
        TestApp.tap(tag);
        TestApp.settle(300);
        TestApp.pause();
        TestApp.tap(over.findViewById(R.id.btsSubmitCommentBtn)); // 提交评价
        assertTrue(Carpool.texts(over), TestApp.until(10000, () -> over.findViewById(R.id.btsHaveTagsLayout).isShown()
                && !over.findViewById(R.id.btsAddTagBtn).isShown()));
        assertEquals(tag.getText().toString(), TestApp.texts(over.findViewById(R.id.meToOtherTagsLayout)).get(0));
        JSONObject mine = Carpool.apiAs(passenger, "passenger/order/getinfo", "order_id", oid);
        assertEquals("3", mine.getString("status"));
        assertEquals(0, mine.getInt("is_comment_driver"));
    }

    /** An address picked on the search page (another part's), which hands it over through LocationHelper. */
    private static void pick(BtsAddNewRouteActivity route, int line, boolean start, com.didi.common.model.Address place)
            throws Exception {
        Carpool.click(route.findViewById(line));
        Intent search = shadowOf(route).getNextStartedActivity();
        if (start) {
            LocationHelper.setStartAddress(place);
        } else {
            LocationHelper.setEndAddress(place);
        }
        shadowOf(route).receiveResult(search, Activity.RESULT_OK, new Intent());
        TestApp.settle(500);
    }
}
