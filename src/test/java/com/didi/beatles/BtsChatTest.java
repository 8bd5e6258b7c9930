package com.didi.beatles;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.didi.TestApp;
import com.didi.beatles.im.BtsConversationActivity;
import com.didi.beatles.ui.activity.passenger.BtsPassengerOrderDetailActivity;
import com.didi.beatles.ui.activity.passenger.BtsPassengerWaitingForDriverActivity;
import com.didi.frame.MainActivity;
import com.didi.im.component.ConversationBottomBar;
import com.garvidor.didi.psnger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The passenger writes to the driver of his carpool order from the order, and reads the answer. */
@RunWith(RobolectricTestRunner.class)
public class BtsChatTest {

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
        assertTrue(Carpool.texts(chat), TestApp.until(20000, () -> Carpool.texts(chat).contains("我在路口等你")
                && Carpool.texts(chat).contains("订单已结束")));
    }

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
