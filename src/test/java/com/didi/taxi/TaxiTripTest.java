/*
 * Drives the passenger app under Robolectric from a sent taxi order to the moment a driver has it,
 * and checks the trip page against the back end's own answers. Each test goes through TaxiTrip: it
 * signs in, sends the order, waits for the dispatch to give it a driver, then holds the dispatch
 * so the page stays still while the assertions run. What the page, the map and the started
 * activities show is compared with p_getorderdetail, the config or the back end's record of the
 * order. Pages that the trip starts are built from the captured intent with
 * Robolectric.buildActivity, and endOrderPage is the path to the end-order page shared by three
 * tests.
 */
package com.didi.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.didi.TestApp;
import com.didi.common.config.Preferences;
import com.didi.common.ui.webview.CancelOrderWebActivity;
import com.didi.frame.MainActivity;
import com.didi.map.MapController;
import com.didi.taxi.model.TaxiDriver;
import com.didi.taxi.ui.activity.TaxiDriverInfoActivity;
import com.didi.taxi.ui.activity.TaxiEndOrderActivity;
import com.didi.taxi.ui.fragment.TaxiRealtimeFragment;
import com.didi.taxi.ui.fragment.TaxiWaitForArrivalFragment;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.MapProbe;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A driver accepts the order and comes to the start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TaxiTripTest {

    @Test
    public void acceptedOrderShowsItsDriver() throws Exception {
        // The dispatch steps every 500 ms; driverOnHisWay then holds it, so the driver stays on
        // his way while the page is checked.
        MainActivity main = TaxiTrip.call("13800000821", "西单", 500);
        TaxiTrip.driverOnHisWay();
        assertTrue(TaxiTrip.onPage(60000, TaxiWaitForArrivalFragment.class));
        // The driver's fields come from p_getorderdetail, so the page is checked against the back
        // end; the last assertion checks the app's own model against it too.
        JSONObject driver = TaxiTrip.detail(TaxiTrip.order().getOid()).getJSONObject("driver");
        assertNotNull(TestApp.text(TaxiTrip.root(main), driver.getString("name")));
        assertNotNull(TestApp.text(TaxiTrip.root(main), driver.getString("card")));
        assertEquals(driver.getString("did"), TaxiTrip.order().getTaxiDriver().did);

        // 发现: the trip's found panel loads the back end's page (footbar.taxi of its config/extend)
        TestApp.tap(main.findViewById(R.id.wait_for_arrival_foot_bar_img_found));
        TestApp.settle(500);
        // Robolectric renders no page, so the URL the WebView was asked to load is read back and
        // then fetched directly below.
        String url = shadowOf((WebView) main.findViewById(R.id.taxi_wait_for_arrival_found_web)).getLastLoadedUrl();
        // The prefix fixes the found page's path and channel_id=302; the rest of its query follows
        // the '&'.
        assertTrue(url, url != null && url.startsWith(TestApp.backend().baseUrl() + "web/found?channel_id=302&"));
        // The base URL is cut off so TestApp.get gets the path relative to the back end, as every
        // other call here passes it.
        assertTrue(TestApp.get(url.substring(TestApp.backend().baseUrl().length())).contains("<li>business = taxi</li>"));
    }

    @Test
    public void driverPositionFollowsHimToTheStart() throws Exception {
        // Steps of 800 ms; onTripPage holds the dispatch until the trip page shows, then lets it
        // run at the same pace so the driver drives to the start.
        final MainActivity main = TaxiTrip.call("13800000822", "国贸", 800);
        TaxiTrip.onTripPage(800);
        // The same instance is measured before and after the wait, so the later check sees only
        // what the app writes into this object.
        final TaxiDriver driver = TaxiTrip.order().getTaxiDriver();
        final double startLat = TaxiTrip.order().getStartLatDouble();
        final double startLng = TaxiTrip.order().getStartLngDouble();
        // Distance in degrees on a plane, as the hypot of the latitude and longitude differences;
        // 1e-4 degrees of latitude is about eleven metres.
        double before = distance(driver, startLat, startLng);
        assertTrue(TaxiTrip.until(120000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The waiting notice is the page's sign of arrival; 120 s leaves room for many 800
                // ms steps.
                return TestApp.text(TaxiTrip.root(main), "请在路边等候司机") != null;
            }
        }));
        // Rules out a driver who began at the start, who would pass the check after it without
        // moving.
        assertTrue(before > 1e-4);
        assertEquals(0, distance(driver, startLat, startLng), 1e-4);
        // One more second of the main loop, so the notice is laid out before its bounds are taken.
        TestApp.settle(1000);
        View button = main.findViewById(R.id.located_icon); // the notice of his arrival reads whole beside the locate button
        assertTrue(button.isShown());
        // Both rectangles come from rect, in window coordinates, so they can be compared directly.
        assertFalse(Rect.intersects(rect(button), rect(TestApp.text(TaxiTrip.root(main), "请在路边等候司机"))));
    }

    /**
     * The trip page asks for the driver's position by his id, every few seconds: his car stands on
     * the map where he is, and the map follows him.
     */
    @Test
    @Config(instrumentedPackages = "com.didi.taxi.TaxiTripTest.driversCar") // a sandbox of its own: no car of an earlier test's trip is left in MarkerController
    public void driversCarStandsOnTheMapWhereHeIsAndTheMapFollowsHim() throws Exception {
        TaxiTrip.call("13800000827", "西单", 500);
        TaxiTrip.driverOnHisWay();
        assertTrue(TaxiTrip.onPage(60000, TaxiWaitForArrivalFragment.class));
        JSONObject driver = TaxiTrip.detail(TaxiTrip.order().getOid()).getJSONObject("driver");
        // Where the back end has the driver once the page shows; with the dispatch held he no
        // longer moves, so each car seen later should sit here.
        final LatLng at = new LatLng(driver.getDouble("lat"), driver.getDouble("lng"));
        final List<LatLng> seen = new ArrayList<LatLng>();
        // The condition always returns false, so until spends the whole 15 s sampling the markers
        // every half second; each position of a driver_arrival marker in that time goes into seen.
        TaxiTrip.until(15000, () -> { // three answers at least
            for (Marker marker : MapProbe.markers(MapController.getMap())) {
                if ("driver_arrival".equals(marker.getTitle())) {
                    seen.add(marker.getPosition());
                }
            }
            return false;
        });
        // Empty means no marker titled driver_arrival came up during the whole wait.
        assertFalse("the driver's car shows", seen.isEmpty());
        for (LatLng car : seen) {
            // 1e-4 degrees leaves room for little more than rounding of the car's position.
            assertTrue(car + " for the driver at " + at, Math.hypot(car.latitude - at.latitude, car.longitude - at.longitude) < 1e-4);
        }
        LatLng center = MapController.getMap().getCameraPosition().target;
        // The camera center gets a looser bound than the car, 0.01 degrees, about a kilometre of
        // latitude.
        assertTrue(center + " for the driver at " + at, Math.hypot(center.latitude - at.latitude, center.longitude - at.longitude) < 0.01);
    }

    /**
     * Left and top come from getLocationInWindow, right and bottom add the view's size: a view at
     * (20, 100) sized 40 by 30 gives Rect(20, 100, 60, 130).
     */
    private static Rect rect(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    @Test
    public void driverBarOpensTheDriverPage() throws Exception {
        MainActivity main = TaxiTrip.call("13800000823", "西单", 500);
        TaxiTrip.driverOnHisWay();
        assertTrue(TaxiTrip.onPage(60000, TaxiWaitForArrivalFragment.class));
        JSONObject driver = TaxiTrip.detail(TaxiTrip.order().getOid()).getJSONObject("driver");
        shadowOf(main).clearNextStartedActivities(); // the address search of the call
        TestApp.tap(main.findViewById(R.id.driver_profile_avatar));
        TestApp.settle(300);
        // With the earlier starts cleared, the next started activity is the one the avatar tap
        // opened.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TaxiDriverInfoActivity.class.getName(), next.getComponent().getClassName());
        // The driver page gets the driver's id as the did extra, the same id the back end gave.
        assertEquals(driver.getString("did"), next.getStringExtra("did"));
        // Built from the captured intent, so it runs with the extras the trip page sent; setup
        // brings it to resumed.
        Activity page = Robolectric.buildActivity(TaxiDriverInfoActivity.class, next).setup().get();
        // Time for the driver page's own load of the driver's info to answer.
        TestApp.settle(2000);
        View root = page.getWindow().getDecorView();
        assertNotNull(TestApp.text(root, driver.getString("name")));
        // Card and company show as one text, joined by a single space.
        assertNotNull(TestApp.text(root, driver.getString("card") + " " + driver.getString("company")));
        assertNotNull(TestApp.text(root, "评价数")); // the label of the second figure, rank_count
    }

    /** 未上车 opens the cancel page of the trip; a reason given there cancels the order, and the app goes home. */
    @Test
    public void cancelOnTheCancelPageOfTheTripEndsTheOrder() throws Exception {
        MainActivity main = TaxiTrip.call("13800000824", "西单", 500);
        TaxiTrip.driverOnHisWay();
        assertTrue(TaxiTrip.onPage(60000, TaxiWaitForArrivalFragment.class));
        TextView right = (TextView) main.findViewById(R.id.title_bar_btn_right);
        assertEquals("未上车", right.getText().toString());
        right.performClick();
        // No settle is needed: the start of the activity is recorded as soon as the click runs.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CancelOrderWebActivity.class.getName(), next.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(CancelOrderWebActivity.class, next).setup().get();
        WebView web = TestApp.find(page.getWindow().getDecorView(), WebView.class);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(TestApp.backend().baseUrl() + "taxi/p_cancel_reason?"));
        String oid = TaxiTrip.order().getOid();
        // The oid is followed directly by the driver's phone as d_phone.
        assertTrue(url, url.contains("oid=" + oid + "&d_phone=" + TaxiTrip.order().getTaxiDriver().phone));

        // the page's form sends the reason; the page it answers tells the app through its script
        String done = TestApp.post("taxi/p_cancel_reason", "token=" + Preferences.getInstance().getToken() + "&oid=" + oid
                + "&reason=司机让我取消订单");
        // The answer page calls the app through DidiJSBridge.callHandler with one quoted handler
        // name; group 1 is that name, which TestApp.jsCall hands to the page as its script would.
        Matcher script = Pattern.compile("DidiJSBridge\\.callHandler\\('([^']*)'\\)").matcher(done);
        assertTrue(done, script.find());
        TestApp.jsCall(page, script.group(1));
        // The app goes back to the realtime page, the cancel page finishes and the app's taxi
        // order loses its oid.
        assertTrue(TaxiTrip.onPage(10000, TaxiRealtimeFragment.class));
        assertTrue(page.isFinishing());
        assertNull(TaxiTrip.order().getOid());
        // The back end's status for this cancelled order is 4.
        assertEquals(4, TaxiTrip.detail(oid).getInt("status"));
    }

    /** The trip page's "did you get on?" dialog (showCancelTripHintDialog), 未上车: the end-order page of the trip. */
    private static Activity endOrderPage(String phone) throws Exception {
        // each test's app starts with no files, so none of the config whose version an earlier test stored
        Preferences.getInstance().setCommonConfigVersion1(0);
        MainActivity main = TaxiTrip.call(phone, "西单", 500);
        TaxiTrip.driverOnHisWay();
        assertTrue(TaxiTrip.onPage(60000, TaxiWaitForArrivalFragment.class));
        ((TaxiWaitForArrivalFragment) TaxiTrip.page()).showCancelTripHintDialog();
        TestApp.settle(300);
        // 未上车 starts TaxiEndOrderActivity; its intent is caught and the activity built from it, so
        // the caller gets the page running.
        TestApp.click(TestApp.dialog().getWindow().getDecorView(), "未上车");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TaxiEndOrderActivity.class.getName(), next.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(TaxiEndOrderActivity.class, next).setup().get();
        TestApp.settle(300);
        return page;
    }

    @Test
    public void endOrderPageShowsTheThreeReasonsOfTheConfig() throws Exception {
        Activity page = endOrderPage("13800000825");
        // The reasons sit in the title of the first entry of orderover_tip_id, joined by colons: a
        // title "a:b:c" splits into three.
        String[] reasons = new JSONObject(TestApp.get("common/config/app")).getJSONArray("orderover_tip_id")
                .getJSONObject(0).getString("title").split(":");
        List<String> shown = TestApp.texts(page.getWindow().getDecorView());
        // Exactly three reasons in the config, and each must be among all texts of the page.
        assertEquals(3, reasons.length);
        for (String reason : reasons) {
            assertTrue(shown.toString(), shown.contains(reason));
        }
    }

    @Test
    public void declinedEndConfirmLeavesTheTripInPlace() throws Exception {
        Activity page = endOrderPage("13800000826");
        String oid = TaxiTrip.order().getOid();
        // Opens the agreement row's reason without typing, unlike
        // reasonTypedAfterItsRowOpensIsSent.
        page.findViewById(R.id.end_order_item_argreement).findViewById(R.id.end_order_layout_reason).performClick();
        TestApp.settle(500);
        page.findViewById(R.id.endorder_confirm).performClick();
        // Up to 45 s for the confirm dialog with its 确认提交 button.
        assertTrue(TestApp.until(45000, () -> TestApp.dialogTexts().contains("确认提交")));
        // 取消 declines: the page finishes, yet the back end keeps status 1, the app keeps the oid
        // and the trip page stays current.
        TestApp.click(TestApp.dialog().getWindow().getDecorView(), "取消");
        TestApp.settle(1000);
        assertTrue(page.isFinishing());
        assertEquals(1, TaxiTrip.detail(oid).getInt("status"));
        assertEquals(oid, TaxiTrip.order().getOid());
        assertTrue(TaxiTrip.page() instanceof TaxiWaitForArrivalFragment);
    }

    @Test
    public void reasonTypedAfterItsRowOpensIsSent() throws Exception {
        Activity page = endOrderPage("13800000828");
        View row = page.findViewById(R.id.end_order_item_argreement);
        row.findViewById(R.id.end_order_layout_reason).performClick();
        TestApp.settle(500);
        ((EditText) row.findViewById(R.id.end_order_content_edit)).setText("司机说堵车来不了");
        // The text is typed after the row opens, then the confirm button sends it.
        page.findViewById(R.id.endorder_confirm).performClick();
        assertTrue(TestApp.until(45000, () -> TestApp.dialogTexts().contains("确认提交")));
        TestApp.click(TestApp.dialog().getWindow().getDecorView(), "确认提交");
        // The back end's last taxi order of this phone turns to phase CANCELLED, with the typed
        // text as its reason.
        assertTrue(TestApp.until(45000, () -> "CANCELLED".equals(TestApp.backend().lastOrder("13800000828", "taxi").get("phase"))));
        assertEquals("司机说堵车来不了", TestApp.backend().lastOrder("13800000828", "taxi").get("reason"));
    }

    /**
     * Planar distance in degrees from the driver's lat and lng strings to a point; parseDouble
     * throws if either is not a number.
     */
    private static double distance(TaxiDriver driver, double lat, double lng) {
        return Math.hypot(Double.parseDouble(driver.lat) - lat, Double.parseDouble(driver.lng) - lng);
    }
}
