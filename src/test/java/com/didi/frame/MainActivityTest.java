package com.didi.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.didi.TestApp;
import com.didi.common.ui.slidingmenu.DDDrawerLayout;
import com.didi.common.ui.fragment.SplashFragment;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.switcher.SwitcherHelper;
import com.didi.frame.switcher.SwitcherPanel;
import com.didi.frame.switcher.SwitcherView;
import com.garvidor.didi.psnger.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void freshProcess() {
        FrameTests.freshProcess();
    }

    @After
    public void leave() {
        FrameTests.close();
    }

    @Test
    public void homeShowsTheSwitcherWithItsBusinesses() {
        MainActivity activity = TestApp.startMain();
        SwitcherView switcher = TestApp.find(activity.getWindow().getDecorView(), SwitcherView.class);
        assertTrue(switcher != null && switcher.isShown());
        assertTrue(switcher.hasBusines(Business.Taxi) && switcher.hasBusines(Business.Car));
        List<String> texts = TestApp.texts(switcher);
        assertTrue(texts.toString(), texts.contains("出租车") && texts.contains("专车"));
    }

    @Test
    public void theMenuOpensFromTheHomeTitleBar() {
        TestApp.signIn("13800000001");
        MainActivity activity = TestApp.startMain();
        activity.findViewById(R.id.title_bar_btn_left).performClick();
        DDDrawerLayout drawer = (DDDrawerLayout) activity.findViewById(R.id.drawer_layout);
        for (int i = 0; i < 20; i++) {
            TestApp.settle(50);
            drawer.computeScroll(); // what a drawn frame does: the drawer slides on
        }
        assertTrue(drawer.isDrawerOpen(activity.findViewById(R.id.drawer_left)));
    }

    @Test
    public void theSplashShowsThenTheHomeOfTheBusiness() {
        MainActivity activity = TestApp.launch();
        assertTrue(FragmentMgr.getInstance().getCurrentFragment() instanceof SplashFragment);
        TestApp.settle(1500);
        assertTrue(FragmentMgr.getInstance().isTaxiRealtimeFragment());
        assertTrue(TestApp.texts(activity.findViewById(R.id.other_frame)).contains("您要去哪儿?"));
    }

    @Test
    public void tappingABusinessInTheSwitcherShowsItsHome() {
        MainActivity activity = TestApp.startMain();
        SwitcherPanel panel = SwitcherHelper.getSwitcherPanel();
        FrameTests.tap(panel.getItemByBusiness(Business.Car));
        TestApp.settle(1000);
        assertTrue(FragmentMgr.getInstance().isCarRealtimeFragment());
        assertEquals(Business.Car, OrderHelper.getBusiness());
        assertEquals(Business.Car, SwitcherHelper.getCurrentBusiness());

        FrameTests.tap(panel.getItemByBusiness(Business.Taxi));
        TestApp.settle(1000);
        assertTrue(FragmentMgr.getInstance().isTaxiRealtimeFragment());
        assertEquals(Business.Taxi, OrderHelper.getBusiness());
        assertTrue(TestApp.texts(activity.findViewById(R.id.other_frame)).contains("您要去哪儿?"));
    }
}
