/*
 * Checks the sign-in screen another app opens, PlatformSdkLoginActivity: although someone else is
 * signed in, the screen starts with no token, asks the back end for an SMS code for a new phone,
 * and once the code is submitted it stores that phone with a new token and finishes.
 */
package com.didi.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.didi.TestApp;
import com.didi.common.config.Preferences;
import com.didi.sdk.component.PlatformSdkLoginActivity;
import com.garvidor.didi.psnger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlatformSdkLoginTest {

    @Test
    public void anotherAppHasTheUserSignInByTheSmsCode() throws Exception {
        String phone = "13800000041";
        TestApp.signIn("13800000040"); // the app runs with someone else signed in; the screen starts from a clean state
        TestApp.startMain();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlatformSdkLoginActivity.class);
        PlatformSdkLoginActivity login = Robolectric.buildActivity(PlatformSdkLoginActivity.class, intent).setup().get();
        TestApp.settle(500);
        // The token of the number signed in just before is already empty once setup and a short
        // settle are done.
        assertEquals("", Preferences.getInstance().getToken());
        ((EditText) login.findViewById(R.id.phone_number)).setText(phone);
        login.findViewById(R.id.check).performClick();
        // The code is asked of the back end for this phone, polled for up to sixty seconds until
        // it is there.
        assertTrue("a code is sent", TestApp.until(60000, () -> TestApp.backend().smsCode(phone) != null));
        String code = TestApp.backend().smsCode(phone);
        ((EditText) login.findViewById(R.id.code)).setText(code);
        login.findViewById(R.id.submit).performClick();
        assertTrue("the screen closes", TestApp.until(60000, () -> login.isFinishing()));
        assertEquals(phone, Preferences.getInstance().getPhone());
        assertTrue(Preferences.getInstance().getToken().length() > 0);
    }
}
