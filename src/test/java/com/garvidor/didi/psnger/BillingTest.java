/*
 * Runs a taxi call until the driver asks for the fee, then tries paying three ways. Alipay ends in
 * a retry dialog, and QQ wallet is refused with a notice. WeChat gets a failed pay result handed
 * back through the app's WeChat pay entry activity. Each case ends with the back end's last order
 * still unpaid. Private helpers pick a pay way, unfolding the more list when it is folded there,
 * and read texts from the screen or from the latest dialog.
 */
package com.garvidor.didi.psnger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.didi.TestApp;
import com.didi.frame.MainActivity;
import com.garvidor.didi.psnger.wxapi.WXEntryActivity;
import com.garvidor.didi.psnger.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Paying the taxi fee by the billing services: their stand-ins answer unpaid, and the order stays unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BillingTest {

    private static final String PHONE = "13800000061";

    @After
    public void stepsAsTheOthers() {
        Steps.leave();
        // Both tests here call with a 500 ms dispatch step, so each test puts it back to 200 ms
        // for the next one.
        TestApp.backend().setStepMillis(200);
    }

    @Test
    public void alipayAnswersUnpaidAndQqWalletIsNotThere() throws Exception {
        MainActivity main = Steps.callTaxi(PHONE, "国贸", 500);
        View root = main.getWindow().getDecorView();
        // Waits up to two minutes for the fee page, seen by its more-ways link; a failure message
        // carries the last order and every text on screen.
        boolean fee = TestApp.until(120000, () -> TestApp.text(root, "更多支付方式") != null);
        assertTrue("the driver asks the fee: " + TestApp.backend().lastOrder(PHONE, "taxi") + TestApp.texts(root), fee);
        choose(root, "支付宝");
        TestApp.until(10000, () -> shown(root, "支付宝支付 ") != null);
        // The prefix ends in a space, so only the pay button's label matches, here with the fare
        // 13.00.
        assertEquals("支付宝支付 13.00 元", shown(root, "支付宝支付 "));
        TestApp.tap(main.findViewById(R.id.taxi_cost_pay_confirm));
        assertTrue(TestApp.until(60000, () -> texts(ShadowDialog.getLatestDialog()).contains("支付失败，请重试")));
        // Closes the failure dialog with its cancel button before the next way is chosen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_cancel).performClick();
        TestApp.settle(500);

        choose(root, "QQ钱包");
        TestApp.tap(main.findViewById(R.id.taxi_cost_pay_confirm));
        assertTrue(TestApp.until(60000, () -> texts(ShadowDialog.getLatestDialog()).contains("暂不支持 QQ 钱包支付")));
        // The back end keeps paid as a boolean and turns it into text, so an unpaid order reads
        // "false".
        assertEquals("false", TestApp.backend().lastOrder(PHONE, "taxi").get("paid"));

        // WeChat would answer a share or a payment at the entry activities it finds in the package
        PackageManager pm = main.getPackageManager();
        // Both entry activities must be exported, because another app can only start an activity
        // of this package that is exported.
        for (Class<?> entry : new Class<?>[] {WXEntryActivity.class, WXPayEntryActivity.class}) {
            assertTrue(pm.getActivityInfo(new ComponentName(main, entry), 0).exported);
        }
    }

    @Test
    public void weChatAnswersThePaymentUnpaidAtThePayPage() throws Exception {
        MainActivity main = Steps.callTaxi("13800000062", "国贸", 500);
        View root = main.getWindow().getDecorView();
        assertTrue(TestApp.until(120000, () -> shown(root, "微信支付 ") != null));
        TestApp.installWeChat();
        TestApp.tap(main.findViewById(R.id.taxi_cost_pay_confirm));
        // the pay parameters come and the payment goes to WeChat, which takes it from here
        assertTrue(TestApp.until(20000, () -> !ShadowLog.getLogsForTag("WXAPI").isEmpty()));

        // WeChat's pay result, as the billing stand-in answers: not paid
        PayResp result = new PayResp();
        result.errCode = BaseResp.ErrCode.ERR_COMM;
        // The result travels as WeChat sends it: the PayResp is written into a bundle that becomes
        // the extras of an intent to the pay entry activity, which setup creates, starts and
        // resumes.
        Bundle extras = new Bundle();
        result.toBundle(extras);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class,
                new Intent(main, WXPayEntryActivity.class).putExtras(extras)).setup().get();
        // The entry activity must already be finishing after setup, so the failure dialog on the
        // payment page is the only place the result shows.
        assertTrue(entry.isFinishing());
        TestApp.settle(500);
        assertTrue(TestApp.dialogTexts().toString(), TestApp.dialogTexts().contains("支付失败，请重试"));
        assertEquals("false", TestApp.backend().lastOrder("13800000062", "taxi").get("paid"));
    }

    /** Picks the pay way, from under "more" when it is folded there. */
    private static void choose(View root, String way) {
        // A way folded under more has no text on screen, so text returns null and the more link is
        // tapped first.
        if (TestApp.text(root, way) == null) {
            TestApp.tap(TestApp.text(root, "更多支付方式"));
            TestApp.settle(300);
        }
        TestApp.tap(TestApp.text(root, way));
        TestApp.settle(300);
    }

    /**
     * Returns the first text in root's tree that starts with the prefix, or null; e.g. the prefix
     * "支付宝支付 " matches "支付宝支付 13.00 元".
     */
    private static String shown(View root, String prefix) {
        for (String text : TestApp.texts(root)) {
            if (text.startsWith(prefix)) {
                return text;
            }
        }
        return null;
    }

    private static java.util.List<String> texts(Dialog dialog) {
        // Fails the test when no dialog has been shown; otherwise it lists every text in the
        // dialog's window.
        assertNotNull(dialog);
        return TestApp.texts(dialog.getWindow().getDecorView());
    }
}
