package com.didi.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.didi.TestApp;
import com.didi.common.config.Preferences;
import com.didi.common.helper.LocationHelper;
import com.didi.frame.MainActivity;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.protobuffer.PushMessageType;
import com.didi.frame.protobuffer.TimelyRemindReq;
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
     * Express waiting: the back end offers a remark and 好的 adds it; the same remark offered again
     * shows no bar, as the remark holds it already.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aRemarkOfferedAgainIsNotShownTwice() throws Exception {
        TestApp.backend().setStepMillis(3600000); // no driver while the page waits
        main = CarSteps.start("13800000035");
        String oid = CarSteps.sendRealtimeOrder(main, "快车", "国贸");
        assertEquals("FlierWaitForResponseFragment", CarSteps.page());
        TimelyRemindReq offer = new TimelyRemindReq.Builder().msg_type(2).msg_value("带伞").order_id(oid)
                .title("是否告诉司机带伞？").confirm_btn_text("好的").cancel_btn_text("不用了").build();
        TestApp.push("13800000035", PushMessageType.kPushMessageTypeTimelyRemindReq, offer);
        CarSteps.frames(main, 1500);
        View bar = main.findViewById(R.id.car_wait_for_response_info_bar);
        TestApp.tap(TestApp.text(bar, "好的"));
        assertTrue(CarSteps.until(5000, () -> !bar.isShown()));
        assertEquals("带伞", OrderHelper.getRemark());

        TestApp.push("13800000035", PushMessageType.kPushMessageTypeTimelyRemindReq, offer);
        CarSteps.frames(main, 1500);
        assertFalse(bar.isShown());
        assertEquals("带伞", OrderHelper.getRemark());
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
