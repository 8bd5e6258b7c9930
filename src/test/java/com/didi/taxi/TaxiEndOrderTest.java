package com.didi.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.didi.TestApp;
import com.didi.frame.MainActivity;
import com.didi.taxi.ui.activity.TaxiEndOrderActivity;
import com.didi.taxi.ui.fragment.TaxiWaitForArrivalFragment;
import com.garvidor.didi.psnger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The end-order page that the trip's "did you get on?" dialog opens. */
@RunWith(RobolectricTestRunner.class)
public class TaxiEndOrderTest {

    private static final String PHONE = "13800000828";

    @Test
    public void reasonTypedAfterItsRowOpensIsSent() throws Exception {
        MainActivity main = TaxiTrip.call(PHONE, "西单", 500);
        TaxiTrip.driverOnHisWay();
        assertTrue(TaxiTrip.onPage(60000, TaxiWaitForArrivalFragment.class));
        ((TaxiWaitForArrivalFragment) TaxiTrip.page()).showCancelTripHintDialog();
        TestApp.settle(300);
        TestApp.click(TestApp.dialog().getWindow().getDecorView(), "未上车");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TaxiEndOrderActivity.class.getName(), next.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(TaxiEndOrderActivity.class, next).setup().get();
        TestApp.settle(300);

        View row = page.findViewById(R.id.end_order_item_argreement);
        row.findViewById(R.id.end_order_layout_reason).performClick();
        TestApp.settle(500);
        ((EditText) row.findViewById(R.id.end_order_content_edit)).setText("司机说堵车来不了");
        page.findViewById(R.id.endorder_confirm).performClick();
        assertTrue(TestApp.until(45000, () -> TestApp.dialogTexts().contains("确认提交")));
        TestApp.click(TestApp.dialog().getWindow().getDecorView(), "确认提交");
        assertTrue(TestApp.until(45000, () -> "CANCELLED".equals(TestApp.backend().lastOrder(PHONE, "taxi").get("phase"))));
        assertEquals("司机说堵车来不了", TestApp.backend().lastOrder(PHONE, "taxi").get("reason"));
    }
}
