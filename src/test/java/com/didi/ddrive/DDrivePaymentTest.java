package com.didi.ddrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.didi.TestApp;
import com.didi.common.ui.component.StarView;
import com.didi.common.ui.webview.WebViewModel;
import com.didi.ddrive.model.DDriveOrder;
import com.didi.ddrive.preferences.KDPreferenceManager;
import com.didi.ddrive.ui.activity.DDriveCostDetailActivity;
import com.didi.ddrive.ui.component.DDriveWaitForArrivalEvaluateView;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.garvidor.didi.psnger.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Locale;

/** The bill after the trip, its payment (the billing stand-ins answer unpaid) and the evaluation. */
@RunWith(RobolectricTestRunner.class)
public class DDrivePaymentTest {

    @After
    public void leave() {
        DDriveFlow.leave();
    }

    private static DDriveOrder order() {
        return (DDriveOrder) OrderHelper.getSendableByBusiness(Business.DDrive);
    }

    /** An order driven to its end: the page shows its bill. */
    private static MainActivity driven(String phone) {
        final MainActivity activity = DDriveFlow.home(phone);
        DDriveFlow.switchToDDrive();
        DDriveFlow.toConfirm(activity);
        DDriveFlow.send();
        assertTrue(TestApp.until(60000, () -> TestApp.texts(activity.getWindow().getDecorView()).contains("费用合计")));
        return activity;
    }

    private static void tapRow(View list, String text) {
        ViewGroup rows = (ViewGroup) list.findViewById(R.id.listview);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (TestApp.texts(rows.getChildAt(i)).contains(text)) {
                rows.getChildAt(i).performClick();
                TestApp.settle(300);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Picks the channel, taps the pay button it names, and gives the alert's text (dismissing it). */
    private static String pay(String channel, String amount) throws InterruptedException {
        tapRow(DDriveFlow.current().findViewById(R.id.pay_method_view), channel);
        View button = DDriveFlow.current().findViewById(R.id.cost_detail_btn_pay);
        assertTrue(TestApp.texts(button).contains(channel + amount + "元"));
        Thread.sleep(600); // the pay button takes no second tap within half a second (of real time)
        button.performClick();
        assertTrue(TestApp.until(3000, () -> TestApp.dialogTexts().size() > 0));
        String alert = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString();
        DDriveFlow.clickDialog(R.id.dialog_btn_submit_only);
        return alert;
    }

    @Test
    public void theBillAsksToPayThePaymentStaysUnpaidAndBlocksTheNextOrder() throws Exception {
        final MainActivity activity = driven("13800004001");
        String oid = String.valueOf(order().oid);
        JSONObject bill = DDriveFlow.ask("orderBill", "oid", oid);
        String total = String.format(Locale.US, "%.2f", bill.getDouble("totalMoney"));
        List<String> texts = TestApp.texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(total) && texts.contains("支付宝支付") && texts.contains("微信支付"));

        // neither pay channel takes the money here: Alipay isn't offered in the app, WeChat isn't installed
        String shouldPay = String.format(Locale.US, "%.2f", bill.getDouble("shouldPayFee"));
        assertEquals("暂不支持该支付方式", pay("支付宝支付", shouldPay));
        assertEquals("未安装微信，无法使用微信支付", pay("微信支付", shouldPay));
        assertEquals(1, DDriveFlow.ask("orderState", "oid", oid).getInt("payState"));
        assertFalse(DDriveFlow.current().findViewById(R.id.evaluate_view).isShown()); // evaluating follows the payment

        activity.onBackPressed();
        assertTrue(TestApp.until(5000, () -> FragmentMgr.getInstance().isDDriveRealtimeFragment()));
        DDriveFlow.toConfirm(activity);
        DDriveFlow.current().findViewById(R.id.confirm).performClick();
        assertTrue(TestApp.until(3000, () -> TestApp.dialogTexts().contains("去支付")));
        assertTrue(TestApp.dialogTexts().toString(), TestApp.dialogTexts().contains("您有一个未支付的代驾订单"));
        assertEquals(1, DDriveFlow.ask("orderHistory").getJSONArray("orders").length());

        DDriveFlow.clickDialog(R.id.dialog_btn_submit); // 去支付: back to the unpaid bill
        assertTrue(TestApp.until(5000, () -> TestApp.texts(activity.getWindow().getDecorView()).contains("费用合计")));
        assertEquals(order().oid, Long.parseLong(oid));
    }

    /** A finger on the paid page's fifth star: the evaluation scrolls up and opens its input. */
    private static void touchTheFifthStar(MainActivity activity) {
        View stars = DDriveFlow.current().findViewById(R.id.evaluate_star).findViewById(R.id.selector_layout);
        long t = SystemClock.uptimeMillis();
        float x = stars.getWidth() - 1, y = stars.getHeight() / 2f;
        stars.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestApp.frames(activity.getWindow().getDecorView(), 30);
    }

    /**
     * The rating tags are not stored yet when the order's page is built (their query still on its
     * way): the stars still take a touch and open the evaluation's input.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theStarsTakeATouchBeforeTheRatingTagsAreStored() throws Exception {
        final MainActivity activity = DDriveFlow.home("13800004003");
        DDriveFlow.switchToDDrive();
        DDriveFlow.toConfirm(activity);
        KDPreferenceManager.getInstance().getKDPreferenceDrive().setCommentTags(""); // none stored yet
        DDriveFlow.send();
        assertTrue(TestApp.until(60000, () -> TestApp.texts(activity.getWindow().getDecorView()).contains("费用合计")));
        TestApp.setOnServer(String.valueOf(order().oid), "paid", true);
        assertTrue(TestApp.until(30000, () -> DDriveFlow.current().findViewById(R.id.evaluate_view).isShown()));

        touchTheFifthStar(activity);
        assertTrue(((DDriveWaitForArrivalEvaluateView) DDriveFlow.current().findViewById(R.id.evaluate_view)).isEvaluating());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aPaidOrderShowsAsPaidIsRatedAndReopensFromTheTrips() throws Exception {
        TestApp.signIn("13800004002");
        TestApp.backend().giveCoupon("13800004002", "ddrive", 1000); // the bill takes it off
        MainActivity activity = driven("13800004002");
        String oid = String.valueOf(order().oid);
        JSONObject due = DDriveFlow.ask("orderBill", "oid", oid);
        String total = String.format(Locale.US, "%.2f", due.getDouble("totalMoney"));
        String paid = String.format(Locale.US, "-%.2f元", due.getDouble("shouldPayFee"));
        TestApp.setOnServer(oid, "paid", true); // billing set to paid by the test alone
        // the page's state poll (every ten seconds) tells the payment: the paid page, with the evaluation
        assertTrue(TestApp.until(30000, () -> DDriveFlow.current().findViewById(R.id.evaluate_view).isShown()));

        // the stars take a touch on a first trip: the rating tags were there before the page was built
        touchTheFifthStar(activity);
        assertTrue(TestApp.texts(DDriveFlow.current()).toString(), TestApp.texts(DDriveFlow.current()).contains("服务热情"));
        TestApp.tap(DDriveFlow.current().findViewById(R.id.evaluate_item4_layout)); // five stars have three tags: the fourth row is empty
        TestApp.settle(50); // and takes no tap, so the submit reads only the tags shown
        ((EditText) DDriveFlow.current().findViewById(R.id.evaluate_edit)).setText("很稳");
        DDriveFlow.current().findViewById(R.id.evaluate_btn_confirm).performClick();
        assertTrue(TestApp.until(5000, () -> DDriveFlow.ask("orderDetail", "oid", oid).getInt("star") == 5));

        // 我的行程 opens the paid order on its paid page, rated
        DDriveFlow.leave();
        final MainActivity again = DDriveFlow.start();
        TestApp.openMenu(again);
        again.findViewById(R.id.my_order_layout).performClick();
        TestApp.frames(again.getWindow().getDecorView(), 20); // the menu slides shut
        assertTrue(TestApp.until(5000, () -> TestApp.text(again.findViewById(R.id.order_list), "首都机场") != null));
        ListView trips = (ListView) again.findViewById(R.id.order_list);
        View row = TestApp.text(trips, "首都机场");
        while (row.getParent() != trips) {
            row = (View) row.getParent();
        }
        TestApp.pause();
        trips.performItemClick(row, trips.getPositionForView(row), 0);
        assertTrue(TestApp.until(5000, () -> FragmentMgr.getInstance().isDDriveWaitForArrivalFragment()
                && DDriveFlow.current().findViewById(R.id.evaluate_view).isShown()));
        assertTrue(TestApp.texts(DDriveFlow.current()).toString(), TestApp.texts(DDriveFlow.current()).contains(total));
        assertEquals(5, ((StarView) DDriveFlow.current().findViewById(R.id.evaluate_star)).getStarLevel());
        DDriveFlow.current().findViewById(R.id.paid_layout_cost_detail).performClick(); // its bill
        assertTrue(TestApp.until(3000, () -> shadowOf(again).peekNextStartedActivity() != null));
        Activity bill = Robolectric.buildActivity(DDriveCostDetailActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
        List<String> items = TestApp.texts(bill.getWindow().getDecorView());
        assertTrue(items.toString(), items.contains(total) && items.contains("起步价含10公里")
                && items.contains("-10.00元") && items.contains(paid)); // the coupon, and the WeChat payment of what was due
        TestApp.tap(bill.findViewById(R.id.cost_detail_price_instruction_layout)); // 查看计价规则
        TestApp.settle(300);
        String rules = ((WebViewModel) shadowOf(bill).getNextStartedActivity().getSerializableExtra("data_model")).url;
        assertTrue(rules, rules.startsWith(TestApp.backend().baseUrl() + "web/ddrive/costrule?"));

        TestApp.pause();
        TestApp.tap(DDriveFlow.current().findViewById(R.id.wait_for_arrival_foot_bar_img_home)); // the paid page's 回首页, by a finger
        assertTrue(TestApp.until(5000, () -> FragmentMgr.getInstance().isDDriveRealtimeFragment()));
    }
}
