package com.didi.beatles;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.didi.TestApp;
import com.didi.beatles.im.BtsConversationActivity;
import com.didi.beatles.ui.activity.passenger.BtsPassengerOrderDetailActivity;
import com.didi.beatles.ui.activity.passenger.BtsPassengerWaitingForDriverActivity;
import com.didi.frame.MainActivity;
import com.didi.frame.business.OrderHelper;
import com.didi.im.activity.ConversationActivity;
import com.didi.im.component.ConversationBottomBar;
import com.didi.im.db.IMDBDataHelper;
import com.didi.taxi.model.TaxiOrder;
import com.garvidor.didi.psnger.R;
import com.garvidor.didi.psnger.Steps;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The passenger writes to the driver of his carpool order from the order, and reads the answer. */
@RunWith(RobolectricTestRunner.class)
public class BtsChatTest {

    @After
    public void stepsAsTheOthers() {
        Steps.leave();
        TestApp.backend().setStepMillis(200);
    }

    @Test
    public void passengerChatsWithTheDriverFromTheOrder() throws Exception {
        MainActivity main = Carpool.startSignedIn("13800000041");
        String oid = Carpool.order("西单", 39.9069, 116.3742);
        // the stand-in driver takes it and drives it to its end (then he answers "订单已结束")
        TestApp.until(60000, () -> "2".equals(Carpool.api("passenger/order/getinfo", "order_id", oid).getString("status")));
        Carpool.openLink("/beatles_passenger_orderdetail", oid);
        BtsPassengerOrderDetailActivity detail = Carpool.next(main, BtsPassengerOrderDetailActivity.class);
        BtsPassengerWaitingForDriverActivity trip = Carpool.next(detail, BtsPassengerWaitingForDriverActivity.class);

        Carpool.click(trip.findViewById(R.id.im));
        BtsConversationActivity chat = Carpool.next(trip, BtsConversationActivity.class);
        ConversationBottomBar bar = (ConversationBottomBar) chat.findViewById(R.id.im_bottombar);
        TestApp.find(bar, EditText.class).setText("我在路口等你");
        Carpool.click(send(bar));
        // On failure the assertion message lists the chat's shown texts.
        assertTrue(Carpool.texts(chat), TestApp.until(20000, () -> Carpool.texts(chat).contains("我在路口等你")
                && Carpool.texts(chat).contains("订单已结束")));
    }

    /** The taxi driver answers while the chat of a carpool order is open: the taxi chat counts it unread. */
    @Test
    public void anAnswerInAnotherChatIsCountedUnread() throws Exception {
        MainActivity main = Steps.callTaxi("13800000042", "天安门", 3000);
        String oid = Carpool.order("西单", 39.9069, 116.3742);
        // Waits until the taxi order has a session id already stored in the local IM database and
        // the carpool order has one on the server; both chats need them.
        assertTrue(TestApp.until(60000, () -> {
            String sid = ((TaxiOrder) OrderHelper.getSendable()).getSid();
            return !TextUtils.isEmpty(sid) && IMDBDataHelper.queryOneImSessionBySID(sid) != null
                    && Carpool.api("passenger/order/getinfo", "order_id", oid).has("session_id");
        }));
        String taxiSid = ((TaxiOrder) OrderHelper.getSendable()).getSid();
        JSONObject carpool = Carpool.api("passenger/order/getinfo", "order_id", oid); // what the order's chat button opens
        // Starting the carpool chat from main only records the intent here; the chat is built
        // later, after the taxi chat closes.
        BtsConversationActivity.startActivity(main, oid, carpool.getString("session_id"), carpool.getString("nick_name"));
        Intent carpoolChat = shadowOf(main).getNextStartedActivity();
        TestApp.tap(main.findViewById(R.id.driver_profile_im));
        TestApp.settle(300);
        // Pauses main as leaving it for the taxi chat would, before that chat is built from the
        // intent the tap started.
        new Instrumentation().callActivityOnPause(main);
        ActivityController<ConversationActivity> taxiChat = Robolectric.buildActivity(ConversationActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        TestApp.settle(1000);
        ConversationBottomBar bar = (ConversationBottomBar) taxiChat.get().findViewById(R.id.im_bottombar);
        TestApp.find(bar, EditText.class).setText("师傅您到哪了");
        send(bar).performClick();
        taxiChat.pause().stop().destroy(); // back at once, and into the carpool chat before the answer comes
        Robolectric.buildActivity(BtsConversationActivity.class, carpoolChat).setup();
        // The answer lands in the taxi session while a different chat is in front, so its unread
        // count should reach 1.
        assertTrue(TestApp.until(10000, () -> IMDBDataHelper.queryOneImSessionBySID(taxiSid).getUnreadCnt() == 1));
    }

    /**
     * Looks only at direct children of the bar and returns the first Button labelled 发送, or null
     * when there is none.
     */
    private static View send(ViewGroup bar) {
        for (int i = 0; i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            if (child instanceof Button && "发送".contentEquals(((Button) child).getText())) {
                return child;
            }
        }
        return null;
    }
}
