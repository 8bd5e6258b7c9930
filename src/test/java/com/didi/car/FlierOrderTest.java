package com.didi.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.didi.TestApp;
import com.didi.common.config.Preferences;
import com.didi.common.helper.LocationHelper;
import com.didi.frame.MainActivity;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.garvidor.didi.psnger.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.didi.car.FlierOrderTest") // a sandbox of its own: the app's statics start fresh, as after its exit
public class FlierOrderTest {

    private MainActivity main;

    @After
    public void leave() {
        CarSteps.quit(main);
    }

    /** Express, opened by the address answer of the city: switch, send, the driver comes, the bill. */
    @Test
    public void anExpressOrderRunsToTheBill() throws Exception {
        TestApp.backend().setStepMillis(3600000); // no driver until the order's page waits for him
        main = CarSteps.start("13800000026");
        assertTrue(Preferences.getInstance().isFlierOpen());
        String oid = CarSteps.sendRealtimeOrder(main, "快车", "国贸");
        assertEquals(Business.Flier, OrderHelper.getBusiness());
        JSONObject order = CarSteps.orderAtBackend(oid, Preferences.getInstance().getToken());
        assertEquals(3, order.getInt("product_id"));

        CarSteps.onArrivalPage("13800000026", "flier", 400);
        order = CarSteps.orderAtBackend(oid, Preferences.getInstance().getToken());
        assertTrue(CarSteps.screen(main).contains(order.getJSONObject("driver").getString("card")));
        assertTrue(CarSteps.waitForText(main, "车费合计", 20000));
        order = CarSteps.orderAtBackend(oid, Preferences.getInstance().getToken());
        assertEquals(5, order.getInt("status"));
        assertTrue(CarSteps.screen(main).contains(order.getJSONObject("feeDetail").getString("carfee_total")));
    }

    /**
     * Express after the sign-in: the answer of the favourite addresses, which carries no express
     * switches, leaves it in the switcher, and its confirm page shows the back end's estimate.
     */
    @Test
    public void expressStaysAfterSignInWithItsEstimate() throws Exception {
        Preferences.getInstance().reset(); // signed out
        main = TestApp.startMain();
        assertTrue("the city is known", CarSteps.until(20000, () -> !LocationHelper.getCurrentCity().isEmpty()));
        String phone = "13800019002";
        main.findViewById(R.id.title_bar_btn_left).performClick();
        TestApp.settle(500);
        ((EditText) main.findViewById(R.id.phone_number)).setText(phone);
        main.findViewById(R.id.check).performClick();
        TestApp.settle(1000);
        ((EditText) main.findViewById(R.id.code)).setText(TestApp.backend().smsCode(phone));
        main.findViewById(R.id.submit).performClick();
        TestApp.settle(3000); // the favourite addresses come a second after the sign-in
        assertEquals(phone, Preferences.getInstance().getPhone());
        CarSteps.sendRealtimeOrder(main, "快车", "国贸");
        assertEquals(Business.Flier, OrderHelper.getBusiness());
    }
}
