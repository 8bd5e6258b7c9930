/*
 * Drives a taxi order that no driver takes through its waiting page. A call is placed, the clock
 * is run so the order looper keeps polling, and then the cancel dialog is answered: submitting it
 * ends the order and goes home, and declining it sends the same order again. Each test saves the
 * order's oid first, so the back end's detail of that same order can be checked after the dialog
 * is answered.
 */
package com.didi.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.didi.TestApp;
import com.didi.frame.MainActivity;
import com.didi.frame.controlpanel.ControlPanelHelper;
import com.didi.taxi.business.TaxiOrderLooper;
import com.didi.taxi.ui.fragment.TaxiRealtimeFragment;
import com.didi.taxi.ui.fragment.TaxiWaitForResponseFragment;
import com.garvidor.didi.psnger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Waiting for a driver: the order looper polls, the order is cancelled or sent again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TaxiWaitTest {

    /**
     * Opens the cancel dialog from the title bar's right button and waits 300 ms for it to show.
     * It fails the test at once when no dialog is up, so callers can tap its buttons directly.
     */
    private static Dialog cancelDialog(MainActivity main) {
        main.findViewById(R.id.title_bar_btn_right).performClick(); // 取消订单
        TestApp.settle(300);
        Dialog dialog = TestApp.dialog();
        assertNotNull(dialog);
        return dialog;
    }

    @Test
    public void cancelWhileWaitingEndsTheOrderAndGoesHome() throws Exception {
        MainActivity main = TaxiTrip.call("13800000811", "西单", TaxiTrip.NO_DRIVER);
        String oid = TaxiTrip.order().getOid();
        // Runs the app for 12 seconds with nobody answering the order; the page must still be the
        // waiting one afterwards.
        TestApp.settle(12000); // the looper polls: still no driver
        assertTrue(TaxiTrip.page() instanceof TaxiWaitForResponseFragment);
        assertTrue(TestApp.belowTheWindow(ControlPanelHelper.getConfirmText())); // the confirm page's 确认叫车 flips down
        // The looper is checked here while waiting, so the later check after the cancel shows the
        // cancel stopped it.
        assertTrue(TaxiOrderLooper.hasLooperRunning());

        cancelDialog(main).findViewById(R.id.dialog_btn_submit).performClick(); // 取消叫车
        assertTrue(TaxiTrip.onPage(3000, TaxiRealtimeFragment.class));
        // The detail is read by the oid saved before the cancel, so this checks the cancelled
        // order itself and not whatever order is current.
        assertEquals(4, TaxiTrip.detail(oid).getInt("status"));
        assertTrue(!TaxiOrderLooper.hasLooperRunning());
    }

    @Test
    public void declinedCancelSendsTheOrderAgainAndKeepsWaiting() throws Exception {
        MainActivity main = TaxiTrip.call("13800000812", "国贸", TaxiTrip.NO_DRIVER);
        String oid = TaxiTrip.order().getOid();
        cancelDialog(main).findViewById(R.id.dialog_btn_cancel).performClick(); // 不接受: resend
        TestApp.settle(2000);
        assertTrue(TaxiTrip.page() instanceof TaxiWaitForResponseFragment);
        // Declining keeps the oid the order already had, and its detail still reads status 0 while
        // the looper runs again.
        assertEquals(oid, TaxiTrip.order().getOid());
        assertEquals(0, TaxiTrip.detail(oid).getInt("status"));
        assertTrue(TaxiOrderLooper.hasLooperRunning());
    }
}
