/*
 * Sets an order's destination through the search page and then its remark through the remark page,
 * checking both through OrderHelper. The search activity is built from the intent the home started
 * for a result, and its result is handed back by hand. The remark activity is built from the
 * home's next started intent.
 */
package com.didi.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.didi.TestApp;
import com.didi.common.search.SearchActivity;
import com.didi.common.ui.remark.RemarkActivity;
import com.didi.frame.MainActivity;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.remark.RemarkOperator;
import com.garvidor.didi.psnger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemarkTest {

    @Test
    public void destinationBySearchThenARemark() {
        TestApp.signIn("13800000061");
        MainActivity activity = TestApp.startMain();
        TestApp.settle(7500); // the next location fix gives the home its departure and city
        activity.findViewById(R.id.bottom_bar_textcall_layout).performClick();
        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), search.intent.getComponent().getClassName());
        Activity searchActivity = Robolectric.buildActivity(SearchActivity.class, search.intent).setup().get();
        ((android.widget.EditText) searchActivity.findViewById(R.id.input_search_box)).setText("国贸");
        TestApp.settle(2000);
        ListView list = (ListView) searchActivity.findViewById(R.id.sug_list_view);
        View row = CommonTests.row(list, "国贸西门");
        assertNotNull(TestApp.texts(list).toString(), row);
        // The position comes from getPositionForView, which maps the child view to its position in
        // the list.
        list.performItemClick(row, list.getPositionForView(row), 0);
        // Returning the search result to the home as Android would is what sets the order's end
        // place.
        shadowOf(activity).receiveResult(search.intent, shadowOf(searchActivity).getResultCode(),
                shadowOf(searchActivity).getResultIntent());
        TestApp.settle(2000);
        assertEquals("国贸西门", OrderHelper.getEndPlace().getName());

        // the remark pin of the confirm page's control panel (the taxi confirm page leaves that panel hidden)
        View trigger = RemarkOperator.getInstance().getTrigger();
        trigger.performClick();
        Activity remark = Robolectric.buildActivity(RemarkActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().get();
        ((android.widget.EditText) remark.findViewById(R.id.search_bar_edttxt)).setText("带  宠物");
        remark.findViewById(R.id.search_bar_btn_search).performClick();
        // Submitting finishes the remark page at once; the remark reaches OrderHelper after a
        // short settle.
        assertTrue(remark.isFinishing());
        TestApp.settle(200);
        assertEquals("带 宠物", OrderHelper.getRemark());
    }
}
