package com.didi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.didi.TestApp;
import com.didi.activity.ui.activity.ActivityWebActivity;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
import com.didi.taxi.ui.fragment.TaxiWaitForResponseFragment;
import com.garvidor.didi.psnger.R;
import com.garvidor.didi.psnger.Steps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ActivityBusinessTest {

    private static final String PHONE = "13800000031";

    /**
     * Clears the back end's activity after each test so later tests in the run start without the
     * switcher entry.
     */
    @After
    public void endActivity() {
        TestApp.backend().setActivity(null, null);
        Steps.leave();
    }

    @Test
    public void theOperatorsActivityTakesATaxiOrderFromItsPage() {
        TestApp.backend().setActivity("77", "团圆节");
        MainActivity main = Steps.start(PHONE);
        // The entry depends on a flag that comes from the back end, hence the long wait before
        // switching.
        assertTrue("the switcher takes the activity when the flag comes",
                TestApp.until(60000, () -> TestApp.text(main.getWindow().getDecorView(), "活动") != null));
        Steps.switchTo(main.getWindow().getDecorView(), "活动");
        assertTrue(FragmentMgr.getInstance().isActivityRealtimeFragment());
        main.findViewById(R.id.bottom_bar_activity_layout).performClick();
        // The page starts only after the app's check for an existing order, so the click alone
        // does not start it.
        assertTrue(TestApp.until(60000, () -> shadowOf(main).peekNextStartedActivity() != null)); // after the check for an order
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityWebActivity.class.getName(), intent.getComponent().getClassName());

        // the activity page orders a taxi from Beijing station to the airport; a start on the end's latitude is refused
        ActivityWebActivity page = Robolectric.buildActivity(ActivityWebActivity.class, intent).setup().get();
        TestApp.settle(500);
        page.getJavascriptBridge().callHandler("create_order", "{\"order_type\":0,\"order_time\":0,\"area\":\"1\","
                + "\"from_displayname\":\"北京站\",\"from_lat\":\"39.9029\",\"from_lng\":\"116.4270\","
                + "\"to_displayname\":\"建国门\",\"to_lat\":\"39.9029\",\"to_lng\":\"116.4350\"}", null);
        TestApp.settle(1000);
        // The toast, together with no taxi order on the server, shows the refusal happened in the
        // app.
        assertEquals("订单参数不正确", TestApp.toast());
        assertNull(TestApp.backend().lastOrder(PHONE, "taxi"));
        page.getJavascriptBridge().callHandler("create_order", "{\"order_type\":0,\"order_time\":0,\"area\":\"1\","
                + "\"from_displayname\":\"北京站\",\"from_address\":\"北京市东城区北京站\",\"from_lat\":\"39.9029\",\"from_lng\":\"116.4270\","
                + "\"to_displayname\":\"首都机场\",\"to_address\":\"北京市顺义区首都机场\",\"to_lat\":\"40.0799\",\"to_lng\":\"116.6031\"}", null);
        // The page finishing marks the order as placed; the server's record then carries the
        // display names, not the full addresses.
        assertTrue(TestApp.until(60000, () -> page.isFinishing()));
        Map<String, String> order = TestApp.backend().lastOrder(PHONE, "taxi");
        assertEquals("北京站", order.get("from"));
        assertEquals("首都机场", order.get("to"));
        assertTrue(FragmentMgr.getInstance().getCurrentFragment() instanceof TaxiWaitForResponseFragment);
    }
}
