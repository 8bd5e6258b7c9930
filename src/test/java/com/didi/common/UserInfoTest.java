package com.didi.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.didi.TestApp;
import com.didi.common.config.Preferences;
import com.didi.common.ui.component.VerticalViewContainer;
import com.didi.common.ui.userinfo.UserInfoFragment;
import com.didi.frame.CommonContainerActivity;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
import com.garvidor.didi.psnger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

    @Test
    public void nicknameIsEditedFromTheMenuUserInfo() throws Exception {
        TestApp.signIn("13800000031");
        MainActivity activity = TestApp.startMain();
        CommonTests.openMenu(activity);
        activity.findViewById(R.id.user_info_view).performClick();
        TestApp.settle(1000);
        assertTrue(FragmentMgr.getInstance().getCurrentFragment() instanceof UserInfoFragment);
        assertNotNull(CommonTests.text(CommonTests.root(activity), "13800000031"));

        VerticalViewContainer first = (VerticalViewContainer) activity.findViewById(R.id.first_block);
        CommonTests.tapGuard();
        first.getChildByTag(R.string.nickname).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CommonContainerActivity.class.getName(), edit.intent.getComponent().getClassName());
        Activity container = Robolectric.buildActivity(CommonContainerActivity.class, edit.intent).setup().get();
        ((EditText) container.findViewById(R.id.nickname_edit)).setText("小王");
        container.findViewById(R.id.title_bar_btn_right).performClick();
        assertTrue(container.isFinishing());
        shadowOf(activity).receiveResult(edit.intent, shadowOf(container).getResultCode(), shadowOf(container).getResultIntent());
        TestApp.settle(2000);

        assertNotNull(CommonTests.text(first, "小王"));
        String profile = CommonTests.post("common/comm/api/getprofile", "token=" + Preferences.getInstance().getToken());
        assertTrue(profile, profile.contains("\"nick\":\"小王\""));
    }
}
