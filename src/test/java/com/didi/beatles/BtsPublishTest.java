/*
 * Drives a passenger through publishing a carpool order from the carpool tab. It covers the
 * booking page with time, destination, price and message, the nickname and gender page before a
 * first order, sign-in by SMS code, and the WeChat checks. Two helpers build the flow. book opens
 * the booking page, sets a time and a destination and checks the price against the back end's
 * calculatecost; publish adds the message, fills the profile and submits. Other pages, such as the
 * address search, the time popup and WeChat's entry, are answered through the shadowed activities.
 * The hooks keep published orders waiting, then restore the 200 ms step.
 */
package com.didi.beatles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.didi.TestApp;
import com.didi.beatles.business.login.BtsLoginActivity;
import com.didi.beatles.business.login.BtsWeixinLoginActivity;
import com.didi.beatles.model.role.BtsRoleInfo;
import com.didi.common.config.Preferences;
import com.didi.beatles.business.order.BtsPassengerPendingOrderActivity;
import com.didi.beatles.ui.activity.passenger.BtsPassengerBookingActivity;
import com.didi.beatles.ui.activity.passenger.BtsPassengerWaitingForCarActivity;
import com.didi.beatles.ui.activity.passenger.BtsRemarkActivity;
import com.didi.common.ui.webview.WebViewModel;
import com.didi.frame.MainActivity;
import com.didi.frame.business.Business;
import com.didi.frame.switcher.SwitcherHelper;
import com.didi.frame.switcher.SwitcherPanel;
import com.garvidor.didi.psnger.R;
import com.garvidor.didi.psnger.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A passenger publishes a carpool order from the carpool tab that the config opens, and finds it in his list. */
@RunWith(RobolectricTestRunner.class)
public class BtsPublishTest {

    @Before
    public void noDriverYet() {
        TestApp.backend().setStepMillis(10 * 60 * 1000); // the order waits: no stand-in driver takes it
    }

    @After
    public void dispatchAgain() {
        // Sets the step back so the ten-minute dispatch does not carry past this test.
        TestApp.backend().setStepMillis(200);
    }

    @Test
    public void passengerPublishesAnOrderWithTimeDestinationAndMessage() throws Exception {
        MainActivity main = Carpool.start("13800000021");
        // The config must have put the carpool item on the switcher before the tab can be opened.
        assertTrue(SwitcherHelper.getPanel().getItemIndex(Business.Beatles) >= 0);
        Carpool.openCarpool();
        assertTrue(Carpool.texts(main), Carpool.texts(main).contains("我是乘客"));

        BtsPassengerWaitingForCarActivity waiting = publish(main, "北京西站", 39.8946, 116.3220, true);
        // The order id is read from the waiting page's own intent, the order that page was opened
        // for.
        String oid = (String) waiting.getIntent().getCharSequenceExtra("ORDER_UI_PARAM_OID");
        JSONObject order = Carpool.api("passenger/order/getinfo", "order_id", oid);
        // The cost is computed again from the start point book uses and this destination, so its
        // price must equal the order's total_price.
        JSONObject cost = Carpool.api("passenger/order/calculatecost", "from_lat", "39.9087", "from_lng", "116.3975",
                "to_lat", "39.8946", "to_lng", "116.3220");
        assertEquals("北京西站", order.getString("to_name"));
        // 有宠物 is the remark label that publish picks with getChildAt(1).
        assertEquals("有宠物", order.getString("extra_info"));
        assertEquals(cost.getString("price"), order.getJSONObject("price").getString("total_price"));
        assertTrue(Carpool.texts(waiting), Carpool.texts(waiting).contains("北京西站"));
        // The tip counts the drivers the server reports as notified, e.g. a to_driver_num of 3
        // gives 已通知3位车主.
        assertEquals("已通知" + order.getInt("to_driver_num") + "位车主",
                ((TextView) waiting.findViewById(R.id.che_num_tips)).getText().toString());
    }

    @Test
    public void leavingTheCarpoolTabWithAWaitingOrderShowsTheOrderList() throws Exception {
        MainActivity main = Carpool.start("13800000022");
        Carpool.openCarpool();
        BtsPassengerWaitingForCarActivity waiting = publish(main, "天坛", 39.8822, 116.4066, false);
        // Finishing the waiting page leaves main on the carpool tab with the order still waiting
        // on the server.
        waiting.finish();

        // Moving off the carpool tab while an order waits makes the app ask about it before
        // leaving.
        swipeSwitcherLeft(main);
        assertTrue(TestApp.dialogTexts().toString(), TestApp.dialogTexts().toString().contains("您有等待车主接单的顺风车订单"));
        Carpool.click(Carpool.dialogView(R.id.dialog_btn_submit));
        BtsPassengerPendingOrderActivity list = Carpool.next(main, BtsPassengerPendingOrderActivity.class);
        assertTrue(Carpool.texts(list), Carpool.texts(list).contains("天坛"));
        ListView orders = (ListView) list.findViewById(R.id.order_listview);
        // Header views come first among the list's children, so the first order row sits at index
        // getHeaderViewsCount().
        Carpool.click(orders.getChildAt(orders.getHeaderViewsCount()));
        assertTrue(Carpool.texts(Carpool.next(list, BtsPassengerWaitingForCarActivity.class)).contains("天坛"));
    }

    @Test
    public void aSignedOutPassengerSignsInWithTheSmsCodeBeforePublishing() throws Exception {
        // The user already has a nickname on the server, so after sign-in no profile page is
        // expected.
        Carpool.otherUser("13800000023", "小周"); // a user of the carpool before, on another phone
        // A null phone starts the app signed out.
        MainActivity main = Carpool.start(null);
        Carpool.openCarpool();
        BtsPassengerBookingActivity booking = book(main, "雍和宫", 39.9470, 116.4170);
        Carpool.click(booking.findViewById(R.id.booking_order_btn));
        BtsLoginActivity login = Carpool.next(booking, BtsLoginActivity.class);
        ((EditText) login.findViewById(R.id.phone_number)).setText("13800000023");
        Carpool.click(login.findViewById(R.id.check));
        ((EditText) login.findViewById(R.id.code)).setText(TestApp.backend().smsCode("13800000023"));
        Carpool.click(login.findViewById(R.id.submit));
        // Sign-in answers asynchronously, so the test waits up to 20 s for the login page to
        // close.
        assertTrue(TestApp.until(20000, login::isFinishing));
        assertEquals("13800000023", Preferences.getInstance().getPhone());
        assertTrue(Preferences.getInstance().getToken().length() > 0);
        // his carpool profile came with the sign-in: no nickname to ask for, the order goes out
        assertEquals("小周", BtsRoleInfo.getInstance().getCommonInfo().nick_name);
        // The second tap on the order button, now signed in with a profile, goes straight to the
        // waiting page.
        Carpool.click(booking.findViewById(R.id.booking_order_btn));
        Carpool.next(booking, BtsPassengerWaitingForCarActivity.class);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi") // the 720 x 1280 screen, where a finger finds the price line
    public void publishingWaitsForAPlaceATimeAndWeChat() throws Exception {
        Carpool.otherUser("13800000024", "小吴");
        MainActivity main = Carpool.start("13800000024");
        Carpool.openCarpool();
        // The booking page is opened directly, not through book, because book installs WeChat and
        // this test needs it missing.
        Carpool.click(main.findViewById(R.id.bts_bottom_click_layout));
        BtsPassengerBookingActivity booking = Carpool.next(main, BtsPassengerBookingActivity.class);
        String from = ((TextView) booking.findViewById(R.id.booking_btn_start_address_picker)).getText().toString();
        TextView rule = (TextView) booking.findViewById(R.id.valuation);
        TestApp.tap(rule); // a finger on the price line: the back end's carpool fare page
        TestApp.settle(300);
        // The fare page's address is read from the data_model extra of the started activity and
        // fetched from the back end, which must show the same rule text.
        String fare = ((WebViewModel) shadowOf(booking).getNextStartedActivity().getSerializableExtra("data_model")).url;
        assertTrue(fare, fare.startsWith(TestApp.backend().baseUrl())
                && TestApp.get(fare.substring(TestApp.backend().baseUrl().length())).contains(rule.getText().toString()));

        // A destination with the start's own name and point is the first case the order button
        // refuses.
        destination(booking, Carpool.place(from, 39.9087, 116.3975));
        Carpool.click(booking.findViewById(R.id.booking_order_btn));
        assertEquals("获取位置失败，请重试", TestApp.toast());
        // With a real destination the next refusal is the missing time.
        destination(booking, Carpool.place("鸟巢", 39.9929, 116.3965));
        Carpool.click(booking.findViewById(R.id.booking_order_btn));
        assertEquals("获取时间失败，请重试", TestApp.toast());
        Carpool.click(booking.findViewById(R.id.booking_btn_show_time_picker));
        // Confirming the time popup sets the time, so the order button gets past that check and
        // reaches the WeChat check.
        Carpool.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.bar_btn_confirm));
        // No WeChat on the phone: the pay check of the carpool stops the order.
        Carpool.click(booking.findViewById(R.id.booking_order_btn));
        assertTrue(TestApp.dialogTexts().toString(), TestApp.dialogTexts().toString().contains("您还没有安装微信"));
        // No order went out, so the passenger's ongoing list is empty.
        assertEquals(0, Carpool.api("passenger/order/getongoing").getJSONArray("orders").length());
    }

    @Test
    public void aNewPassengerTakesHisNicknameAndGenderFromWeChat() throws Exception {
        // This user has no carpool nickname yet, so the order button leads to the profile page.
        MainActivity main = Carpool.start("13800000025");
        Carpool.openCarpool();
        BtsPassengerBookingActivity booking = book(main, "后海", 39.9407, 116.3845);
        Carpool.click(booking.findViewById(R.id.booking_order_btn));
        BtsWeixinLoginActivity profile = Carpool.next(booking, BtsWeixinLoginActivity.class);
        Carpool.click(profile.findViewById(R.id.bts_weixin_login_btn)); // WeChat asks its user, who agrees

        // WeChat's answer at the app's entry activity: the code of its user
        SendAuth.Resp answer = new SendAuth.Resp();
        // The back end issues a code tied to a nickname and a gender value; with 2 here the female
        // button ends up selected, as checked below.
        answer.code = TestApp.backend().weixinCode("林小溪", 2);
        Bundle extras = new Bundle();
        answer.toBundle(extras);
        // The response is packed into extras and the entry activity is built with them; it closes
        // once it has passed them on.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(main, WXEntryActivity.class).putExtras(extras)).setup().get();
        assertTrue(entry.isFinishing());
        EditText nick = (EditText) profile.findViewById(R.id.bts_nick_edit);
        // The nickname arrives only after the code is exchanged with the server, so the field is
        // polled for up to 20 s.
        assertTrue(TestApp.until(20000, () -> nick.getText().toString().equals("林小溪")));
        assertTrue(profile.findViewById(R.id.bts_gender_female).isSelected());
        Carpool.click(profile.findViewById(R.id.submit));
        assertTrue(profile.isFinishing());
        // user/user/home shows the nickname that was saved on the server, not just the one on the
        // page.
        assertEquals("林小溪", Carpool.api("user/user/home").getJSONObject("common_info").getString("nick_name"));
    }

    private static void destination(BtsPassengerBookingActivity booking, com.didi.common.model.Address place)
            throws Exception {
        Carpool.click(booking.findViewById(R.id.booking_btn_end_address_picker));
        // The search page's answer is returned at once as its result, with the address under
        // search_extra_result.
        shadowOf(booking).receiveResult(shadowOf(booking).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("search_extra_result", place));
        // Gives the page time to act on the new destination before the next tap.
        TestApp.settle(1000);
    }

    /** Booking, (a message), the nickname when there is none yet, then publish. */
    private static BtsPassengerWaitingForCarActivity publish(MainActivity main, String to, double lat, double lng,
            boolean withMessage) throws Exception {
        BtsPassengerBookingActivity booking = book(main, to, lat, lng);
        String from = ((TextView) booking.findViewById(R.id.booking_btn_start_address_picker)).getText().toString();
        // An empty start would mean the booking page had no location, and the check on from_name
        // below would prove nothing.
        assertTrue(from.length() > 0);

        if (withMessage) {
            Carpool.click(booking.findViewById(R.id.booking_message));
            BtsRemarkActivity remark = Carpool.next(booking, BtsRemarkActivity.class);
            // The second remark label is chosen; the first test expects it back as extra_info 有宠物.
            Carpool.click(((ViewGroup) remark.findViewById(R.id.bts_remark_labels)).getChildAt(1));
            Carpool.click(remark.findViewById(R.id.title_bar_btn_right));
            Carpool.back(booking, remark);
        }

        // No nickname yet: the carpool asks for one (and the gender) before the first order.
        Carpool.click(booking.findViewById(R.id.booking_order_btn));
        BtsWeixinLoginActivity profile = Carpool.next(booking, BtsWeixinLoginActivity.class);
        // A random nickname fills the field, so the test needs no typing and only checks that it
        // is not empty.
        Carpool.click(profile.findViewById(R.id.bts_random_nick));
        assertTrue(((EditText) profile.findViewById(R.id.bts_nick_edit)).getText().length() > 0);
        Carpool.click(profile.findViewById(R.id.bts_gender_female));
        Carpool.click(profile.findViewById(R.id.submit));
        assertTrue(profile.isFinishing());
        // Back on the booking page, the same order button is tapped again now that the profile
        // exists.
        Carpool.back(booking, profile);

        Carpool.click(booking.findViewById(R.id.booking_order_btn));
        BtsPassengerWaitingForCarActivity waiting = Carpool.next(booking, BtsPassengerWaitingForCarActivity.class);
        String oid = (String) waiting.getIntent().getCharSequenceExtra("ORDER_UI_PARAM_OID");
        // The order's start must be the start the booking page showed.
        assertEquals(from, Carpool.api("passenger/order/getinfo", "order_id", oid).getString("from_name"));
        return waiting;
    }

    /** The booking page from the carpool tab, with a time, a destination and its price. */
    private static BtsPassengerBookingActivity book(MainActivity main, String to, double lat, double lng)
            throws Exception {
        // WeChat is installed first, since the order button stops when it is missing, as the test
        // with no WeChat shows.
        TestApp.installWeChat();
        Carpool.click(main.findViewById(R.id.bts_bottom_click_layout));
        BtsPassengerBookingActivity booking = Carpool.next(main, BtsPassengerBookingActivity.class);
        TextView rule = (TextView) booking.findViewById(R.id.valuation); // the fare rule of the common config
        // The price line must show a per-kilometre rate, e.g. a text holding 每公里1.6元 matches.
        assertTrue(rule.getText().toString(), rule.isShown() && rule.getText().toString().matches(".*每公里[0-9.]+元.*"));

        Carpool.click(booking.findViewById(R.id.booking_btn_show_time_picker));
        // The time picker is a popup window, found as the latest one the application's shadow saw;
        // confirming keeps its preset time.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Carpool.click(picker.getContentView().findViewById(R.id.bar_btn_confirm));
        Carpool.click(booking.findViewById(R.id.booking_btn_end_address_picker));
        Intent search = shadowOf(booking).getNextStartedActivity();
        shadowOf(booking).receiveResult(search, Activity.RESULT_OK,
                new Intent().putExtra("search_extra_result", Carpool.place(to, lat, lng)));
        TextView price = (TextView) booking.findViewById(R.id.order_price);
        // The price comes only after the destination is set, so the test waits up to 5 s for text.
        TestApp.until(5000, () -> price.getText().length() > 0);
        // 39.9087, 116.3975 is the start point the booking page uses in these tests, the same pair
        // the first test queries.
        JSONObject cost = Carpool.api("passenger/order/calculatecost", "from_lat", "39.9087", "from_lng", "116.3975",
                "to_lat", String.valueOf(lat), "to_lng", String.valueOf(lng));
        // A calculatecost price of 35 would have to show as 预计35元.
        assertEquals("预计" + cost.getString("price") + "元", price.getText().toString());
        return booking;
    }

    /** A fling on the switcher towards the next business. */
    private static void swipeSwitcherLeft(MainActivity main) {
        SwitcherPanel panel = TestApp.find(main.getWindow().getDecorView(), SwitcherPanel.class);
        long t = SystemClock.uptimeMillis();
        // A drag from x 250 to x 100 at y 20 within 30 ms, fast enough for the panel to take it as
        // a swipe to the next item.
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 20, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 20, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 20, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 20, 0));
        // Gives the switch and any dialog it opens time to appear before the caller checks.
        TestApp.settle(1000);
    }
}
