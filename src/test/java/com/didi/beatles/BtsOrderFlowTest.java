/*
 * Runs the passenger's side of a carpool order against the test back end, with a second user as
 * the driver who calls the driver API directly. Each test signs in, creates an order, opens it
 * through the order-detail link and follows the activities that link leads to: the wait for a car,
 * then the wait for the driver once the order is taken. The cases are a taken trip left unpaid
 * without WeChat, a paid trip that is rated, a cancel, and an order over ten minutes old that is
 * offered for publishing again. The hooks stretch the dispatch step to ten minutes and then set it
 * back to 200 ms, so an order stays untaken unless a test takes it.
 */
package com.didi.beatles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.CheckedTextView;

import com.didi.TestApp;
import com.didi.beatles.helper.BtsPayHelper;
import com.didi.beatles.ui.activity.passenger.BtsPassengerBookingActivity;
import com.didi.beatles.ui.activity.passenger.BtsPassengerOrderDetailActivity;
import com.didi.beatles.ui.activity.passenger.BtsPassengerWaitingForCarActivity;
import com.didi.beatles.ui.activity.passenger.BtsPassengerWaitingForDriverActivity;
import com.didi.frame.MainActivity;
import com.garvidor.didi.psnger.R;

import com.tencent.mm.sdk.modelbase.BaseResp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A published carpool order, opened from its link, taken by a driver (another phone), driven and paid. */
@RunWith(RobolectricTestRunner.class)
public class BtsOrderFlowTest {

    @Before
    public void driversTakeOrdersThemselves() {
        // 10 * 60 * 1000 ms is ten minutes, longer than the longest wait in these tests (40 s).
        TestApp.backend().setStepMillis(10 * 60 * 1000); // no stand-in driver of the dispatch
    }

    @After
    public void dispatchAgain() {
        // Restores the 200 ms step so the slow dispatch set above does not carry past this test.
        TestApp.backend().setStepMillis(200);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aDriverTakesTheOrderAndTheTripEndsUnpaid() throws Exception {
        MainActivity main = Carpool.startSignedIn("13800000031");
        String oid = Carpool.order("北京南站", 39.8652, 116.3786);

        Carpool.openLink("/beatles_passenger_orderdetail", oid);
        BtsPassengerOrderDetailActivity detail = Carpool.next(main, BtsPassengerOrderDetailActivity.class);
        // For an order still waiting, the detail page moves straight on to the waiting-for-car
        // page, so the test takes the activity started from it.
        BtsPassengerWaitingForCarActivity waiting = Carpool.next(detail, BtsPassengerWaitingForCarActivity.class);
        assertTrue(Carpool.texts(waiting), Carpool.texts(waiting).contains("北京南站"));

        String driver = Carpool.otherUser("13900000031", "王车主");
        // The take goes through the driver's API as the second user; an errno of 0 is checked so a
        // refused take fails here and not in the wait below.
        assertEquals(0, Carpool.apiAs(driver, "driver/order/strive", "order_id", oid, "lat", "39.91", "lng", "116.40")
                .getInt("errno"));
        // The push BeatlesOrderDataChangedTipReq brings the taken order on at once; when it is late, the
        // page's own poll does, 30 s after the one before: the wait outlasts it.
        TestApp.until(40000, () -> waiting.isFinishing());
        BtsPassengerWaitingForDriverActivity taken = Carpool.next(waiting, BtsPassengerWaitingForDriverActivity.class);
        String texts = Carpool.texts(taken);
        assertTrue(texts, texts.contains("等待车主接驾") && texts.contains("王车主"));
        // its departure, an hour ahead, as the day and the time
        String setup = Carpool.api("passenger/order/getinfo", "order_id", oid).getString("setup_time"); // yyyy-MM-dd HH:mm:ss
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA).format(new java.util.Date());
        // The day label comes from the date part of setup_time: an order made late in the evening
        // departs after midnight, so the expected word comes from comparing that date with
        // today's.
        assertEquals(setup.startsWith(today) ? "今天" : "明天",
                ((TextView) taken.findViewById(R.id.bts_day_textview_1)).getText().toString());
        // Characters 11 to 15 of the yyyy-MM-dd HH:mm:ss form are HH:mm, so a clock part of
        // 09:30:00 gives 09:30.
        assertEquals(setup.substring(11, 16), ((TextView) taken.findViewById(R.id.bts_day_textview_2)).getText().toString());
        TestApp.tap(taken.findViewById(R.id.title_bar_btn_left)); // a finger on back, no bottom bar while he comes
        TestApp.settle(300);
        // Back finishes the page, and the trip is opened again from its link so the check covers
        // the link landing on the taken state.
        assertTrue(taken.isFinishing());

        Carpool.openLink("/beatles_passenger_orderdetail", oid); // the trip again, from its link
        BtsPassengerWaitingForDriverActivity trip = Carpool.next(Carpool.next(main, BtsPassengerOrderDetailActivity.class),
                BtsPassengerWaitingForDriverActivity.class);

        assertEquals(0, Carpool.apiAs(driver, "driver/order/confirmarrive", "order_id", oid).getInt("errno"));
        // The arrival reaches the open page asynchronously, so the test waits up to 20 s for its
        // pay state before tapping pay.
        TestApp.until(20000, () -> Carpool.texts(trip).contains("等待支付"));
        Carpool.click(trip.findViewById(R.id.btsPassengerPayBtn));
        // No WeChat on the phone: the payment stops at its check, the order stays unpaid.
        assertTrue(TestApp.dialogTexts().toString(), TestApp.dialogTexts().toString().contains("微信"));
        // The status stays 2, the value the order holds after confirmarrive, because no payment
        // went through.
        assertEquals("2", Carpool.api("passenger/order/getinfo", "order_id", oid).getString("status"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi") // the 720 x 1280 screen, where a finger chooses a rating
    public void aPaidTripIsRated() throws Exception {
        MainActivity main = Carpool.startSignedIn("13800000032");
        String oid = Carpool.order("国贸", 39.9088, 116.4600);
        String driver = Carpool.otherUser("13900000032", "李车主");
        // Here the driver's calls are not checked: the order only has to reach the arrived state
        // before the page opens on it.
        Carpool.apiAs(driver, "driver/order/strive", "order_id", oid, "lat", "39.91", "lng", "116.40");
        Carpool.apiAs(driver, "driver/order/confirmarrive", "order_id", oid);
        Carpool.openLink("/beatles_passenger_orderdetail", oid);
        BtsPassengerOrderDetailActivity detail = Carpool.next(main, BtsPassengerOrderDetailActivity.class);
        BtsPassengerWaitingForDriverActivity trip = Carpool.next(detail, BtsPassengerWaitingForDriverActivity.class);

        // WeChat must look installed, or the pay tap stops at the WeChat check as in the unpaid
        // test.
        TestApp.installWeChat();
        Carpool.click(trip.findViewById(R.id.btsPassengerPayBtn));
        Carpool.paid(oid); // billing set to paid by the test: the server records it, WeChat answers done
        // Calls the helper's response entry point as a WeChat callback would, after the server
        // already has the payment, so the page's next query finds the order paid.
        BtsPayHelper.onPayResponse(new BaseResp() {
            @Override
            public int getType() {
                return 5;
            }
        });
        // the page asks the server for the payment at once and then every add_polling_time (30 s)
        assertTrue(TestApp.until(40000, () -> Carpool.texts(trip).contains("评价车主")));
        // The parent of the 驾驶 label is taken as the row holding its choices, so the tap below
        // hits that row's 一般 and not another row's.
        View driving = (View) TestApp.text(trip.getWindow().getDecorView(), "驾驶").getParent(); // its rating row
        TestApp.tap(TestApp.text(driving, "一般")); // the middle one of the 驾驶 row's three
        TestApp.settle(500);
        CheckedTextView tag = (CheckedTextView) ((ViewGroup) trip.findViewById(R.id.tagsForComment)).getChildAt(0);
        Carpool.click(tag);
        Carpool.click(trip.findViewById(R.id.btsSubmitCommentBtn));
        JSONObject order = Carpool.api("passenger/order/getinfo", "order_id", oid);
        // Status 4 is the value the server holds once the passenger's rating is stored after
        // payment.
        assertEquals("4", order.getString("status"));
        // The tapped middle choice is expected as rate_tagid 1 on the second entry of user_rates.
        assertEquals(1, order.getJSONArray("user_rates").getJSONObject(1).getInt("rate_tagid"));
        assertEquals(tag.getText().toString(),
                order.getJSONObject("comment_detail").getJSONArray("to_driver_comment").getString(0));
        String paid = order.getJSONObject("price").getString("real_price") + "元"; // 实付 on the finished trip
        TextView real = (TextView) trip.findViewById(R.id.btsRealPrice);
        // The price view may show only after the rating is accepted, so it is polled for up to 10
        // s.
        assertTrue(Carpool.texts(trip),
                TestApp.until(10000, () -> real.isShown() && paid.equals(real.getText().toString())));
    }

    @Test
    public void passengerCancelsTheWaitingOrder() throws Exception {
        MainActivity main = Carpool.startSignedIn("13800000033");
        String oid = Carpool.order("中关村", 39.9834, 116.3162);
        Carpool.openLink("/beatles_passenger_orderdetail", oid);
        BtsPassengerOrderDetailActivity detail = Carpool.next(main, BtsPassengerOrderDetailActivity.class);
        BtsPassengerWaitingForCarActivity waiting = Carpool.next(detail, BtsPassengerWaitingForCarActivity.class);

        // The title bar's right button opens the cancel dialog; dialog_btn_cancel is the button
        // that ends the order.
        Carpool.click(waiting.findViewById(R.id.title_bar_btn_right));
        assertTrue(TestApp.dialogTexts().toString(), TestApp.dialogTexts().toString().contains("确定取消订单吗？"));
        Carpool.click(Carpool.dialogView(R.id.dialog_btn_cancel));
        assertTrue(TestApp.toast(), TestApp.toast().contains("取消"));
        assertTrue(waiting.isFinishing());
        // Status 5 is what the server holds for the cancelled order.
        assertEquals("5", Carpool.api("passenger/order/getinfo", "order_id", oid).getString("status"));
    }

    @Test
    public void noDriverInTenMinutesOffersToPublishAgain() throws Exception {
        MainActivity main = Carpool.startSignedIn("13800000034");
        String oid = Carpool.order("望京", 39.9962, 116.4700);
        // Moving created back 11 minutes puts the order past the ten-minute window, so the waiting
        // page opens in its no-driver state.
        TestApp.setOnServer(oid, "created", System.currentTimeMillis() - 11 * 60 * 1000L);
        Carpool.openLink("/beatles_passenger_orderdetail", oid);
        BtsPassengerOrderDetailActivity detail = Carpool.next(main, BtsPassengerOrderDetailActivity.class);
        BtsPassengerWaitingForCarActivity waiting = Carpool.next(detail, BtsPassengerWaitingForCarActivity.class);
        assertTrue(Carpool.texts(waiting), Carpool.texts(waiting).contains("暂无车主应答"));

        Carpool.click(waiting.findViewById(R.id.submit));
        BtsPassengerBookingActivity again = Carpool.next(waiting, BtsPassengerBookingActivity.class);
        // The new booking page comes filled with the old destination, so publishing again keeps
        // it.
        assertEquals("望京", ((TextView) again.findViewById(R.id.booking_btn_end_address_picker)).getText().toString());
    }
}
