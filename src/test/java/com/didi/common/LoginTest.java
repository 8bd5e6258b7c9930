/*
 * Covers sign-in by SMS code. From a signed-out home, the title bar's left button opens the login
 * fragment, and the check button makes the back end issue a code. The test reads that code from
 * the test back end and types it in before submitting. A right code leaves the login page and
 * stores a token and the phone. A wrong code keeps the login page and shows the back end's error
 * in a dialog. A token the back end rejects is cleared, so the menu asks for sign-in again.
 */
package com.didi.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.didi.TestApp;
import com.didi.common.config.Preferences;
import com.didi.common.ui.fragment.CommonLoginFragment;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
import com.garvidor.didi.psnger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void signedOutMenuTapSignsInByTheSmsCode() {
        String phone = "13800000011";
        Preferences.getInstance().reset(); // signed out, as after a sign-out
        MainActivity activity = TestApp.startMain();
        activity.findViewById(R.id.title_bar_btn_left).performClick();
        TestApp.settle(500);
        assertTrue(FragmentMgr.getInstance().getCurrentFragment() instanceof CommonLoginFragment);
        ((EditText) activity.findViewById(R.id.phone_number)).setText(phone);
        activity.findViewById(R.id.check).performClick();
        TestApp.settle(1000);
        // The code is read from the test back end, not the UI, so this only passes once the check
        // request has reached it.
        String code = TestApp.backend().smsCode(phone);
        assertTrue(code != null);
        ((EditText) activity.findViewById(R.id.code)).setText(code);
        assertTrue(activity.findViewById(R.id.submit).isEnabled());
        activity.findViewById(R.id.submit).performClick();
        TestApp.settle(3000);
        assertTrue(!(FragmentMgr.getInstance().getCurrentFragment() instanceof CommonLoginFragment));
        assertTrue(Preferences.getInstance().getToken().length() > 0);
        assertEquals(phone, Preferences.getInstance().getPhone());
    }

    @Test
    public void wrongCodeIsRefusedWithTheBackEndsMessage() {
        String phone = "13800000012";
        Preferences.getInstance().reset();
        MainActivity activity = TestApp.startMain();
        activity.findViewById(R.id.title_bar_btn_left).performClick();
        TestApp.settle(500);
        ((EditText) activity.findViewById(R.id.phone_number)).setText(phone);
        activity.findViewById(R.id.check).performClick();
        TestApp.settle(1000);
        // Whichever of two fixed codes differs from the real one: an issued 1234 gives 4321, and
        // anything else gives 1234, so the code is wrong either way.
        String wrong = TestApp.backend().smsCode(phone).equals("1234") ? "4321" : "1234";
        ((EditText) activity.findViewById(R.id.code)).setText(wrong);
        activity.findViewById(R.id.submit).performClick();
        TestApp.settle(2000);
        assertNotNull(TestApp.text(CommonTests.root(ShadowDialog.getLatestDialog()), "验证码错误"));
        assertTrue(FragmentMgr.getInstance().getCurrentFragment() instanceof CommonLoginFragment);
        assertEquals("", Preferences.getInstance().getToken());
    }

    @Test
    public void expiredSignInIsDroppedAndTheMenuAsksToSignIn() {
        TestApp.signIn("13800000013");
        // A token the back end does not know, so the first signed-in request fails.
        Preferences.getInstance().setToken("expired");
        MainActivity activity = TestApp.startMain();
        TestApp.openMenu(activity);
        activity.findViewById(R.id.my_order_layout).performClick();
        TestApp.settle(2000);
        assertEquals("", Preferences.getInstance().getToken());
        activity.findViewById(R.id.title_bar_btn_left).performClick(); // back home
        TestApp.settle(1000);
        // Spaces this tap from the last one on the same button, which the fast-double-click guard
        // would drop.
        TestApp.pause();
        activity.findViewById(R.id.title_bar_btn_left).performClick(); // the menu
        TestApp.settle(1000);
        assertTrue(String.valueOf(FragmentMgr.getInstance().getCurrentFragment()),
                FragmentMgr.getInstance().getCurrentFragment() instanceof CommonLoginFragment);
    }
}
