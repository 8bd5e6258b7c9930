package com.didi.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.didi.TestApp;
import com.didi.common.config.Preferences;
import com.didi.common.ui.webview.CarPoolCancelWebActivity;
import com.didi.common.ui.webview.WebActivity;
import com.didi.common.ui.webview.WebViewModel;
import com.didi.common.util.Constant;
import com.didi.frame.MainActivity;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.carpool.CarPoolOperator;
import com.didi.frame.controlpanel.ControlPanelHelper;
import com.didi.frame.protobuffer.PushMessageType;
import com.didi.frame.protobuffer.TimelyRemindReq;
import com.didi.map.MapController;
import com.didi.taxi.ui.fragment.TaxiRealtimeFragment;
import com.didi.taxi.ui.fragment.TaxiWaitForArrivalFragment;
import com.didi.taxi.ui.fragment.TaxiWaitForResponseFragment;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.MapProbe;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The taxi carpool: in a city where sharing is open, a text call that only shares rides as a carpool;
 * two passengers sharing the same way are matched while they wait.
 */
@RunWith(RobolectricTestRunner.class)
public class TaxiCarpoolTest {

    @Before
    public void cityConfigAgain() {
        // each test's app starts with no files, so none of the config whose version an earlier test stored
        Preferences.getInstance().setCommonConfigVersion1(0);
    }

    /** A text call to the place whose carpool choice is picked by finger on the control panel, sent: it waits for a driver. */
    private static MainActivity waitAs(String phone, String carpool, String to) {
        MainActivity main = TaxiTrip.home(phone, TaxiTrip.NO_DRIVER);
        TaxiTrip.toConfirm(main, to);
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
        MainActivity main = waitAs("13800000871", "愿意拼车", "北京西站");
        View root = TaxiTrip.root(main);
        JSONObject mine = TaxiTrip.detail(TaxiTrip.order().getOid());
        double flat = mine.getDouble("flat"), flng = mine.getDouble("flng");
        double tlat = mine.getDouble("tlat"), tlng = mine.getDouble("tlng");
        String token = TestApp.backend().signIn("13800000872")[0];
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
        TestApp.backend().setStepMillis(TaxiTrip.NO_DRIVER); // the driver held: a finger on the price bubble
        TestApp.settle(1000);
        String bubble = TestApp.texts(root).stream().filter(t -> t.startsWith("拼车价 ")).findFirst().get();
        TestApp.tapInfoWindow(main);
        WebActivity page = Robolectric.buildActivity(WebActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("拼车计价说明", ((TextView) page.findViewById(R.id.title_bar_txt_title)).getText().toString());
        assertEquals(bubble, Double.parseDouble(bubble.split(" ")[1]), Double.parseDouble(price(page, "北京西站")), 0.05);
        TestApp.backend().setStepMillis(500);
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
        MainActivity main = waitAs("13800000862", "只拼车", "奥体中心");
        String oid = TaxiTrip.order().getOid();
        assertEquals(2, TaxiTrip.detail(oid).getInt("trip_type"));
        View tip = TestApp.text(TaxiTrip.root(main), "正在为您寻找同路拼友"); // shown in the open drawer
        assertNotNull(tip);
        int[] at = new int[2];
        tip.getLocationInWindow(at);
        assertTrue(at[1] >= main.findViewById(R.id.title_bar_frame).getBottom()); // not under the title bar

        // no trip friend comes: it keeps waiting for one, with no driver, longer than one willing to share waits
        TestApp.backend().setStepMillis(200);
        assertFalse(TaxiTrip.until(5000, () -> TaxiTrip.detail(oid).has("driver")));
        TestApp.backend().setStepMillis(TaxiTrip.NO_DRIVER);
        assertTrue(TaxiTrip.page() instanceof TaxiWaitForResponseFragment);
        assertNotNull(TestApp.text(TaxiTrip.root(main), "正在为您寻找同路拼友"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void orderThatIsNotOnlyCarpoolWaitsWithNoStripAndItsPushedPromptReadsTitleFirst() throws Exception {
        MainActivity main = waitAs("13800000863", "不拼车", "国贸");
        String oid = TaxiTrip.order().getOid();
        assertEquals(0, TaxiTrip.detail(oid).getInt("trip_type"));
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

        // 不拼车 is never matched: another passenger sharing the same way finds no trip friend in it
        String[] other = TaxiTrip.friendOrder("13800000866", "王先生", oid);
        TestApp.backend().setStepMillis(500);
        TaxiTrip.driverOnHisWay();
        assertFalse(TaxiTrip.state(oid).has("trip_friend_info"));
        TestApp.post("taxi/p_cancelorder", "token=" + other[0] + "&oid=" + other[1]);
    }

    /** 愿意拼车, and another passenger orders the same way: the waiting page shows him, the map the ride's four stops. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void willingOrderIsMatchedWithAnotherPassengerGoingTheSameWay() throws Exception {
        MainActivity main = waitAs("13800000864", "愿意拼车", "北京站");
        String oid = TaxiTrip.order().getOid();
        TaxiTrip.friendOrder("13800000865", "周先生", oid);
        TaxiTrip.matched(oid);
        View bar = main.findViewById(R.id.taxi_wait_for_response_friend_info_bar);
        assertTrue(TaxiTrip.until(30000, () -> TestApp.text(bar, "周先生") != null));
        List<String> shown = TestApp.texts(bar);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("复兴门", "北京站南口", "已为您匹配到同路拼友，司机将依次接送")));
        assertTrue(shown.toString(), shown.get(shown.indexOf("北京站南口") + 1).startsWith("拼车价约"));
        View rows = main.findViewById(R.id.friend_info); // on a white ground of its own, not over the map
        assertTrue(rows.getBackground() instanceof ColorDrawable && ((ColorDrawable) rows.getBackground()).getColor() == Color.WHITE);
        List<String> stops = new ArrayList<String>();
        for (Marker marker : MapProbe.markers(MapController.getMap())) {
            stops.add(marker.getTitle());
        }
        // the map fits the four stops, the friend's two taken from where the route passes them
        assertEquals(TaxiTrip.detail(oid).getDouble("flat"), MapController.getMap().getCameraPosition().target.latitude, 0.1);
        assertTrue(stops.toString(), stops.containsAll(Arrays.asList(TaxiTrip.detail(oid).getString("from_name"), "北京站",
                "复兴门", "北京站南口")));
        assertTrue(TaxiTrip.page() instanceof TaxiWaitForResponseFragment);
    }

    /**
     * The trip friend cancels while both wait: the app tells it and sends the order again, which waits
     * for a friend anew. Matched again, the app's passenger cancels: the carpool cancel page, closed,
     * leaves him on the taxi home.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void matchedOrderWaitsAgainWhenTheFriendCancelsAndItsOwnCancelEndsOnTheCarpoolCancelPage() throws Exception {
        MainActivity main = waitAs("13800000867", "愿意拼车", "鼓楼");
        String oid = TaxiTrip.order().getOid();
        View bar = main.findViewById(R.id.taxi_wait_for_response_friend_info_bar);
        String[] friend = TaxiTrip.friendOrder("13800000868", "吴女士", oid);
        TaxiTrip.matched(oid);
        assertTrue(TaxiTrip.until(30000, () -> TestApp.text(bar, "吴女士") != null));

        TestApp.post("taxi/p_cancelorder", "token=" + friend[0] + "&oid=" + friend[1]);
        assertTrue(TaxiTrip.until(30000, () -> TestApp.text(bar, "拼友已取消行程，正在为您重新发单") != null));
        assertTrue(TaxiTrip.until(10000, () -> "已重新发送订单".equals(TestApp.toast())));
        assertFalse(TaxiTrip.state(oid).has("trip_friend_info"));
        assertEquals(0, new JSONObject(TestApp.get("taxi/p_getorderstatus?token=" + friend[0] + "&oid=" + friend[1])).getInt("errno"));
        assertTrue(TaxiTrip.page() instanceof TaxiWaitForResponseFragment);
        assertEquals(oid, TaxiTrip.order().getOid());

        TaxiTrip.friendOrder("13800000869", "郑先生", oid);
        TaxiTrip.matched(oid);
        assertTrue(TaxiTrip.until(30000, () -> TestApp.text(bar, "郑先生") != null));
        TestApp.pause();
        TestApp.tap(main.findViewById(R.id.title_bar_btn_right)); // 取消订单
        TestApp.settle(500);
        assertTrue(TestApp.dialogTexts().contains("确定取消拼车吗？取消后将按独享行程派单"));
        TestApp.pause();
        TestApp.tap(TestApp.text(TestApp.dialog().getWindow().getDecorView(), "取消叫车"));
        TestApp.settle(2000);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CarPoolCancelWebActivity.class.getName(), next.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(CarPoolCancelWebActivity.class, next).setup().get();
        assertEquals("取消拼车说明", ((TextView) page.findViewById(R.id.title_bar_txt_title)).getText().toString());
        String url = shadowOf(TestApp.find(page.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        assertTrue(url, TestApp.get(url.substring(TestApp.backend().baseUrl().length())).contains("拼车行程已取消："
                + TaxiTrip.detail(oid).getString("from_name") + " → 鼓楼"));
        assertEquals(4, TaxiTrip.detail(oid).getInt("status"));

        TestApp.pause();
        TestApp.tap(page.findViewById(R.id.title_bar_btn_left)); // closes the page
        assertTrue(TaxiTrip.onPage(10000, TaxiRealtimeFragment.class));
        assertTrue(page.isFinishing());
        assertNull(TaxiTrip.order().getOid());
    }

    /** The carpool price that the price page shows, checked to name the order's destination. */
    private static String price(WebActivity page, String to) throws Exception {
        String loaded = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        String html = TestApp.get(loaded.substring(TestApp.backend().baseUrl().length()));
        Matcher yuan = Pattern.compile("拼车价 (\\d+(\\.\\d)?)元").matcher(html);
        assertTrue(html, yuan.find() && html.contains(to) && Double.parseDouble(yuan.group(1)) > 0);
        return yuan.group(1);
    }

    /** The paid page's carpool row opens the carpool price page, as the trip page opens it: the order's way and carpool price. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void carpoolPricePageOfThePaidOrderShowsItsCarpoolPrice() throws Exception {
        MainActivity main = waitAs("13800000870", "愿意拼车", "国贸");
        WebViewModel model = new WebViewModel(); // as TaxiWaitForArrivalFragment.startWebActivity builds it
        model.url = Constant.CARPOOL_TRIPPAYINFO_LASTLY;
        model.title = main.getString(R.string.carpool_priceinfo);
        model.customparams = "oid=" + TaxiTrip.order().getOid();
        price(Robolectric.buildActivity(WebActivity.class, new Intent(main, WebActivity.class).putExtra("data_model", model)).setup().get(), "国贸");
    }
}
