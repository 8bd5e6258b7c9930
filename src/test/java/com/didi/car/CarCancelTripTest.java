package com.didi.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.didi.TestApp;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.didi.car.ui.activity.CarCancelTripActivity;
import com.didi.car.ui.fragment.CarWaitForArrivalFragment;
import com.didi.common.config.Preferences;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
import com.didi.game.activity.FoundWebActivity;
import com.garvidor.didi.psnger.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.didi.car.CarCancelTripTest") // a sandbox of its own: the app's statics start fresh, as after its exit
public class CarCancelTripTest {

    private MainActivity main;

    @Before
    public void slowerDriver() {
        TestApp.backend().setStepMillis(3600000); // no driver until the order's page waits for him
    }

    @After
    public void usualDriver() {
        CarSteps.quit(main);
    }

    /** The driver comes; 发现 opens the found page; the passenger cancels the trip, picks a reason; the back end cancels with it. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aTripIsCancelledWithItsReason() throws Exception {
        main = CarSteps.start("13800000024");
        String oid = CarSteps.sendRealtimeOrder(main, "专车", "东单");
        CarSteps.onArrivalPage("13800000024", "car", 500);
        TestApp.backend().setStepMillis(600000); // the driver stays on the way
        String token = Preferences.getInstance().getToken();

        // the foot bar's 我已到达 swaps in 关闭, which rests where a finger finds it (no animation kept on it)
        TestApp.tap(main.findViewById(R.id.wait_for_arrival_foot_bar_img_arrival));
        CarSteps.frames(main, 1000);
        View close = main.findViewById(R.id.wait_for_arrival_foot_bar_img_close);
        assertTrue(close.isShown() && close.getAnimation() == null);
        TestApp.pause();
        TestApp.tap(close);
        assertTrue(CarSteps.waitForText(main, "我已到达", 3000));

        // 发现 in the foot bar opens the found page on the back end's page (footbar.game of its config/extend)
        TestApp.pause();
        TestApp.tap(main.findViewById(R.id.wait_for_arrival_foot_bar_found_area));
        TestApp.settle(300);
        Intent next = CarSteps.started(FoundWebActivity.class);
        assertTrue("the found page opens", next != null);
        FoundWebActivity found = Robolectric.buildActivity(FoundWebActivity.class, next).setup().get();
        String url = shadowOf(TestApp.find(found.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        assertTrue(url, url != null && url.startsWith(TestApp.backend().baseUrl() + "web/found?"));
        assertTrue(TestApp.get(url.substring(TestApp.backend().baseUrl().length())).contains("<li>channel_id = 301</li>"));

        TestApp.click(main.getWindow().getDecorView(), "取消行程");
        final Intent[] asked = new Intent[1];
        assertTrue("the cancel page opens",
                CarSteps.until(30000, () -> (asked[0] = CarSteps.started(CarCancelTripActivity.class)) != null)); // the request's read timeout
        assertEquals(4, CarSteps.orderAtBackend(oid, token).getInt("status")); // asking cancels nothing

        CarCancelTripActivity cancel = Robolectric.buildActivity(CarCancelTripActivity.class, asked[0]).setup().get();
        TestApp.tap(TestApp.text(cancel.getWindow().getDecorView(), "司机离我太远")); // the second reason, by a finger
        TestApp.settle(300); // the posted click runs: the reason is chosen, the confirm enabled
        TestApp.tap(cancel.findViewById(R.id.cancel_confirm));
        TestApp.settle(300);
        CarSteps.tapDialog("取消行程");
        assertTrue(CarSteps.until(10000, () -> cancel.isFinishing()));
        // the result goes back to the page that asked, as the activity hands it to its fragment
        FragmentMgr.getInstance().getCurrentFragment().onActivityResult(CarWaitForArrivalFragment.REQUEST_CODE_CANCEL_TRIP,
                shadowOf(cancel).getResultCode(), shadowOf(cancel).getResultIntent());
        CarSteps.frames(main, 1000);

        JSONObject order = CarSteps.orderAtBackend(oid, token);
        assertEquals(6, order.getInt("status"));
        assertEquals("司机离我太远", order.getString("cancelContent"));
        assertTrue(CarSteps.screen(main).toString(), CarSteps.waitForText(main, "投诉", 5000));

        // 回首页, the way out, lies in place: a finger on it lands home
        View home = main.findViewById(R.id.wait_for_arrival_foot_bar_img_home);
        assertTrue(home.isShown() && main.findViewById(R.id.wait_for_arrival_foot_bar_op_layout).getAnimation() == null);
        TestApp.pause();
        TestApp.tap(home);
        assertTrue(CarSteps.page(), CarSteps.waitFor("CarRealtime", 5000));
    }
}
