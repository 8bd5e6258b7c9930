/*
 * Tests the side menu: order history with its detail and deletion, rows configured through
 * preferences, how the open menu takes touches, and the found submenu's layout with one entry.
 * Orders are placed and cancelled by posts straight to the back end before the activity starts, so
 * the first history request finds them. openHistory opens the menu, taps my orders and asserts
 * that the history fragment is current before returning its list.
 */
package com.didi.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.didi.TestApp;
import com.didi.common.ui.fragment.CommonHistoryOrdersFragment;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.game.activity.FoundWebActivity;
import com.didi.taxi.model.TaxiOrder;
import com.didi.taxi.ui.activity.TaxiEndedOrderActivity;
import com.garvidor.didi.psnger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private ListView openHistory(MainActivity activity) {
        TestApp.openMenu(activity);
        activity.findViewById(R.id.my_order_layout).performClick();
        TestApp.settle(3000);
        assertTrue(FragmentMgr.getInstance().getCurrentFragment() instanceof CommonHistoryOrdersFragment);
        return (ListView) activity.findViewById(R.id.order_list);
    }

    @Test
    public void historyOrderOpensItsDetail() throws Exception {
        TestApp.signIn("13800000021");
        String token = com.didi.common.config.Preferences.getInstance().getToken();
        // A cancelled car order with a tip of 5 goes beside the taxi one, so the list mixes both
        // businesses and each row's tip wording can be checked.
        String car = new org.json.JSONObject(TestApp.post("car/passenger/pNewOrder", "token=" + token
                + "&flat=39.9087&flng=116.3975&tlat=39.95&tlng=116.45&fromName=西单&toName=东单&tip=5")).getString("oid");
        TestApp.post("car/passenger/pCancelOrder", "token=" + token + "&oid=" + car);
        String oid = CommonTests.cancelledTaxiOrder("西单", "国贸");
        // The taxi order gets its tip of 10 on the server, as the post that placed it sent none.
        TestApp.setOnServer(oid, "tip", 10);
        MainActivity activity = TestApp.startMain();
        ListView list = openHistory(activity);
        assertNotNull(TestApp.text(list, "国贸"));
        assertNotNull(TestApp.text(list, "已取消"));
        assertNotNull(TestApp.text(list, "小费10元")); // each row words its tip as the city config names it
        assertNotNull(TestApp.text(list, "加价5元"));
        TestApp.pause();
        // Row 0 must be the taxi order, placed after the car one, as the detail checked below is
        // the taxi's.
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestApp.settle(2000);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaxiEndedOrderActivity.class.getName(), next.getComponent().getClassName());
        // Opening the detail also makes the tapped order the taxi business's sendable order,
        // matched here by oid and destination.
        TaxiOrder order = OrderHelper.getSendableByBusiness(Business.Taxi);
        assertEquals(oid, order.getOid());
        assertEquals("国贸", order.getEndPlace().getName());
    }

    @Test
    public void historyOrderIsDeletedInEditMode() throws Exception {
        TestApp.signIn("13800000022");
        CommonTests.cancelledTaxiOrder("西单", "国贸");
        CommonTests.cancelledTaxiOrder("西单", "中关村");
        MainActivity activity = TestApp.startMain();
        ListView list = openHistory(activity);
        activity.findViewById(R.id.title_bar_btn_right).performClick(); // 编辑
        TestApp.settle(200);
        // The row's index among the list's children is passed as both position and id.
        int row = list.indexOfChild((android.view.View) CommonTests.row(list, "国贸"));
        // In edit mode this click marks the row, which the delete button then removes.
        list.performItemClick(list.getChildAt(row), row, row);
        activity.findViewById(R.id.title_bar_btn_right).performClick(); // 删除
        TestApp.settle(200);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_btn_submit).performClick();
        TestApp.settle(2000);
        assertNull(TestApp.text(list, "国贸"));
        assertNotNull(TestApp.text(list, "中关村"));
        // The server's history is checked as well, so the delete must reach the back end and not
        // only the list.
        String history = TestApp.post("common/comm/api/gethistory", "token="
                + com.didi.common.config.Preferences.getInstance().getToken());
        assertTrue(history, !history.contains("国贸") && history.contains("中关村"));
    }

    @Test
    public void configuredMenuRowsKeepTheirOrder() throws Exception {
        TestApp.signIn("13800000097");
        // Two shown rows with empty icons, in this order, as the menu's JSON configuration.
        com.didi.common.config.Preferences.getInstance().setPublicize("["
                + "{\"is_show\":1,\"icon\":\"\",\"title\":\"第一行\",\"url\":\"http://127.0.0.1/a\"},"
                + "{\"is_show\":1,\"icon\":\"\",\"title\":\"第二行\",\"url\":\"http://127.0.0.1/b\"}]");
        for (int run = 0; run < 2; run++) { // a second start builds a new menu view, which gets the rows too
            MainActivity activity = TestApp.startMain();
            TestApp.openMenu(activity);
            android.view.ViewGroup list = (android.view.ViewGroup) activity.findViewById(R.id.mlist);
            View first = TestApp.text(list, "第一行");
            View second = TestApp.text(list, "第二行");
            assertNotNull(TestApp.texts(list).toString(), first);
            assertNotNull(TestApp.texts(list).toString(), second);
            // Each text sits inside its row, so the texts' parents are compared: the second row
            // must come right after the first in the menu list.
            assertEquals(list.indexOfChild((View) first.getParent()) + 1, list.indexOfChild((View) second.getParent()));
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void openMenuKeepsAFingerToItself() throws Exception {
        TestApp.signIn("13800000029");
        MainActivity activity = TestApp.startMain();
        TestApp.openMenu(activity);
        TestApp.tap(activity.findViewById(R.id.bottom_img_logo)); // the menu's blank part, over the home's 您要去哪儿?
        TestApp.settle(1000);
        // No activity may start, so the tap went to the open menu and not to the home below it.
        assertNull(shadowOf(activity).getNextStartedActivity());
        TestApp.tap(activity.findViewById(R.id.my_order_layout));
        TestApp.settle(3000);
        assertTrue(FragmentMgr.getInstance().getCurrentFragment() instanceof CommonHistoryOrdersFragment);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void foundFoodAloneSitsAtTheRight() throws Exception {
        TestApp.backend().setMenuGame(false); // config/extend: 吃喝 on, 好玩 off
        try {
            TestApp.signIn("13800000028");
            MainActivity activity = TestApp.startMain();
            TestApp.pause();
            TestApp.tap(activity.findViewById(R.id.title_bar_btn_left));
            // Runs 20 frames so the opened menu is laid out before any width is read.
            TestApp.frames(activity.getWindow().getDecorView(), 20);
            View food = activity.findViewById(R.id.found_submenu_one_layout);
            // With the other entry off, the food entry's right edge must equal its parent's width.
            assertEquals(((View) food.getParent()).getWidth(), food.getRight());
            TestApp.pause(); // Utils.isFastDoubleClick drops a tap within 500 ms of the menu button's
            TestApp.tap(food);
            TestApp.settle(1000);
            assertEquals(FoundWebActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Turns the game entry back on even when an assertion fails, so later tests see the
            // default config.
            TestApp.backend().setMenuGame(true);
        }
    }
}
