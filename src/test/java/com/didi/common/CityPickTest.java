/*
 * Drives the car booking page's city picker end to end under Robolectric. A signed-in user
 * switches to the car business and opens booking, whose picker button starts the picker for a
 * result. The test builds that picker itself from the captured intent, filters it by the pinyin
 * "shang", picks the Shanghai row and hands the picker's result back to the main activity by hand.
 * The booking page must then show the chosen city.
 */
package com.didi.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.didi.TestApp;
import com.didi.car.ui.fragment.CarBookingFragment;
import com.didi.common.ui.citypicker.CityPickActivity;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
import com.didi.frame.business.Business;
import com.didi.frame.switcher.SwitcherHelper;
import com.garvidor.didi.psnger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CityPickTest {

    @Test
    public void carBookingCityIsPickedByItsPinyin() {
        TestApp.signIn("13800000071");
        MainActivity activity = TestApp.startMain();
        SwitcherHelper.switchTo(Business.Car); // what the switcher's 专车 tab does
        TestApp.settle(1000);
        // The book button belongs to the current fragment's view, so it is looked up there, after
        // the switch has settled.
        TestApp.tap(FragmentMgr.getInstance().getCurrentFragment().getView().findViewById(R.id.bottom_bar_book_btn)); // 预约
        TestApp.settle(1000);
        assertTrue(String.valueOf(FragmentMgr.getInstance().getCurrentFragment()),
                FragmentMgr.getInstance().getCurrentFragment() instanceof CarBookingFragment);
        activity.findViewById(R.id.booking_btn_city_picker).performClick();
        // The click only records the start; this intent is reused both to build the picker and to
        // route its result back.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CityPickActivity.class.getName(), pick.intent.getComponent().getClassName());

        Activity picker = Robolectric.buildActivity(CityPickActivity.class, pick.intent).setup().get();
        TestApp.settle(1000);
        ((EditText) picker.findViewById(R.id.filter_edit)).setText("shang");
        TestApp.settle(200);
        ListView all = (ListView) picker.findViewById(R.id.allCityList);
        View row = CommonTests.row(all, "上海市");
        assertNotNull(TestApp.texts(all).toString(), row);
        assertNull(CommonTests.row(all, "深圳市")); // shen, not shang
        all.performItemClick(row, all.getPositionForView(row), 0);
        assertTrue(picker.isFinishing());
        assertEquals("上海市:4", shadowOf(picker).getResultIntent().getStringExtra("city_select_result"));
        // The main activity gets the picker's result code and data under the original intent, as
        // Android would deliver them.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestApp.settle(1000);
        assertNotNull(TestApp.text(FragmentMgr.getInstance().getCurrentFragment().getView(), "上海市"));
    }
}
