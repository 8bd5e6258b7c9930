package com.didi.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.didi.TestApp;
import com.didi.common.config.Preferences;
import com.didi.frame.MainActivity;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.carpool.CarPoolOperator;
import com.didi.frame.controlpanel.ControlPanelHelper;
import com.didi.frame.protobuffer.PushMessageType;
import com.didi.frame.protobuffer.TimelyRemindReq;
import com.didi.taxi.ui.fragment.TaxiWaitForArrivalFragment;
import com.didi.taxi.ui.fragment.TaxiWaitForResponseFragment;
import com.garvidor.didi.psnger.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/** The taxi carpool: in a city where sharing is open, a text call that shares waits for a trip friend and rides with him. */
@RunWith(RobolectricTestRunner.class)
public class TaxiCarpoolTest {

    @Before
    public void cityConfigAgain() {
        // each test's app starts with no files, so none of the config whose version an earlier test stored
        Preferences.getInstance().setCommonConfigVersion1(0);
    }

    /** A text call to the place whose carpool choice is picked by finger on the control panel, sent: it waits for a driver. */
    private static MainActivity waitAs(String phone, String destination, String carpool) {
        MainActivity main = TaxiTrip.home(phone, TaxiTrip.NO_DRIVER);
        TaxiTrip.toConfirm(main, destination);
        TestApp.tap(CarPoolOperator.getInstance().getTrigger());
        TestApp.settle(300);
        TestApp.tap(TestApp.text(main.findViewById(R.id.control_panel), carpool));
        TestApp.tap(ControlPanelHelper.getConfirmText());
        TestApp.settle(2000);
        assertTrue(TaxiTrip.page() instanceof TaxiWaitForResponseFragment);
        return main;
    }

    /**
     * The app's passenger, willing to share, and a second one, ordering through the back end from near
     * his start to short of his destination, are matched; one driver takes both. The trip page runs as
     * a carpool (拼车中, 行驶中 once aboard, the carpool price on the map), the friend got off first
     * turns its right button to 投诉, and the shared bill (个人合计, 拼车合计) leads to the pay step.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void twoPassengersGoingTheSameWayRideWithOneDriverAndPayTheSharedBill() throws Exception {
        MainActivity main = waitAs("13800000864", "北京西站", "愿意拼车");
        View root = TaxiTrip.root(main);
        JSONObject mine = TaxiTrip.detail(TaxiTrip.order().getOid());
        double flat = mine.getDouble("flat"), flng = mine.getDouble("flng");
        double tlat = mine.getDouble("tlat"), tlng = mine.getDouble("tlng");
        String token = TestApp.backend().signIn("13800000865")[0];
        String friend = new JSONObject(TestApp.post("taxi/p_neworder", "token=" + token + "&trip_type=1&lat=" + (flat + 0.002)
                + "&lng=" + flng + "&tlat=" + (flat + (tlat - flat) * 0.8) + "&tlng=" + (flng + (tlng - flng) * 0.8)
                + "&from_name=西单北口&to_name=军事博物馆")).getString("oid");
        JSONObject[] his = new JSONObject[1];
        Callable<Boolean> polls = () -> { // the friend's app polls his order; the app's alarms go off
            his[0] = new JSONObject(TestApp.get("taxi/p_getorderstatus?token=" + token + "&oid=" + friend));
            TaxiTrip.alarms();
            return true;
        };
        TestApp.backend().setStepMillis(500);
        assertTrue(TaxiTrip.until(60000, () -> polls.call() && his[0].has("driver")));
        TestApp.backend().setStepMillis(TaxiTrip.NO_DRIVER); // the driver on his way until the trip page shows
        assertTrue(TaxiTrip.onPage(60000, TaxiWaitForArrivalFragment.class));
        assertNotNull(TestApp.text(root, "拼车中"));
        JSONObject state = TaxiTrip.detail(TaxiTrip.order().getOid());
        assertEquals(1, state.getInt("trip_type"));
        assertEquals(1, his[0].getInt("trip_type"));
        assertEquals(state.getJSONObject("driver").getString("did"), his[0].getJSONObject("driver").getString("did"));

        TestApp.backend().setStepMillis(500);
        assertTrue(TaxiTrip.until(120000, () -> polls.call() && TestApp.text(root, "行驶中") != null));
        assertTrue(TestApp.texts(root).stream().anyMatch(t -> t.startsWith("拼车价 ")));
        TextView right = (TextView) main.findViewById(R.id.title_bar_btn_right);
        assertTrue(TaxiTrip.until(120000, () -> polls.call() && "投诉".contentEquals(right.getText())));
        assertNotNull(TestApp.text(root, "行驶中")); // the friend got off, the passenger rides on
        assertTrue(TaxiTrip.until(120000, () -> polls.call() && TestApp.text(root, "拼车合计") != null));
        assertNotNull(TestApp.text(root, "个人合计"));
        TestApp.tap(main.findViewById(R.id.taxi_cost_pay_confirm));
        TestApp.settle(1000);
        assertNotNull(TestApp.text(TestApp.dialog().getWindow().getDecorView(), "您还没有安装微信，请安装后再支付"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void onlyCarpoolOrderShowsItsTipInTheDrawerWhileWaiting() throws Exception {
        MainActivity main = waitAs("13800000862", "国贸", "只拼车");
        assertEquals(2, TaxiTrip.detail(TaxiTrip.order().getOid()).getInt("trip_type"));
        View tip = TestApp.text(TaxiTrip.root(main), "正在为您寻找同路拼友"); // shown in the open drawer
        assertNotNull(tip);
        int[] at = new int[2];
        tip.getLocationInWindow(at);
        assertTrue(at[1] >= main.findViewById(R.id.title_bar_frame).getBottom()); // not under the title bar
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void orderThatIsNotOnlyCarpoolWaitsWithNoStripAndItsPushedPromptReadsTitleFirst() throws Exception {
        MainActivity main = waitAs("13800000863", "国贸", "不拼车");
        assertEquals(0, TaxiTrip.detail(TaxiTrip.order().getOid()).getInt("trip_type"));
        assertFalse(main.findViewById(R.id.taxi_wait_for_response_friend_info_bar).isShown()); // no carpool bar, no empty strip

        // 不拼车 is offered the back end's prompts (愿意拼车 is not): title, then its buttons; 好的 adds the remark
        TestApp.push("13800000863", PushMessageType.kPushMessageTypeTimelyRemindReq, new TimelyRemindReq.Builder()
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
        assertFalse(bar.isShown());
    }
}
