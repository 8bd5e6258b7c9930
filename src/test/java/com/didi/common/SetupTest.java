package com.didi.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.didi.TestApp;
import com.didi.common.config.Preferences;
import com.didi.common.search.SearchActivity;
import com.didi.common.ui.fragment.CommonAddrFragment;
import com.didi.common.ui.fragment.CommonLoginFragment;
import com.didi.common.ui.fragment.SetupFragment;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
import com.garvidor.didi.psnger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    private MainActivity openSetup(String phone) {
        TestApp.signIn(phone);
        MainActivity activity = TestApp.startMain();
        CommonTests.openMenu(activity);
        activity.findViewById(R.id.setting_layout).performClick();
        TestApp.settle(1000);
        assertTrue(FragmentMgr.getInstance().getCurrentFragment() instanceof SetupFragment);
        return activity;
    }

    @Test
    public void signOutLeavesForTheLoginPage() {
        MainActivity activity = openSetup("13800000041");
        activity.findViewById(R.id.layout_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_submit).performClick();
        TestApp.settle(1000);
        assertTrue(FragmentMgr.getInstance().getCurrentFragment() instanceof CommonLoginFragment);
        assertEquals("", Preferences.getInstance().getToken());
    }

    @Test
    public void homeAddressIsFoundBySearchAndSaved() throws Exception {
        MainActivity activity = openSetup("13800000042");
        activity.findViewById(R.id.layout_address).performClick();
        TestApp.settle(1000);
        assertTrue(FragmentMgr.getInstance().getCurrentFragment() instanceof CommonAddrFragment);
        activity.findViewById(R.id.btn_home).performClick();
        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), search.intent.getComponent().getClassName());

        Activity searchActivity = Robolectric.buildActivity(SearchActivity.class, search.intent).setup().get();
        ((EditText) searchActivity.findViewById(R.id.input_search_box)).setText("望京");
        TestApp.settle(2000);
        ListView list = (ListView) searchActivity.findViewById(R.id.sug_list_view);
        android.view.View row = CommonTests.row(list, "望京东门");
        assertNotNull(TestApp.texts(list).toString(), row);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, position);
        TestApp.settle(500);
        assertTrue(searchActivity.isFinishing());
        shadowOf(activity).receiveResult(search.intent, shadowOf(searchActivity).getResultCode(),
                shadowOf(searchActivity).getResultIntent());
        TestApp.settle(2000);

        assertNotNull(CommonTests.text(activity.findViewById(R.id.addr_home), "望京东门"));
        String favorites = CommonTests.post("common/fav/gets", "token=" + Preferences.getInstance().getToken());
        assertTrue(favorites, favorites.contains("望京东门"));
    }
}
