package com.didi.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.didi.TestApp;
import com.didi.car.model.CarNewFeeDetail;
import com.didi.car.model.CarOrder;
import com.didi.car.ui.activity.CarComplaintActivity;
import com.didi.car.ui.activity.CarCostDetailActivity;
import com.didi.car.ui.activity.CarCouponsListActivity;
import com.didi.common.config.Preferences;
import com.didi.common.ui.webview.WebActivity;
import com.didi.common.ui.webview.WebViewModel;
import com.didi.frame.MainActivity;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.protobuffer.PushMessageType;
import com.didi.frame.protobuffer.WxAgentReq;
import com.garvidor.didi.psnger.R;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", // the 720 x 1280 screen, where a finger must find each control
        instrumentedPackages = "com.didi.car.CarBillTest") // a sandbox of its own: the app's statics start fresh, as after its exit
public class CarBillTest {

    private MainActivity main;

    @Before
    public void slowerDriver() {
        TestApp.backend().setStepMillis(3600000); // no driver until the order's page waits for him
    }

    @After
    public void usualDriver() {
        CarSteps.quit(main);
    }

    /**
     * Paying the bill stops at the WeChat check (not installed): the order stays unpaid; the coupon
     * chosen on the coupons list lowers the bill; a complaint.
     */
    @Test
    public void payingStopsAtTheWeChatCheckAndAComplaintReachesTheBackEnd() throws Exception {
        main = CarSteps.start("13800000022");
        TestApp.backend().giveCoupon("13800000022", "car", 1000);
        String oid = CarSteps.sendRealtimeOrder(main, "专车", "西单");
        CarSteps.onArrivalPage("13800000022", "car", 500);
        assertTrue(CarSteps.page() + CarSteps.screen(main), CarSteps.waitForText(main, "车费合计", 20000));
        JSONObject order = CarSteps.orderAtBackend(oid, Preferences.getInstance().getToken());
        int fare = (int) Math.round(order.getJSONObject("feeDetail").getDouble("carfee_total") * 100);
        TextView pay = (TextView) main.findViewById(R.id.wait_for_arrival_car_cost_detail_btn_pay);
        assertTrue("the pushed bill", ((CarOrder) OrderHelper.getSendable()).feeDetail instanceof CarNewFeeDetail);
        assertEquals("确认支付 " + yuan(fare) + " 元", pay.getText().toString()); // its button tells the amount

        TestApp.tap(pay);
        CarSteps.frames(main, 1500);
        assertTrue(TestApp.dialogTexts().toString(), TestApp.dialogTexts().toString().contains("微信"));
        order = CarSteps.orderAtBackend(oid, Preferences.getInstance().getToken());
        assertEquals(0, order.getInt("isPay"));
        assertEquals(5, order.getInt("status"));

        // the coupons row (the same of the bill's push and of the status poll's bill) opens the
        // coupons list, a page of the back end for this order
        View bill = main.getWindow().getDecorView();
        assertTrue(CarSteps.screen(main).toString(), TestApp.until(20000, () -> TestApp.text(bill, "1 张券可用") != null));
        TestApp.tap(TestApp.text(bill, "1 张券可用")); // its row takes the finger
        TestApp.settle(300);
        Intent coupons = CarSteps.started(CarCouponsListActivity.class);
        assertNotNull(coupons);
        CarCouponsListActivity list = Robolectric.buildActivity(CarCouponsListActivity.class, coupons).setup().get();
        WebView web = (WebView) list.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(TestApp.backend().baseUrl() + "web/car_coupons?") && url.contains("oid=" + oid));

        // the coupon tapped on the list is applied to the bill: the amount less 10 yuan, the coupon's row
        Matcher link = Pattern.compile("href=\"(dcq://udache\\?dcq_id=[^\"]+)\"")
                .matcher(TestApp.get(url.substring(TestApp.backend().baseUrl().length())));
        assertTrue("the coupon on the list", link.find());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        shadowOf(main).receiveResult(coupons, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        String less = yuan(fare - 1000);
        assertTrue(CarSteps.screen(main).toString(), TestApp.until(10000, () -> TestApp.text(bill, "确认支付 " + less + " 元") != null
                && TestApp.text(bill, "使用专车券") != null && TestApp.text(bill, "10 元") != null));

        TestApp.click(main.getWindow().getDecorView(), "投诉");
        TestApp.settle(500);
        Intent next = CarSteps.started(CarComplaintActivity.class);
        assertNotNull(next);
        CarComplaintActivity complaint = Robolectric.buildActivity(CarComplaintActivity.class, next).setup().get();
        TestApp.click(complaint.getWindow().getDecorView(), "司机绕路");
        complaint.findViewById(R.id.complaint_confirm).performClick();
        CarSteps.tapDialog("确定");
        TestApp.settle(1000);
        order = CarSteps.orderAtBackend(oid, Preferences.getInstance().getToken());
        assertEquals(1, order.getInt("cpnState"));
        assertEquals("司机绕路", order.getString("cpnContent"));
    }

    /**
     * The no-password pay offer that the back end pushes on the trip links its agreement. A paid trip
     * (billing set to paid by the test alone) opens from 我的行程 on its paid page: its 费用明细 row
     * opens the bill, which links the price rules; five stars, a tag and a word rate the driver at the
     * back end.
     */
    @Test
    public void aPaidTripOpensItsBillAndTakesARatingWithATag() throws Exception {
        main = CarSteps.start("13800000027");
        String oid = CarSteps.sendRealtimeOrder(main, "专车", "国贸");
        CarSteps.onArrivalPage("13800000027", "car", 500);
        assertTrue(CarSteps.page() + CarSteps.screen(main), CarSteps.waitForText(main, "车费合计", 20000));
        TestApp.push("13800000027", PushMessageType.kPushMessageTypeWxAgentReq, new WxAgentReq.Builder().type(1)
                .bind_title("开通微信免密支付").bind_msg("行程结束自动扣款&无需输入密码").button_confirm("开通")
                .button_cancel("取消").build());
        assertTrue(TestApp.until(5000, () -> TestApp.dialogTexts().contains("开通微信免密支付")));
        Dialog offer = TestApp.dialog();
        TestApp.tap(offer.findViewById(R.id.wxagent_agree_layout));
        TestApp.settle(300);
        String agreement = ((WebViewModel) CarSteps.started(WebActivity.class).getSerializableExtra("data_model")).url;
        assertEquals(TestApp.backend().baseUrl() + "web/gulfstream/webapp/pages/weixin-agreement.html", agreement);
        TestApp.tap(offer.findViewById(R.id.cancel));
        TestApp.settle(300);
        assertFalse(offer.isShowing());
        TestApp.setOnServer(oid, "paid", true);
        CarSteps.quit(main); // the app hears of a payment from the billing only: the user comes back to the trip later
        main = CarSteps.start("13800000027");
        CarSteps.openTrip(main, "国贸");
        assertTrue(CarSteps.screen(main).toString(), CarSteps.waitForText(main, "支付成功", 5000));

        TestApp.tap(main.findViewById(R.id.wait_for_arrival_car_paid_layout_cost_detail));
        Intent[] bill = new Intent[1];
        assertTrue(CarSteps.until(10000, () -> (bill[0] = CarSteps.started(CarCostDetailActivity.class)) != null));
        CarCostDetailActivity detail = Robolectric.buildActivity(CarCostDetailActivity.class, bill[0]).setup().get();
        int fare = (int) Math.round(CarSteps.orderAtBackend(oid, Preferences.getInstance().getToken())
                .getJSONObject("feeDetail").getDouble("carfee_total") * 100);
        assertTrue(CarSteps.screen(detail).toString(), CarSteps.screen(detail).toString().contains("起步价")
                && CarSteps.screen(detail).contains("已支付" + yuan(fare) + "元")); // its title tells the payment
        String rules = CarSteps.tapPriceRules(detail); // its 计价规则 row
        assertTrue(rules, rules.startsWith(TestApp.backend().baseUrl() + "web/gulfstream/webapp/pages/price-rule.html"));
        detail.finish();

        TestApp.tap(main.findViewById(R.id.star_five)); // the rating opens its tags, the words and the button
        assertTrue(CarSteps.until(5000, () -> main.findViewById(R.id.wait_for_arrival_car_evaluate_edit_layout).isShown()));
        String tag = ((TextView) main.findViewById(R.id.wait_for_arrival_car_evaluate_item2_text)).getText().toString();
        TestApp.tap(main.findViewById(R.id.wait_for_arrival_car_evaluate_item2_layout));
        ((EditText) main.findViewById(R.id.wait_for_arrival_car_evaluate_edit)).setText("很准时");
        TestApp.tap(main.findViewById(R.id.wait_for_arrival_car_evaluate_btn_confirm));
        assertTrue(TestApp.until(10000, () -> CarSteps.orderAtBackend(oid, Preferences.getInstance().getToken())
                .getInt("isCmt") == 1));
        JSONObject order = CarSteps.orderAtBackend(oid, Preferences.getInstance().getToken());
        assertEquals(5, order.getInt("evaStar"));
        assertEquals(tag, order.getString("evaTags"));
        assertEquals("很准时", order.getString("evaContent"));
    }

    /** Yuan as the bill words fen: 23, 23.5. */
    private static String yuan(int fen) {
        return fen % 100 == 0 ? String.valueOf(fen / 100) : String.format(Locale.US, "%.1f", fen / 100.0);
    }
}
