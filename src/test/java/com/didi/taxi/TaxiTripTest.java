package com.didi.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.didi.TestApp;
import com.didi.common.ui.webview.CancelOrderWebActivity;
import com.didi.frame.MainActivity;
import com.didi.taxi.model.TaxiDriver;
import com.didi.taxi.ui.activity.TaxiDriverInfoActivity;
import com.didi.taxi.ui.fragment.TaxiWaitForArrivalFragment;
import com.garvidor.didi.psnger.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** A driver accepts the order and comes to the start. */
@RunWith(RobolectricTestRunner.class)
public class TaxiTripTest {

    @Test
    public void acceptedOrderShowsItsDriver() throws Exception {
        MainActivity main = TaxiTrip.call("13800000821", "西单", 500);
        TaxiTrip.driverOnHisWay();
        assertTrue(TaxiTrip.onPage(60000, TaxiWaitForArrivalFragment.class));
        JSONObject driver = TaxiTrip.detail(TaxiTrip.order().getOid()).getJSONObject("driver");
        assertNotNull(TestApp.text(TaxiTrip.root(main), driver.getString("name")));
        assertNotNull(TestApp.text(TaxiTrip.root(main), driver.getString("card")));
        assertEquals(driver.getString("did"), TaxiTrip.order().getTaxiDriver().did);
    }

    @Test
    public void driverPositionFollowsHimToTheStart() throws Exception {
        final MainActivity main = TaxiTrip.call("13800000822", "国贸", 800);
        assertTrue(TaxiTrip.onPage(60000, TaxiWaitForArrivalFragment.class));
        final TaxiDriver driver = TaxiTrip.order().getTaxiDriver();
        final double startLat = TaxiTrip.order().getStartLatDouble();
        final double startLng = TaxiTrip.order().getStartLngDouble();
        double before = distance(driver, startLat, startLng);
        assertTrue(TaxiTrip.until(120000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestApp.text(TaxiTrip.root(main), "请在路边等候司机") != null;
            }
        }));
        assertTrue(before > 1e-4);
        assertEquals(0, distance(driver, startLat, startLng), 1e-4);
    }

    @Test
    public void driverBarOpensTheDriverPage() throws Exception {
        MainActivity main = TaxiTrip.call("13800000823", "西单", 500);
        TaxiTrip.driverOnHisWay();
        assertTrue(TaxiTrip.onPage(60000, TaxiWaitForArrivalFragment.class));
        JSONObject driver = TaxiTrip.detail(TaxiTrip.order().getOid()).getJSONObject("driver");
        main.findViewById(R.id.driver_profile_avatar).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TaxiDriverInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(driver.getString("did"), next.getStringExtra("did"));
        Activity page = Robolectric.buildActivity(TaxiDriverInfoActivity.class, next).setup().get();
        TestApp.settle(2000);
        View root = page.getWindow().getDecorView();
        assertNotNull(TestApp.text(root, driver.getString("name")));
        assertNotNull(TestApp.text(root, driver.getString("card") + " " + driver.getString("company")));
    }

    @Test
    public void notGettingOnOpensTheCancelPageOfTheTrip() throws Exception {
        MainActivity main = TaxiTrip.call("13800000824", "西单", 500);
        TaxiTrip.driverOnHisWay();
        assertTrue(TaxiTrip.onPage(60000, TaxiWaitForArrivalFragment.class));
        TextView right = (TextView) main.findViewById(R.id.title_bar_btn_right);
        assertEquals("未上车", right.getText().toString());
        right.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CancelOrderWebActivity.class.getName(), next.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(CancelOrderWebActivity.class, next).setup().get();
        WebView web = TestApp.find(page.getWindow().getDecorView(), WebView.class);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(TestApp.backend().baseUrl() + "taxi/p_cancel_reason?"));
        assertTrue(url, url.contains("oid=" + TaxiTrip.order().getOid() + "&d_phone=" + TaxiTrip.order().getTaxiDriver().phone));
    }

    private static double distance(TaxiDriver driver, double lat, double lng) {
        return Math.hypot(Double.parseDouble(driver.lat) - lat, Double.parseDouble(driver.lng) - lng);
    }
}
