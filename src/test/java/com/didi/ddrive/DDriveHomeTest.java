/*
 * Robolectric tests of the designated-driver entry on the home screen, built on DDriveFlow. They
 * check whether the switcher offers the business for the located city, what its home page asks,
 * and what a later start does for a drive account that never sent an order. The @After step ends
 * the activity and resets the back end's step time after each test, so every test starts again
 * from DDriveFlow.home or start.
 */
package com.didi.ddrive;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.didi.TestApp;
import com.didi.ddrive.managers.DriveAccountManager;
import com.didi.ddrive.managers.DriveRealtimeManager;
import com.didi.frame.FragmentMgr;
import com.didi.frame.FrameTests;
import com.didi.frame.MainActivity;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.switcher.SwitcherHelper;
import com.garvidor.didi.psnger.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class DDriveHomeTest {

    /**
     * Runs after failing tests too, so the next test never meets a live activity.
     */
    @After
    public void leave() {
        DDriveFlow.leave();
    }

    @Test
    public void theCityOffersTheDesignatedDriverAndItsHomeAsksWhereTo() {
        MainActivity activity = DDriveFlow.home("13800001001");
        assertTrue(TestApp.texts(SwitcherHelper.getPanel()).contains("代驾"));

        DDriveFlow.switchToDDrive();
        assertTrue(FragmentMgr.getInstance().isDDriveRealtimeFragment());
        List<String> texts = TestApp.texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("您要去哪儿?") && texts.contains("在这里等代驾司机"));
    }

    @Test
    public void aCityWithoutTheServiceHidesItAndLeavesItsHomeForTheTaxi() {
        MainActivity activity = DDriveFlow.home("13800001002");
        DDriveFlow.switchToDDrive();

        // the map asks again after a move: here to a place far from every served city
        DriveRealtimeManager.getInstance().getSupportCity(activity, 35.0, 90.0);
        assertTrue(TestApp.until(3000, () -> SwitcherHelper.getPanel().getItemIndex(Business.DDrive) < 0));
        TestApp.settle(1000);
        assertFalse(TestApp.texts(SwitcherHelper.getPanel()).contains("代驾"));
        assertTrue(FragmentMgr.getInstance().isTaxiRealtimeFragment());
        assertTrue(OrderHelper.getBusiness() == Business.Taxi);

        // Asking again at the test back end's own point brings the entry back.
        DriveRealtimeManager.getInstance().getSupportCity(activity, Backend.TEST_LAT, Backend.TEST_LNG);
        assertTrue(TestApp.until(3000, () -> SwitcherHelper.getPanel().getItemIndex(Business.DDrive) >= 0));
    }

    @Test
    public void aStartWithTheDriveAccountAndNoOrderOffersNoWaitingOrder() {
        MainActivity activity = DDriveFlow.home("13800001003");
        DDriveFlow.switchToDDrive();
        DDriveFlow.toConfirm(activity);
        DDriveFlow.current().findViewById(R.id.confirm).performClick(); // signs the drive account in, sends nothing
        assertTrue(TestApp.until(3000, () -> DriveAccountManager.getInstance().isLogin()));
        DDriveFlow.leave();
        FrameTests.freshProcess();

        DDriveFlow.start(); // the recovery asks for the last order a few seconds after the city is known
        // The wait's result is ignored. It ends early only if a dialog shows, and then the next
        // assertion fails and lists that dialog's texts; with no dialog it runs its full 15000 ms.
        TestApp.until(15000, () -> TestApp.dialog() != null);
        assertNull(TestApp.dialogTexts().toString(), TestApp.dialog());
    }
}
