package com.didi.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.didi.TestApp;
import com.didi.frame.MainActivity;
import com.didi.taxi.ui.activity.TaxiEndedOrderActivity;
import com.didi.taxi.ui.fragment.TaxiWaitForArrivalFragment;
import com.garvidor.didi.psnger.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Trips of the menu: a finished one opens unpaid for paying, once paid for evaluating its driver; a
 * cancelled one the ended-order page. A delete takes just the chosen trip.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TaxiTripListTest {

    @Test
    public void finishedTripIsEvaluated() throws Exception {
        TestApp.signIn("13800000841");
        TestApp.backend().setStepMillis(20);
        final String oid = TaxiTrip.orderAtBackEnd("国贸");
        assertTrue(TaxiTrip.until(60000, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return TaxiTrip.detail(oid).getInt("status") == 3; // the dispatch drove it to its end
            }
        }));
        MainActivity main = TaxiTrip.home("13800000841", TaxiTrip.NO_DRIVER);
        ListView list = TaxiTrip.openTrips(main);
        TestApp.frames(TaxiTrip.root(main), 20); // the menu slides away
        assertNotNull(TestApp.text(list, "待支付"));
        TestApp.tap(TestApp.text(list, "国贸")); // the trip's row, with a finger
        assertTrue(TaxiTrip.onPage(5000, TaxiWaitForArrivalFragment.class));
        // unpaid: its fee and the pay control, where a finger finds it
        final String fee = String.format(Locale.US, "微信支付 %.2f 元", TaxiTrip.detail(oid).getJSONObject("fee_detail")
                .getInt("total") / 100.0);
        assertTrue(TaxiTrip.until(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestApp.text(TaxiTrip.root(main), fee) != null;
            }
        }));
        View pay = main.findViewById(R.id.taxi_cost_pay_confirm);
        int[] at = new int[2];
        pay.getLocationInWindow(at);
        assertTrue(pay.isShown() && at[1] + pay.getHeight() <= TaxiTrip.root(main).getHeight());
        assertNull(TestApp.text(TaxiTrip.root(main), main.getString(R.string.pay_has_paid)));

        TestApp.setOnServer(oid, "paid", true); // the billing, paid by the test alone
        TestApp.tap(main.findViewById(R.id.title_bar_btn_left)); // back to the trips
        TestApp.settle(3000);
        TestApp.tap(TestApp.text((View) main.findViewById(R.id.order_list), "国贸"));
        assertTrue(TaxiTrip.onPage(5000, TaxiWaitForArrivalFragment.class));
        TestApp.settle(1000);

        View stars = main.findViewById(R.id.selector_layout); // the five stars of the evaluate bar
        long t = SystemClock.uptimeMillis();
        float x = stars.getWidth() - 1, y = stars.getHeight() / 2f;
        stars.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestApp.settle(300);
        TestApp.frames(TaxiTrip.root(main), 30); // the evaluate bar scrolls up and opens its input
        ((EditText) main.findViewById(R.id.evaluate_edit)).setText("师傅很准时");
        main.findViewById(R.id.evaluate_confirm_btn).performClick();
        TestApp.settle(2000);
        assertNotNull(TestApp.text(TaxiTrip.root(main), "\u201c师傅很准时\u201d"));
        JSONObject detail = TaxiTrip.detail(oid);
        assertEquals(1, detail.getInt("is_comment"));
        assertEquals("5", detail.getString("comment_score"));
        assertEquals("师傅很准时", detail.getString("comment_content"));

        TestApp.tap(main.findViewById(R.id.title_bar_btn_left)); // back to the trips
        TestApp.settle(3000);
        com.didi.common.config.Preferences.getInstance().setOrderDelConfirm(false); // the first delete (the tests share it)
        View bubble = longPress(TestApp.text((View) main.findViewById(R.id.order_list), "国贸"));
        int[] on = new int[2];
        bubble.getLocationOnScreen(on);
        assertTrue(on[1] >= 0); // on the screen
        TestApp.tap(TestApp.text(bubble, "删除"));
        TestApp.settle(300);
        TestApp.tap(TestApp.dialog().findViewById(R.id.dialog_btn_submit)); // the first delete asks: 确定
        assertTrue(TestApp.until(5000, () -> TestApp.backend().lastOrder("13800000841", "taxi") == null));
    }

    @Test
    public void tripsListAgainWhenTheDriveSignInFails() throws Exception {
        TestApp.signIn("13800000844");
        TestApp.backend().setStepMillis(20);
        final String oid = TaxiTrip.orderAtBackEnd("国贸");
        assertTrue(TaxiTrip.until(60000, () -> TaxiTrip.detail(oid).getInt("status") == 3));
        com.didi.ddrive.managers.DriveAccountManager.getInstance().clear(); // no drive account yet
        MainActivity main = TaxiTrip.home("13800000844", TaxiTrip.NO_DRIVER);
        com.didi.common.config.Preferences.getInstance().setTToken("old"); // a stale ticket: the drive sign-in is refused
        ListView list = TaxiTrip.openTrips(main);
        TestApp.frames(TaxiTrip.root(main), 20);
        TestApp.tap(TestApp.text(list, "国贸"));
        assertTrue(TaxiTrip.onPage(5000, TaxiWaitForArrivalFragment.class));
        TestApp.tap(main.findViewById(R.id.title_bar_btn_left)); // back to the trips, which load again
        assertTrue(TaxiTrip.until(5000, () -> TestApp.text((View) main.findViewById(R.id.order_list), "国贸") != null));
    }

    @Test
    public void closedBubbleLeavesItsTrip() throws Exception {
        TestApp.signIn("13800000843");
        for (String to : new String[] {"国贸", "望京"}) {
            TestApp.post("taxi/p_cancelorder", "token=" + com.didi.common.config.Preferences.getInstance().getToken()
                    + "&oid=" + TaxiTrip.orderAtBackEnd(to));
        }
        com.didi.common.config.Preferences.getInstance().setOrderDelConfirm(true); // a delete confirmed before
        MainActivity main = TaxiTrip.home("13800000843", TaxiTrip.NO_DRIVER);
        ListView list = TaxiTrip.openTrips(main);
        TestApp.frames(TaxiTrip.root(main), 20); // the menu slides away
        View bubble = longPress(TestApp.text(list, "国贸"));
        long t = SystemClock.uptimeMillis(); // a finger below the bubble: its window, touch-modal, takes it and closes
        bubble.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        assertFalse(bubble.isShown());
        TestApp.tap(TestApp.text(longPress(TestApp.text(list, "望京")), "删除"));
        assertTrue(TestApp.until(5000, () -> TestApp.text(list, "望京") == null));
        assertNotNull(TestApp.text(list, "国贸"));
        assertEquals("国贸", TestApp.backend().lastOrder("13800000843", "taxi").get("to")); // 望京, the newer, gone
    }

    @Test
    public void cancelledTripOpensTheEndedOrderPage() throws Exception {
        TestApp.signIn("13800000842");
        String oid = TaxiTrip.orderAtBackEnd("中关村");
        TestApp.post("taxi/p_cancelorder", "token=" + com.didi.common.config.Preferences.getInstance().getToken()
                + "&oid=" + oid);
        MainActivity main = TaxiTrip.home("13800000842", TaxiTrip.NO_DRIVER);
        ListView list = TaxiTrip.openTrips(main);
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestApp.settle(2000);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TaxiEndedOrderActivity.class.getName(), next.getComponent().getClassName());
        Activity ended = Robolectric.buildActivity(TaxiEndedOrderActivity.class, next).setup().get();
        View root = ended.getWindow().getDecorView();
        assertNotNull(TestApp.text(root, "西单"));
        assertNotNull(TestApp.text(root, "中关村"));
        assertNotNull(TestApp.text(root, ended.getString(R.string.taxi_ended_order_closed)));
    }

    /** A finger held on the row, as a long press: the 删除 bubble it shows over the trip. */
    private static View longPress(View row) {
        TestApp.touch(row, MotionEvent.ACTION_DOWN);
        TestApp.settle(800);
        TestApp.touch(row, MotionEvent.ACTION_UP);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }
}
