/*
 * Drives the main activity onto the carpool tab through the switcher and checks two cases of the
 * back end's carpool config. When carpool is open, the bottom bar offers no application. When it
 * is closed, the guide shows and the switcher still goes back to taxi. Both tests enter through
 * startOnCarpool. The after-hook puts the config back to open and closes the frame, so a test that
 * closed carpool leaves nothing behind for the next one.
 */
package com.didi.beatles;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.didi.TestApp;
import com.didi.beatles.model.BtsConfig;
import com.didi.frame.FragmentMgr;
import com.didi.frame.FrameTests;
import com.didi.frame.MainActivity;
import com.didi.frame.business.Business;
import com.didi.frame.switcher.SwitcherHelper;
import com.garvidor.didi.psnger.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The carpool tab from the start: the back end's city config, and the switcher over its guide. */
@RunWith(RobolectricTestRunner.class)
public class BtsHomeTest {

    @After
    public void leave() {
        // The closed case sets this flag to false on the back end, so it is turned back on after
        // every test.
        TestApp.backend().setCarpoolOpen(true);
        FrameTests.close();
    }

    private static MainActivity startOnCarpool() {
        MainActivity main = TestApp.startMain();
        // The tap needs the carpool item, which is absent until the config arrives, so the test
        // waits for it for at most 10 s.
        TestApp.until(10000, () -> SwitcherHelper.getPanel().getItemByBusiness(Business.Beatles) != null); // the common config's carpool
        TestApp.tap(SwitcherHelper.getPanel().getItemByBusiness(Business.Beatles));
        TestApp.settle(2000);
        assertTrue(FragmentMgr.getInstance().isBtsRealtimeFragment());
        return main;
    }

    @Test
    public void fromTheStartCarpoolIsOpenWithTheBackEndsConfig() {
        MainActivity main = startOnCarpool();
        assertTrue(BtsConfig.getInstance().open);
        List<String> bar = TestApp.texts(main.findViewById(R.id.bts_bottom_bar));
        assertFalse(bar.toString(), bar.contains("申请开通"));
    }

    @Test
    public void whereCarpoolIsNotOpenTheSwitcherStillGoesBackToTaxi() {
        TestApp.backend().setCarpoolOpen(false);
        MainActivity main = startOnCarpool();
        assertTrue(main.findViewById(R.id.bts_real_guide_layout).isShown());
        assertTrue(TestApp.texts(main.findViewById(R.id.bts_bottom_bar)).contains("申请开通"));
        TestApp.tap(SwitcherHelper.getPanel().getItemByBusiness(Business.Taxi));
        TestApp.settle(2000);
        assertTrue(FragmentMgr.getInstance().isTaxiRealtimeFragment());
    }
}
