/*
 * Robolectric tests of a designated-driver order from the confirm page on: the fare estimate,
 * signing the drive account in, sending, cancelling, sending again after the wait runs out, and
 * the city coupon. Each test drives the app through DDriveFlow and then asks the test back end for
 * the same data through DDriveFlow.ask, comparing the page's text with the back end's numbers. A
 * back-end step of 3600000 ms keeps the dispatch from moving the order while a test looks at it,
 * and the @After step restores the usual step.
 */
package com.didi.ddrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.didi.TestApp;
import com.didi.common.config.Preferences;
import com.didi.common.ui.webview.WebViewModel;
import com.didi.ddrive.managers.DriveAccountManager;
import com.didi.ddrive.model.DDriveOrder;
import com.didi.ddrive.ui.activity.DDriveEstimatePriceActivity;
import com.didi.ddrive.ui.fragment.DDriveConfirmFragment;
import com.didi.ddrive.ui.fragment.DDriveResendFragment;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.controlpanel.ControlPanelHelper;
import com.garvidor.didi.psnger.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DDriveOrderTest {

    @After
    public void leave() {
        DDriveFlow.leave();
    }

    /**
     * The designated-driver order OrderHelper currently holds; its oid changes when the order is
     * sent again.
     */
    private static DDriveOrder order() {
        return (DDriveOrder) OrderHelper.getSendableByBusiness(Business.DDrive);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theConfirmPageEstimatesTheFareSignsTheDriveAccountInAndSends() throws Exception {
        TestApp.backend().setStepMillis(3600000); // no driver answers while the test looks
        MainActivity activity = DDriveFlow.home("13800002001");
        DDriveFlow.switchToDDrive();
        DDriveFlow.toConfirm(activity);
        assertTrue(FragmentMgr.getInstance().getCurrentFragment() instanceof DDriveConfirmFragment);

        // The estimate is asked for the same start point and for the airport that toConfirm
        // picked, so it must match the fare the page shows.
        JSONObject estimate = DDriveFlow.ask("drivePrePrice", "startLat", "39.9087", "startLng", "116.3975",
                "endLat", "40.0799", "endLng", "116.6031");
        List<String> texts = TestApp.texts(activity.getWindow().getDecorView());
        // The shown fare is the total cut to an integer: a totalMoney of 87.6 would show as
        // "预估87元".
        assertTrue(texts.toString(), texts.contains("预估" + (int) estimate.getDouble("totalMoney") + "元"));

        TestApp.tapInfoWindow(activity); // the fare bubble opens the estimate with its fee items
        Intent estimatePage = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<DDriveEstimatePriceActivity> controller = Robolectric.buildActivity(DDriveEstimatePriceActivity.class, estimatePage).setup();
        DDriveEstimatePriceActivity page = controller.get();
        List<String> items = TestApp.texts(page.getWindow().getDecorView());
        // The fee item at index 1 is checked for its label and for its money, cut to whole yuan
        // the same way.
        JSONObject distance = estimate.getJSONArray("feeItems").getJSONObject(1);
        assertTrue(items.toString(), items.contains(estimate.getString("memo")) && items.contains("首都机场")
                && items.contains(distance.getString("label")) && items.contains((int) distance.getDouble("money") + "元"));
        TestApp.tap(page.findViewById(R.id.estimate_price_valuation_rules)); // 计费规则: the back end's page
        TestApp.settle(300);
        // The rules page is started with a WebViewModel under "data_model", and only its URL is
        // checked against the back end's cost-rule path.
        String rules = ((WebViewModel) shadowOf(page).getNextStartedActivity().getSerializableExtra("data_model")).url;
        assertTrue(rules, rules.startsWith(TestApp.backend().baseUrl() + "web/ddrive/costrule?"));
        // This page's controller is not the one DDriveFlow.leave ends, so the test ends it itself.
        controller.pause().stop().destroy();

        assertFalse(DriveAccountManager.getInstance().isLogin());
        DDriveFlow.current().findViewById(R.id.confirm).performClick();
        assertTrue(TestApp.until(3000, () -> DriveAccountManager.getInstance().isLogin()));
        // The drive account signs in as the same passenger: its pid equals the passenger id kept
        // in Preferences.
        assertEquals(Preferences.getInstance().getPsngrId(), String.valueOf(DriveAccountManager.getInstance().getUser().pid));
        // The first tap only signs in, so the confirm page stays until the second tap sends.
        assertTrue(FragmentMgr.getInstance().getCurrentFragment() instanceof DDriveConfirmFragment);

        DDriveFlow.current().findViewById(R.id.confirm).performClick();
        assertTrue(TestApp.until(3000, () -> FragmentMgr.getInstance().isDDriveWaitForResponseFragment()));
        JSONObject detail = DDriveFlow.ask("orderDetail", "oid", String.valueOf(order().oid));
        assertEquals("首都机场", detail.getString("endPoiName"));
        assertEquals(39.9087, detail.getDouble("startLat"), 1e-6);
        // The saved order has the airport as its end, the start latitude within 1e-6, and state 0
        // right after sending.
        assertEquals(0, detail.getInt("orderState"));
    }

    @Test
    public void cancellingWhileWaitingEndsTheOrderAndGoesHome() throws Exception {
        TestApp.backend().setStepMillis(3600000);
        MainActivity activity = DDriveFlow.home("13800002002");
        DDriveFlow.switchToDDrive();
        DDriveFlow.toConfirm(activity);
        DDriveFlow.send();
        assertTrue(FragmentMgr.getInstance().isDDriveWaitForResponseFragment());
        assertTrue(TestApp.belowTheWindow(ControlPanelHelper.getConfirmText())); // the panel's 确认叫车 flips down
        long oid = order().oid;

        activity.findViewById(R.id.title_bar_btn_right).performClick();
        TestApp.settle(300);
        // The cancel button asks first with this question, and only the dialog's submit button
        // cancels the order.
        assertTrue(TestApp.dialogTexts().toString(), TestApp.dialogTexts().contains("确定要取消代驾订单吗？"));
        DDriveFlow.clickDialog(R.id.dialog_btn_submit);

        assertTrue(TestApp.until(3000, () -> FragmentMgr.getInstance().isDDriveRealtimeFragment()));
        // After the cancel, the back end reports state 6 for that oid.
        assertEquals(6, DDriveFlow.ask("orderState", "oid", String.valueOf(oid)).getInt("state"));
    }

    @Test
    public void noDriverAnsweringInTimeOffersToSendAgain() throws Exception {
        TestApp.backend().setStepMillis(3600000);
        MainActivity activity = DDriveFlow.home("13800002003");
        DDriveFlow.switchToDDrive();
        DDriveFlow.toConfirm(activity);
        DDriveFlow.send();
        long first = order().oid;
        // The wait limit is read, in seconds, from the back end's global settings.
        int timeout = DDriveFlow.ask("globalSetting").getInt("orderWaitTimeout");

        // Idling the main looper for that many seconds runs the waiting page's timers as if the
        // time had passed, and the resend page must follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(timeout)); // the waiting page counts the seconds
        assertTrue(TestApp.until(3000, () -> FragmentMgr.getInstance().getCurrentFragment() instanceof DDriveResendFragment));
        assertTrue(TestApp.texts(activity.getWindow().getDecorView()).contains("重新发单"));

        DDriveFlow.current().findViewById(R.id.confirm).performClick();
        assertTrue(TestApp.until(3000, () -> FragmentMgr.getInstance().isDDriveWaitForResponseFragment()));
        // Sending again makes a new order with a new oid but the same airport end.
        assertTrue(order().oid != first);
        assertEquals("首都机场", DDriveFlow.ask("orderDetail", "oid", String.valueOf(order().oid)).getString("endPoiName"));
    }

    /**
     * The coupon comes on the home of a start where the drive account is already signed in, so the
     * test signs in, leaves and starts the app again.
     */
    @Test
    public void theHomeGivesTheSignedInUserTheCityCouponAndTheEstimateDeductsIt() throws Exception {
        MainActivity activity = DDriveFlow.home("13800002004");
        DDriveFlow.switchToDDrive();
        DDriveFlow.toConfirm(activity);
        DDriveFlow.current().findViewById(R.id.confirm).performClick(); // signs the drive account in
        assertTrue(TestApp.until(3000, () -> DriveAccountManager.getInstance().isLogin()));
        DDriveFlow.leave();

        final MainActivity again = DDriveFlow.start();
        DDriveFlow.switchToDDrive();
        // The coupon is announced by a custom toast with this exact text, within 3000 ms of
        // switching.
        assertTrue(TestApp.until(3000, () -> ShadowToast.showedCustomToast("已领取10元代驾抵用券", R.id.common_toast_text)));
        DDriveFlow.toConfirm(again);
        JSONObject estimate = DDriveFlow.ask("drivePrePrice", "startLat", "39.9087", "startLng", "116.3975",
                "endLat", "40.0799", "endLng", "116.6031");
        // The expected line joins the total and the voucher limit, each cut to an integer: values
        // of 87.6 and 10.0 give "预估87元，抵用券预计抵扣10元".
        String text = "预估" + (int) estimate.getDouble("totalMoney") + "元，抵用券预计抵扣" + (int) estimate.getDouble("voucherLimit") + "元";
        // The page's texts are polled for up to 3000 ms until this exact line shows.
        assertTrue(TestApp.until(3000, () -> TestApp.texts(again.getWindow().getDecorView()).contains(text)));
    }
}
