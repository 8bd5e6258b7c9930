/*
 * Books a taxi for a later time from the home screen: the book button opens the booking page,
 * start and end are picked by place name, the time picker's default is confirmed and the order is
 * sent. The test then reads the detail the back end holds for the order's oid and checks its type,
 * place names and time against the order the app keeps.
 */
package com.didi.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.didi.TestApp;
import com.didi.frame.MainActivity;
import com.didi.frame.controlpanel.ControlPanelHelper;
import com.didi.taxi.model.TaxiOrder;
import com.didi.taxi.ui.fragment.TaxiBookingFragment;
import com.didi.taxi.ui.fragment.TaxiWaitForResponseFragment;
import com.garvidor.didi.psnger.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** A booking: a taxi for a time to come, from a start and to a destination the user picks. */
@RunWith(RobolectricTestRunner.class)
public class TaxiBookingTest {

    @Test
    public void bookingSendsTheOrderForThePickedTime() throws Exception {
        MainActivity main = TaxiTrip.home("13800000851", TaxiTrip.NO_DRIVER);
        View book = main.findViewById(R.id.bottom_bar_book_btn);
        long t = SystemClock.uptimeMillis();
        // The button gets a raw down and up touch pair 50 ms apart, so it goes through the view's
        // touch handling rather than performClick.
        book.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        book.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(TaxiTrip.onPage(3000, TaxiBookingFragment.class));

        main.findViewById(R.id.booking_btn_start_address_picker).performClick();
        TestApp.pickPlace(main, "西单");
        main.findViewById(R.id.booking_btn_end_address_picker).performClick();
        TestApp.pickPlace(main, "国贸");
        main.findViewById(R.id.booking_btn_show_time_picker).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        picker.getContentView().findViewById(R.id.bar_btn_confirm).performClick();
        TestApp.settle(500);
        ControlPanelHelper.getConfirmText().performClick(); // 预约: the booking page sends it
        assertTrue(TaxiTrip.onPage(3000, TaxiWaitForResponseFragment.class));

        TaxiOrder order = TaxiTrip.order();
        JSONObject sent = TaxiTrip.detail(order.getOid());
        // The detail's type is 1 for this booking.
        assertEquals(1, sent.getInt("type"));
        assertEquals(order.getStartDisplayName(), sent.getString("from_name"));
        assertEquals(order.getEndDisplayName(), sent.getString("to_name"));
        // The sent time is compared as yyyy-MM-dd HH:mm:ss text in the China locale, formatted
        // from the order's transport time.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(order.getTransportTime())),
                sent.getString("time"));
        // The picker's default, confirmed unchanged, lies more than 14 minutes ahead: 14 * 60 *
        // 1000 is 840000 ms past the current time.
        assertTrue(order.getTransportTime() > System.currentTimeMillis() + 14 * 60 * 1000);
    }
}
