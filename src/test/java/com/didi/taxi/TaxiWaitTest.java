package com.didi.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.didi.TestApp;
import com.didi.frame.MainActivity;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.carpool.CarPoolHelper;
import com.didi.frame.controlpanel.ControlPanelHelper;
import com.didi.frame.protobuffer.PushMessageType;
import com.didi.frame.protobuffer.TimelyRemindReq;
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
        TestApp.settle(12000); // the looper polls: still no driver
        assertTrue(TaxiTrip.page() instanceof TaxiWaitForResponseFragment);
        assertTrue(TestApp.belowTheWindow(ControlPanelHelper.getConfirmText())); // the confirm page's 确认叫车 flips down
        assertTrue(TaxiOrderLooper.hasLooperRunning());

        cancelDialog(main).findViewById(R.id.dialog_btn_submit).performClick(); // 取消叫车
        assertTrue(TaxiTrip.onPage(3000, TaxiRealtimeFragment.class));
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
        assertEquals(oid, TaxiTrip.order().getOid());
        assertEquals(0, TaxiTrip.detail(oid).getInt("status"));
        assertTrue(TaxiOrderLooper.hasLooperRunning());
    }

    @Test
    public void aPushedRemarkPromptReadsTitleFirstAndItsConfirmAddsTheRemark() throws Exception {
        MainActivity main = TaxiTrip.home("13800000813", TaxiTrip.NO_DRIVER);
        TaxiTrip.toConfirm(main, "国贸");
        CarPoolHelper.setCurrentCarPoolType(0); // 不拼车: a 愿意拼车 order is offered no prompt
        TaxiTrip.confirm();
        TestApp.push("13800000813", PushMessageType.kPushMessageTypeTimelyRemindReq, new TimelyRemindReq.Builder()
                .msg_type(2).msg_value("带伞").order_id(TaxiTrip.order().getOid()).title("是否告诉司机带伞？")
                .confirm_btn_text("好的").cancel_btn_text("不用了").build());
        TestApp.settle(1500);
        View bar = main.findViewById(R.id.taxi_wait_for_response_info_bar);
        int[] title = new int[2];
        int[] confirm = new int[2];
        TestApp.text(bar, "是否告诉司机带伞？").getLocationInWindow(title);
        TestApp.text(bar, "好的").getLocationInWindow(confirm);
        assertTrue(title[1] >= main.findViewById(R.id.title_bar_frame).getBottom() && confirm[1] > title[1]);
        TestApp.tap(TestApp.text(bar, "好的"));
        TestApp.settle(1500);
        assertEquals("带伞", OrderHelper.getRemark());
        assertTrue(!bar.isShown());
    }
}
