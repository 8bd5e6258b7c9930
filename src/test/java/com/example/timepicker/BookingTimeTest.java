/*
 * Books a taxi for a later time through the booking page's time picker. A time in the current
 * ten-minute slot is refused, and tomorrow at 09:30 is accepted and shown on the booking page. The
 * booking then goes through address search and confirm. The back end's last taxi order must carry
 * that day and time, rebuilt from the test's own clock.
 */
package com.example.timepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.didi.TestApp;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
import com.didi.frame.controlpanel.ControlPanelHelper;
import com.didi.taxi.ui.fragment.TaxiWaitForResponseFragment;
import com.garvidor.didi.psnger.R;
import com.garvidor.didi.psnger.Steps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BookingTimeTest {

    @After
    public void leave() {
        Steps.leave();
    }

    @Test
    public void aTaxiIsBookedForTheTimePicked() {
        MainActivity main = Steps.start("13800000051");
        TestApp.tap(main.findViewById(R.id.bottom_bar_book_btn));
        TestApp.settle(2000);
        main.findViewById(R.id.booking_btn_show_time_picker).performClick();
        TestApp.settle(500);
        // The picker opens in a popup window of its own, so it is looked up in the last root view
        // the window manager registered, not in the activity's view tree.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        View popup = windows.getRootView(names[names.length - 1]);
        TimePicker picker = TestApp.find(popup, TimePicker.class);
        assertNotNull("the time picker pops up", picker);
        // the picker keeps a time less than a quarter of an hour ahead: this hour's ten minutes now begun
        Calendar now = Calendar.getInstance();
        ((NumberPicker) picker.getChildAt(0)).setValue(0); // 今天
        ((NumberPicker) picker.getChildAt(1)).setValue(now.get(Calendar.HOUR_OF_DAY));
        ((NumberPicker) picker.getChildAt(2)).setValue(now.get(Calendar.MINUTE) / 10);
        // The minute column counts tens of minutes, so at 14:37 it was set to 3, the 14:30 slot
        // that has already begun; confirming that must leave the popup open and the booking's time
        // button still shown.
        popup.findViewById(R.id.bar_btn_confirm).performClick();
        TestApp.settle(500);
        assertTrue(popup.isShown());
        assertTrue(main.findViewById(R.id.booking_btn_show_time_picker).isShown()); // no time taken

        ((NumberPicker) picker.getChildAt(0)).setValue(1); // 明天
        ((NumberPicker) picker.getChildAt(1)).setValue(9); // 09点
        ((NumberPicker) picker.getChildAt(2)).setValue(3); // 30分
        popup.findViewById(R.id.bar_btn_confirm).performClick();
        TestApp.settle(500);
        // Both labels are checked, the day and the hour:minute, before any address is chosen or
        // any order is placed.
        assertEquals("明天", ((TextView) main.findViewById(R.id.booking_txt_time_day)).getText().toString());
        assertEquals("09:30", ((TextView) main.findViewById(R.id.booking_txt_time_hour_minute)).getText().toString());

        Steps.search(main, main.findViewById(R.id.booking_btn_start_address_picker), "北京站");
        Steps.search(main, main.findViewById(R.id.booking_btn_end_address_picker), "首都机场");
        ControlPanelHelper.getConfirmText().performClick();
        // Polls the back end for up to a minute until this phone has a taxi order, then separately
        // until the app shows the waiting page.
        assertTrue("a booking order", TestApp.until(60000, () -> TestApp.backend().lastOrder("13800000051", "taxi") != null));
        assertTrue("the booked order waits for a driver",
                TestApp.until(60000, () -> FragmentMgr.getInstance().getCurrentFragment() instanceof TaxiWaitForResponseFragment));
        Map<String, String> order = TestApp.backend().lastOrder("13800000051", "taxi");
        // The expected value takes today from the test's clock and adds one day, which Calendar
        // carries over a month's end, e.g. from the 31st to the 1st of the next month; it then
        // appends 09:30:00 to the yyyy-MM-dd date.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(tomorrow.getTime()) + " 09:30:00", order.get("time"));
    }
}
