/*
 * Follows designated-driver orders after they are sent, through the app's own pages, and checks
 * what the pages show against the test back end's answers. DDriveFlow.sendAndHoldAt sends an order
 * and holds it at a step number; the tests pair 1 with 等待司机, 2 with 司机已到达 and 3 with 行驶中. The
 * expected values are read back through DDriveFlow.ask, and the decor view's texts are polled with
 * TestApp.until, because the pages update asynchronously. Secondary activities and the TCP service
 * are built by hand from the intents the main activity recorded, and any result is handed back
 * with receiveResult.
 */
package com.didi.ddrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.didi.TestApp;
import com.didi.ddrive.helper.DDriveCancelTripViewHelper;
import com.didi.ddrive.model.DDriveOrder;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.didi.ddrive.net.tcp.DDriveTcpService;
import com.didi.ddrive.ui.activity.DDriveCancelTripActivity;
import com.didi.ddrive.ui.activity.DDriverInfoActivity;
import com.garvidor.didi.psnger.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * The order after a driver took it: coming, arrival, driving with its fee, a cancel with its reason,
 * the order opened again from the history and followed through the TCP service.
 */
@RunWith(RobolectricTestRunner.class)
public class DDriveTripTest {

    @After
    public void leave() {
        DDriveFlow.leave();
    }

    /**
     * The sendable DDrive order from OrderHelper. Its oid and did are the keys for every back-end
     * query here.
     */
    private static DDriveOrder order() {
        return (DDriveOrder) OrderHelper.getSendableByBusiness(Business.DDrive);
    }

    /**
     * Waits up to twenty seconds for all the given texts to be on screen together, in any order.
     */
    private static boolean shows(final MainActivity activity, final String... texts) {
        return TestApp.until(20000, () -> TestApp.texts(activity.getWindow().getDecorView()).containsAll(Arrays.asList(texts)));
    }

    /**
     * The name from driverBriefInfo must show, and the order's driver latitude must reach the last
     * point of the track that the back end gives for time 0. Tapping the phone icon must start an
     * ACTION_DIAL intent for tel: followed by the driver's mob.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theDriverComesWithHisNameAndPosition() throws Exception {
        MainActivity activity = DDriveFlow.sendAndHoldAt("13800003001", 1);
        String oid = String.valueOf(order().oid);
        JSONObject driver = DDriveFlow.ask("driverBriefInfo", "did", String.valueOf(order().did));
        assertTrue(shows(activity, driver.getString("name"), "等待司机", "取消行程"));

        JSONArray track = DDriveFlow.ask("driverLocation", "oid", oid, "time", "0").getJSONArray("positions");
        // Only the newest position is compared, since the page is expected to end there.
        final JSONObject last = track.getJSONObject(track.length() - 1);
        assertTrue(TestApp.until(20000, () -> order().driver != null
                && Math.abs(order().driver.lat - last.getDouble("lat")) < 1e-6));

        TestApp.tap(activity.findViewById(R.id.driver_profile_phone)); // a finger calls him
        TestApp.settle(300);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + driver.getString("mob"), dial.getDataString());
    }

    @Test
    public void theDriverInfoShowsWhenItsPageComesBack() throws Exception {
        DDriveFlow.sendAndHoldAt("13800003006", 1);
        String did = String.valueOf(order().did);
        String name = DDriveFlow.ask("driverBriefInfo", "did", did).getString("name");
        ActivityController<DDriverInfoActivity> page = Robolectric.buildActivity(DDriverInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DDriverInfoActivity.class).putExtra("did", did));
        // While this block holds the store's monitor, the page is set up, paused and stopped. Its
        // info answer can therefore come only after the page has left the front.
        synchronized (org.robolectric.util.ReflectionHelpers.getField(TestApp.backend(), "store")) { // a slow answer
            page.setup().pause().stop(); // the user leaves while the info loads
        }
        // Gives the held-back answer a second to arrive while the page is stopped.
        TestApp.settle(1000);
        // Brings the same activity back; the driver name must appear then, even though the answer
        // came in while the page was stopped.
        page.restart().start().resume();
        try {
            assertTrue(TestApp.until(5000, () -> TestApp.texts(page.get().getWindow().getDecorView()).contains(name)));
        } finally {
            // In a finally block, so the activity is destroyed even when the assertion fails.
            page.pause().stop().destroy();
        }
    }

    @Test
    public void theDriverArrivesAndTheWaitIsCounted() throws Exception {
        MainActivity activity = DDriveFlow.sendAndHoldAt("13800003002", 2);
        final String oid = String.valueOf(order().oid);
        assertTrue(shows(activity, "司机已到达", "取消行程"));
        assertTrue(showsAsTheBackEndTells(activity, () -> {
            JSONObject wait = DDriveFlow.ask("driverWaitingFee", "oid", oid);
            // Waiting minutes round up: waitTime 61 gives (61 + 59) / 60 = 2, and 60 gives 1. The
            // fee is joined as a Java double, so 5 shows as "5.0".
            return "已等候" + (wait.getLong("waitTime") + 59) / 60 + "分钟，等候费" + wait.getDouble("waitFee") + "元";
        }));
    }

    @Test
    public void drivingShowsTheDistanceAndTheRunningFee() throws Exception {
        MainActivity activity = DDriveFlow.sendAndHoldAt("13800003003", 3);
        final String oid = String.valueOf(order().oid);
        assertTrue(shows(activity, "行驶中", "投诉"));
        assertTrue(showsAsTheBackEndTells(activity, () -> {
            JSONObject fee = DDriveFlow.ask("drivingFee", "oid", oid, "did", String.valueOf(order().did));
            // Distance and fee are joined as Java doubles, giving text such as 已行驶3.5公里，12.0元. The
            // page must format both numbers the same way.
            return "已行驶" + fee.getDouble("distance") + "公里，" + fee.getDouble("fee") + "元";
        }));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi") // the 720 x 1280 screen, where a finger must find each reason
    public void cancellingAfterTheDriverTookTheOrderAsksForAReason() throws Exception {
        MainActivity activity = DDriveFlow.sendAndHoldAt("13800003004", 1);
        String oid = String.valueOf(order().oid);
        // A short step time lets holdAt(2) bring the order to arrival while the waiting page is
        // still open.
        TestApp.backend().setStepMillis(300); // the driver arrives while the page is open
        DDriveFlow.holdAt(2);
        assertTrue(shows(activity, "司机已到达", "取消行程"));
        TestApp.tap(activity.findViewById(R.id.wait_for_arrival_foot_bar_img_arrival)); // the foot bar's 我已到达 swaps in 关闭
        TestApp.pause();
        TestApp.tap(activity.findViewById(R.id.title_bar_btn_right));
        // The cancel page is only recorded as started, so the test builds it from that intent.
        assertTrue(TestApp.until(3000, () -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<DDriveCancelTripActivity> controller = Robolectric.buildActivity(DDriveCancelTripActivity.class, intent).setup();
        DDriveCancelTripActivity page = controller.get();
        View root = page.getWindow().getDecorView();
        assertTrue(TestApp.texts(root).toString(), TestApp.texts(root).containsAll(Arrays.asList("司机迟到", "其他原因")));

        TextView confirm = (TextView) page.findViewById(R.id.cancel_confirm);
        assertFalse(confirm.isEnabled()); // no reason yet: greyed, its word dark on the light grey
        // The opaque dark grey 0xFF333333 is the disabled confirm's text colour.
        assertEquals(0xFF333333, confirm.getCurrentTextColor());
        TestApp.tap(TestApp.text(root, "其他原因")); // its row (其他原因|) takes the finger
        TestApp.settle(300);
        EditText words = (EditText) page.findViewById(R.id.end_order_content_edit);
        words.setText("临时有事"); // typed words join the chosen reason (a click on the field would drop it)
        // The chosen reason is read from the helper's static state, not from the page.
        assertEquals("其他原因", DDriveCancelTripViewHelper.getReasonTitle());
        Thread.sleep(600); // the confirm takes no second tap within half a second (of real time)
        TestApp.tap(page.findViewById(R.id.cancel_confirm));
        TestApp.settle(300);
        assertTrue(TestApp.dialogTexts().contains("确定要取消本次行程吗？"));
        TestApp.tap(TestApp.text(TestApp.dialog().getWindow().getDecorView(), "确定取消")); // the dialog's button, by a finger
        TestApp.settle(500);
        assertTrue(TestApp.until(3000, () -> page.isFinishing()));
        // State 6 follows the cancel; the history rules map state 6 with pay state 0 or 2 to 已取消.
        assertEquals(6, DDriveFlow.ask("orderState", "oid", oid).getInt("state"));
        assertEquals("临时有事", TestApp.backend().lastOrder("13800003004", "ddrive").get("reason"));

        // The cancel page's result code and intent are handed to the main activity by hand, and
        // only then is the cancel page torn down.
        shadowOf(activity).receiveResult(intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        controller.pause().stop().destroy();
        assertTrue(shows(activity, "您取消了行程"));
        View close = activity.findViewById(R.id.wait_for_arrival_foot_bar_img_close); // drawn in place, no animation kept on it
        assertTrue(close.isShown() && close.getAnimation() == null);
        TestApp.pause();
        TestApp.tap(close);
        assertTrue(shows(activity, "我已到达"));
    }

    @Test
    public void anOrderGoingOnOpensFromTheHistoryAndFollowsTheTcpService() throws Exception {
        final MainActivity activity = DDriveFlow.sendAndHoldAt("13800003005", 1);
        // Goes back to the home page, opens the menu with the left title button, and then opens
        // the trip list.
        activity.onBackPressed();
        assertTrue(TestApp.until(3000, () -> FragmentMgr.getInstance().isDDriveRealtimeFragment()));
        activity.findViewById(R.id.title_bar_btn_left).performClick();
        TestApp.settle(500);
        activity.findViewById(R.id.my_order_layout).performClick();
        assertTrue(shows(activity, "首都机场", "进行中"));

        final ListView list = (ListView) DDriveFlow.current().findViewById(R.id.order_list);
        // More than one row must be drawn before the first row is clicked.
        assertTrue(TestApp.until(3000, () -> list.getChildCount() > 1));
        Thread.sleep(600); // the list takes no second tap within half a second (of real time)
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        assertTrue(TestApp.until(5000, () -> FragmentMgr.getInstance().isDDriveWaitForArrivalFragment()));
        // Opening the ongoing order must have started DDriveTcpService; the recorded intent is
        // checked before the service is built from it.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertTrue(String.valueOf(start), start != null && start.getComponent().getClassName().equals(DDriveTcpService.class.getName()));
        // The service is built from the recorded intent and run through create and one
        // startCommand with flags 0 and start id 1.
        ServiceController<DDriveTcpService> tcp = Robolectric.buildService(DDriveTcpService.class, start).create().startCommand(0, 1);
        try {
            TestApp.backend().setStepMillis(300); // the driver drives on and arrives
            // the stream line, which only the TCP service carries, and the state it made the page ask for
            assertTrue(shows(activity, "司机已到达上车地点", "司机已到达"));
        } finally {
            // Destroyed in a finally block, so the service ends even if the wait fails.
            tcp.destroy();
        }
    }

    /** The screen comes to show the text that the back end's answer makes. */
    private static boolean showsAsTheBackEndTells(final MainActivity activity, final Callable<String> text) {
        // text.call runs again on every poll, so the expected text follows back-end values that
        // change over time, such as the waiting fee. A match with any one of them passes.
        return TestApp.until(40000, () -> TestApp.texts(activity.getWindow().getDecorView()).contains(text.call()));
    }
}
