package com.didi.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.didi.TestApp;
import com.didi.common.config.Preferences;
import com.didi.common.ui.webview.WebActivity;
import com.didi.common.ui.webview.WebViewModel;
import com.didi.common.util.Constant;
import com.didi.frame.MainActivity;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.carpool.CarPoolHelper;
import com.didi.frame.carpool.CarPoolOperator;
import com.didi.frame.controlpanel.ControlPanelHelper;
import com.didi.frame.protobuffer.PushMessageType;
import com.didi.frame.protobuffer.TimelyRemindReq;
import com.didi.taxi.model.TaxiOrderState;
import com.didi.taxi.ui.fragment.TaxiWaitForArrivalFragment;
import com.didi.taxi.ui.fragment.TaxiWaitForResponseFragment;
import com.garvidor.didi.psnger.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The taxi carpool: in a city where sharing is open, a text call that only shares rides as a carpool. */
@RunWith(RobolectricTestRunner.class)
public class TaxiCarpoolTest {

    @Before
    public void cityConfigAgain() {
        // each test's app starts with no files, so none of the config whose version an earlier test stored
        Preferences.getInstance().setCommonConfigVersion1(0);
    }

    /** A text call to 国贸 whose carpool choice is picked by finger on the control panel, sent: it waits for a driver. */
    private static MainActivity waitAs(String phone, String carpool) {
        MainActivity main = TaxiTrip.home(phone, TaxiTrip.NO_DRIVER);
        TaxiTrip.toConfirm(main, "国贸");
        TestApp.tap(CarPoolOperator.getInstance().getTrigger());
        TestApp.settle(300);
        TestApp.tap(TestApp.text(main.findViewById(R.id.control_panel), carpool));
        TestApp.tap(ControlPanelHelper.getConfirmText());
        TestApp.settle(2000);
        assertTrue(TaxiTrip.page() instanceof TaxiWaitForResponseFragment);
        return main;
    }

    @Test
    public void sharedTaxiIsOrderedAndRidesAsACarpool() throws Exception {
        MainActivity main = TaxiTrip.home("13800000861", 500);
        TestApp.backend().setStepMillis(TaxiTrip.NO_DRIVER);
        TaxiTrip.toConfirm(main, "国贸");
        if (CarPoolHelper.getCarPoolType() != 2) {
            CarPoolHelper.setCurrentCarPoolType(2); // 只拼车, as the control panel's pin sets it
        }
        TestApp.backend().setStepMillis(500);
        TaxiTrip.confirm();
        assertEquals(2, TaxiTrip.detail(TaxiTrip.order().getOid()).getInt("trip_type"));
        TaxiTrip.driverOnHisWay();
        assertTrue(TaxiTrip.onPage(60000, TaxiWaitForArrivalFragment.class));
        assertTrue(TaxiTrip.order().isCarPoolOrder());
        assertNotNull(TestApp.text(TaxiTrip.root(main), "拼车中"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void onlyCarpoolOrderShowsItsTipInTheDrawerWhileWaiting() throws Exception {
        MainActivity main = waitAs("13800000862", "只拼车");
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
        MainActivity main = waitAs("13800000863", "不拼车");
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

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void matchedFriendReadsOnAWhiteGround() throws Exception {
        MainActivity main = waitAs("13800000864", "愿意拼车");
        // a poll's answer that carries a friend, as the app parses it and hands it to the page
        TaxiOrderState state = new TaxiOrderState();
        state.parse(new JSONObject("{\"trip_type\":1,\"trip_notice\":\"已为您找到拼友\",\"trip_friend_info\":{\"nick\":\"王先生\","
                + "\"head_url\":\"\",\"from_name\":\"西单\",\"end_name\":\"国贸\",\"content\":\"拼车价20元\"}}"));
        Method onStatus = TaxiWaitForResponseFragment.class.getDeclaredMethod("onGetOrderStatus", TaxiOrderState.class);
        onStatus.setAccessible(true);
        onStatus.invoke(TaxiTrip.page(), state);
        TestApp.settle(1000);
        int[] at = new int[2];
        TestApp.text(TaxiTrip.root(main), "王先生").getLocationInWindow(at);
        assertTrue(at[0] > 0 && at[1] > main.findViewById(R.id.title_bar_frame).getBottom()); // padded, under the title bar
        View row = main.findViewById(R.id.friend_info);
        assertTrue(row.getBackground() instanceof ColorDrawable && ((ColorDrawable) row.getBackground()).getColor() == Color.WHITE);
    }

    /**
     * The carpool price pages, opened as the trip page opens them (the price marker, the paid page's carpool row) for
     * an order willing to share: each shows the order's way and its carpool price.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void carpoolPricePagesShowTheOrdersCarpoolPrice() throws Exception {
        MainActivity main = waitAs("13800000864", "愿意拼车");
        String price = null;
        for (String url : new String[] {Constant.CARPOOL_TRIPPAYINFO, Constant.CARPOOL_TRIPPAYINFO_LASTLY}) {
            WebViewModel model = new WebViewModel(); // as TaxiWaitForArrivalFragment.startWebActivity builds it
            model.url = url;
            model.title = main.getString(R.string.carpool_priceinfo);
            model.customparams = "oid=" + TaxiTrip.order().getOid();
            WebActivity page = Robolectric.buildActivity(WebActivity.class,
                    new Intent(main, WebActivity.class).putExtra("data_model", model)).setup().get();
            String loaded = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
            String html = TestApp.get(loaded.substring(TestApp.backend().baseUrl().length()));
            Matcher yuan = Pattern.compile("拼车价 (\\d+(\\.\\d)?)元").matcher(html);
            assertTrue(html, yuan.find() && html.contains("国贸") && Double.parseDouble(yuan.group(1)) > 0);
            assertTrue(price == null || price.equals(yuan.group(1)));
            price = yuan.group(1);
        }
    }
}
