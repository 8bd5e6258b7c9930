package com.didi.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.didi.TestApp;
import com.didi.common.ui.webview.WebActivity;
import com.didi.frame.MainActivity;
import com.didi.taxi.ui.activity.TaxiComplaintActivity;
import com.didi.taxi.ui.activity.TaxiComplaintedActivity;
import com.garvidor.didi.psnger.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The trip ends: the driver asks the fee, the passenger takes a coupon and pays (billing: unpaid) or complains. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TaxiFeeTest {

    /**
     * A trip to the destination, until the fee the driver asked shows: the fee in yuan as shown. On the
     * way, a ride alone, the foot bar's pay opens the pay view.
     */
    private static String tripToTheFee(String phone) throws Exception {
        TaxiTrip.call(phone, "国贸", 300);
        TaxiTrip.onTripPage(300);
        MainActivity main = MainActivity.getActivity();
        assertNotNull("a ride alone", TestApp.text(TaxiTrip.root(main), "等待接驾"));
        TestApp.tap(main.findViewById(R.id.wait_for_arrival_foot_bar_img_pay)); // the foot bar's 支付车费
        TestApp.settle(500);
        assertTrue(main.findViewById(R.id.taxi_wait_for_arrival_pay_view).isShown());
        final String oid = TaxiTrip.order().getOid();
        final String[] fee = new String[1];
        assertTrue(TaxiTrip.until(120000, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONObject detail = TaxiTrip.detail(oid).optJSONObject("fee_detail");
                if (detail == null) {
                    return false;
                }
                fee[0] = String.format(Locale.US, "%.2f", detail.getInt("total") / 100.0);
                return TestApp.text(TaxiTrip.root(MainActivity.getActivity()), "微信支付 " + fee[0] + " 元") != null;
            }
        }));
        return fee[0];
    }

    /**
     * The driver asks the fee; a coupon chosen on the coupon page (a web page of the back end) lowers
     * it; paying stops at the WeChat check (not installed), the order unpaid.
     */
    @Test
    public void driverAsksTheFeeACouponLowersItAndWeChatPayStopsAtItsCheck() throws Exception {
        TestApp.signIn("13800000831");
        TestApp.backend().giveCoupon("13800000831", "taxi", 500);
        String fee = tripToTheFee("13800000831");
        MainActivity main = MainActivity.getActivity();
        assertNotNull(TestApp.text(TaxiTrip.root(main), "支付车费"));
        assertNotNull(TestApp.text(TaxiTrip.root(main), fee));

        TestApp.tap(main.findViewById(R.id.taxi_ticket_rl)); // the coupon row, none chosen yet
        TestApp.settle(300);
        ShadowActivity.IntentForResult coupons = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(WebActivity.class.getName(), coupons.intent.getComponent().getClassName());
        WebActivity page = Robolectric.buildActivity(WebActivity.class, coupons.intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(TestApp.backend().baseUrl() + "web/taxi_coupons?"));
        Matcher link = Pattern.compile("href=\"(dcq:[^\"]*dcq_id=\\d+)\"")
                .matcher(TestApp.get(url.substring(TestApp.backend().baseUrl().length())));
        assertTrue("the coupon on the page", link.find());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)); // the finger on the coupon
        shadowOf(main).receiveResult(coupons.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        final String less = String.format(Locale.US, "微信支付 %.2f 元", Double.parseDouble(fee) - 5);
        assertTrue(less, TaxiTrip.until(10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestApp.text(TaxiTrip.root(main), less) != null;
            }
        }));

        View pay = main.findViewById(R.id.taxi_cost_pay_confirm);
        View located = main.findViewById(R.id.located_icon); // the map's location button, over the page
        Rect button = new Rect(), over = new Rect();
        pay.getGlobalVisibleRect(button);
        located.getGlobalVisibleRect(over);
        assertFalse("the location button lies over the pay button", located.isShown() && Rect.intersects(button, over));
        TestApp.tap(pay);
        TestApp.settle(1000);
        Dialog dialog = TestApp.dialog();
        assertNotNull(dialog);
        assertNotNull(TestApp.text(dialog.getWindow().getDecorView(), "您还没有安装微信，请安装后再支付"));
        assertEquals(0, TaxiTrip.detail(TaxiTrip.order().getOid()).getJSONObject("coupon").getInt("ispay"));
    }

    /** A trip to 国贸 with its driver; the foot bar's 支付车费, then the pay bar's input opened. */
    private static MainActivity payBarInput(String phone) throws Exception {
        MainActivity main = TaxiTrip.call(phone, "国贸", 500);
        TaxiTrip.onTripPage(TaxiTrip.NO_DRIVER);
        View root = TaxiTrip.root(main);
        TestApp.tap(main.findViewById(R.id.wait_for_arrival_foot_bar_img_pay)); // the foot bar's 支付车费
        TestApp.settle(1500);
        TestApp.tap(TestApp.text(root, "点此输入打表金额，小费：0"));
        TestApp.frames(root, 30); // the pay bar scrolls up and opens its input
        return main;
    }

    /**
     * The meter's fare typed in the pay bar: with the coupon row and the three pay ways unfolded,
     * 支付宝 chosen, the pay button is drawn whole and takes a finger (the pay stand-in: 支付失败).
     */
    @Test
    public void typedFareWithTheCouponRowAndAllPayWaysTakesAFingerOnThePayButton() throws Exception {
        TestApp.signIn("13800000833");
        TestApp.backend().giveCoupon("13800000833", "taxi", 500);
        MainActivity main = payBarInput("13800000833");
        View root = TaxiTrip.root(main);
        ((EditText) main.findViewById(R.id.list_price_edit)).setText("57.5");
        TestApp.settle(3000);
        assertNotNull(TestApp.text(root, "请选择 >")); // the coupon row
        TestApp.tap(TestApp.text(root, "更多支付方式"));
        TestApp.settle(500);
        TestApp.tap(TestApp.text(root, "支付宝"));
        TestApp.settle(3000);
        View pay = TestApp.text(root, "支付宝支付 57.5 元");
        Rect drawn = new Rect();
        assertTrue(pay.getGlobalVisibleRect(drawn) && drawn.height() == pay.getHeight());
        TestApp.tap(pay);
        TestApp.settle(1000);
        assertTrue(TestApp.dialogTexts().contains("支付失败，请重试"));
    }

    /** The fare typed as "5.", then its 5 deleted: the lone point offers no pay of the 5 yuan no longer in the box. */
    @Test
    public void aLonePointLeftInThePayBarTakesBackTheAmountOfThePayButton() throws Exception {
        TestApp.signIn("13800000834");
        MainActivity main = payBarInput("13800000834");
        EditText box = (EditText) main.findViewById(R.id.list_price_edit);
        box.setText("5.");
        TestApp.settle(3000);
        TextView pay = (TextView) main.findViewById(R.id.pay_confirm_btn);
        assertEquals("微信支付 5 元", pay.getText().toString());
        box.getText().delete(0, 1); // the 5 before the point
        TestApp.settle(3000);
        assertEquals("确认支付", pay.getText().toString());
    }

    @Test
    public void complaintAfterTheTripIsSent() throws Exception {
        tripToTheFee("13800000832");
        MainActivity main = MainActivity.getActivity();
        main.findViewById(R.id.title_bar_btn_right).performClick(); // 投诉
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TaxiComplaintActivity.class.getName(), next.getComponent().getClassName());
        Activity complaint = Robolectric.buildActivity(TaxiComplaintActivity.class, next).setup().get();
        complaint.findViewById(R.id.reason_3).performClick(); // 司机绕路
        complaint.findViewById(R.id.complaint_confirm).performClick();
        TestApp.settle(300);
        TestApp.dialog().findViewById(R.id.dialog_btn_submit).performClick();
        TestApp.settle(2000);
        assertEquals(TaxiComplaintedActivity.class.getName(),
                shadowOf(complaint).getNextStartedActivity().getComponent().getClassName());
        JSONObject detail = TaxiTrip.detail(TaxiTrip.order().getOid());
        assertEquals(1, detail.getInt("is_complaint"));
        assertEquals("司机绕路", detail.getString("complaint_content"));
    }
}
