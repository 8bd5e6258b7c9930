package com.didi.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.didi.car.helper.CarPayHelper;
import com.didi.car.model.CarPayParams;
import com.didi.common.util.Constant;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.didi.car.CarPayHelperTest") // a sandbox of its own: the app's statics start fresh
public class CarPayHelperTest {

    private final List<Object> told = new ArrayList<Object>();

    /**
     * The WeChat check holds where the callers need it: without WeChat, or with one too old to
     * pay, it says so and answers true (the order or payment stops); only a WeChat that can pay
     * gets the pay parameters and false.
     */
    @Test
    public void theWeChatCheckStopsUnlessWeChatCanPay() {
        Application app = RuntimeEnvironment.getApplication();
        CarPayHelper helper = new CarPayHelper(app, WXAPIFactory.createWXAPI(app, Constant.WEIXIN_CAR_APP_ID));
        helper.setListener(new CarPayHelper.CarPayHelperListener() {
            @Override
            public void onWXAppSupported(CarPayParams payParams) {
                told.add(payParams);
            }

            @Override
            public void onWXAppLowVersionInstalled() {
                told.add("low version");
            }

            @Override
            public void onWXAppUnInstalled() {
                told.add("not installed");
            }
        });
        CarPayParams params = new CarPayParams();

        assertTrue(helper.checkWxSupport(params));
        assertEquals("not installed", told.remove(0));

        installWeChat(app, "4.5");
        assertTrue(helper.checkWxSupport(params));
        assertEquals("low version", told.remove(0));

        installWeChat(app, "6.3");
        assertFalse(helper.checkWxSupport(params));
        assertSame(params, told.remove(0));

        installWeChat(app, "10.0"); // newer than 5.0 as numbers, though older as text
        assertFalse(helper.checkWxSupport(params));
        assertSame(params, told.remove(0));
        assertTrue(told.isEmpty());
    }

    private static void installWeChat(Application app, String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
