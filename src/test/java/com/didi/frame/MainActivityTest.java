/*
 * Robolectric tests of the main activity's home: the business switcher, the side menu, the splash
 * with its start picture, switching businesses, links from notifications, where trace logs are
 * written, and a switcher kept across a restart. Before each test FrameTests.freshProcess resets
 * the statics a new process starts with, and after each test FrameTests.close tears the activity
 * down, so no test finds another's activity or dialogs. Most tests sign in, start the activity
 * through TestApp and then run queued work with TestApp.settle or poll with TestApp.until before
 * asserting on views and on FragmentMgr's current fragment.
 */
package com.didi.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.didi.TestApp;
import com.didi.common.config.Preferences;
import com.didi.common.ui.slidingmenu.DDDrawerLayout;
import com.didi.common.ui.fragment.SplashFragment;
import com.didi.common.ui.webview.WebActivity;
import com.didi.common.ui.webview.WebViewModel;
import com.didi.common.util.Constant;
import com.didi.common.util.TraceLog;
import com.didi.common.util.TraceNetLog;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.switcher.SwitcherHelper;
import com.didi.frame.switcher.SwitcherPanel;
import com.didi.frame.switcher.SwitcherView;
import com.garvidor.didi.psnger.R;
import com.garvidor.didi.psnger.Steps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs before each test, so the test starts from a new process's statics even if an earlier
     * test left loopers running or the map moved.
     */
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
        // The switcher is looked up by class under the decor view, and the null check on the next
        // line covers the case where none is found.
        SwitcherView switcher = TestApp.find(activity.getWindow().getDecorView(), SwitcherView.class);
        assertTrue(switcher != null && switcher.isShown());
        assertTrue(switcher.hasBusines(Business.Taxi) && switcher.hasBusines(Business.Car));
        List<String> texts = TestApp.texts(switcher);
        // The texts list is the assertion message, so a failure shows which labels the switcher
        // did have.
        assertTrue(texts.toString(), texts.contains("出租车") && texts.contains("专车"));
    }

    @Test
    public void theMenuOpensFromTheHomeTitleBar() {
        TestApp.signIn("13800000001");
        MainActivity activity = TestApp.startMain();
        activity.findViewById(R.id.title_bar_btn_left).performClick();
        DDDrawerLayout drawer = (DDDrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Twenty rounds of settle(50) give the opening slide about a second of clock time, and the
        // drawer is checked only after the last round.
        for (int i = 0; i < 20; i++) {
            TestApp.settle(50);
            drawer.computeScroll(); // what a drawn frame does: the drawer slides on
        }
        assertTrue(drawer.isDrawerOpen(activity.findViewById(R.id.drawer_left)));
    }

    /** On the first start the back end's start picture (config/start) shows over the splash, then the home. */
    @Test
    public void theSplashShowsTheStartPictureThenTheHomeOfTheBusiness() {
        Preferences.getInstance().saveAdvertisementVersion(""); // a first start: no start picture saved (the tests share it)
        // Opened without going past the splash, so the splash fragment is still current when
        // checked.
        MainActivity activity = TestApp.open();
        assertTrue(FragmentMgr.getInstance().getCurrentFragment() instanceof SplashFragment);
        ImageView cover = (ImageView) activity.findViewById(R.id.iv_cover);
        // Polls for up to 3000 ms in 50 ms steps until the cover is shown and holds a drawable
        // with a real width, so the picture has loaded and the view is not merely visible.
        assertTrue(TestApp.until(3000, 50, () -> cover.isShown() && cover.getDrawable().getIntrinsicWidth() > 0));
        assertTrue(TestApp.until(3000, () -> FragmentMgr.getInstance().isTaxiRealtimeFragment()));
        assertTrue(TestApp.texts(activity.findViewById(R.id.other_frame)).contains("您要去哪儿?"));
    }

    @Test
    public void tappingABusinessInTheSwitcherShowsItsHome() {
        MainActivity activity = TestApp.startMain();
        SwitcherPanel panel = SwitcherHelper.getSwitcherPanel();
        // The item is tapped through the window, and the extra second lets the fragment switch
        // finish before anything is asserted.
        FrameTests.tap(panel.getItemByBusiness(Business.Car));
        TestApp.settle(1000);
        assertTrue(FragmentMgr.getInstance().isCarRealtimeFragment());
        // Both the order's business and the switcher's current business must follow the tap, so
        // neither may lag behind the fragment.
        assertEquals(Business.Car, OrderHelper.getBusiness());
        assertEquals(Business.Car, SwitcherHelper.getCurrentBusiness());

        // Switching back to taxi checks the path from the second business too, not only from the
        // state after start.
        FrameTests.tap(panel.getItemByBusiness(Business.Taxi));
        TestApp.settle(1000);
        assertTrue(FragmentMgr.getInstance().isTaxiRealtimeFragment());
        assertEquals(Business.Taxi, OrderHelper.getBusiness());
        assertTrue(TestApp.texts(activity.findViewById(R.id.other_frame)).contains("您要去哪儿?"));
    }

    /** A notification's web link opens in the app's web page only on a domain that the config trusts. */
    @Test
    public void aPushedLinkOpensOnlyOnATrustedDomain() {
        TestApp.signIn("13800000025");
        MainActivity activity = TestApp.startMain();
        Preferences.getInstance().setRootDomain("127.0.0.1");
        // Drains every activity that the start itself launched, so the next getNextStartedActivity
        // returns only what the pushed intent opens.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the start's own screens
        }
        String page = TestApp.backend().baseUrl() + "web/notice";
        // onNewIntent is called directly, as when a notification reopens the running activity.
        activity.onNewIntent(pushedLink(page));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(page, ((WebViewModel) web.getSerializableExtra(WebActivity.DATA_MODEL)).url);

        // A link outside the root domain starts no activity at all, so the drained queue stays
        // empty.
        activity.onNewIntent(pushedLink("http://news.example.org/notice"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static Intent pushedLink(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("push_title", "通知");
        intent.putExtra("push_content", "新活动");
        // The redirect travels as a JSON string extra holding a link type and a web.url; the url
        // is pasted in unescaped, so callers pass plain urls with no quotes or backslashes.
        intent.putExtra("push_redirectjsonobject", "{\"link_type\":1,\"web\":{\"url\":\"" + url + "\"}}");
        return intent;
    }

    /** The trace and net logs (phone, IMEI, installed apps, places) that the app keeps and uploads stay off the shared storage. */
    @Test
    public void theTraceLogStaysOffTheSharedStorage() {
        TestApp.signIn("13800000026");
        TestApp.startMain();
        // A log line is added first so the save has content, and the test cannot pass merely
        // because the log was empty.
        TraceLog.addLog("phome_resume");
        TraceLog.saveLog();
        TraceNetLog.saveLog();
        // Only the absence of both directories under external storage is asserted; where the logs
        // do go is not checked.
        assertFalse(new File(Environment.getExternalStorageDirectory(), Constant.TRACE_LOG_DIR).exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), Constant.NET_LOG_DIR).exists());
    }

    /** On the 720 px screen the strip of a full switcher (topic on) runs past the edge; its last item opens. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theLastItemOfAFullSwitcherOpensOnTheDesignScreen() {
        // The topic business is turned on for this test alone; the finally turns it off so later
        // tests see the switcher without it.
        TestApp.backend().setTopic(1, true);
        try {
            MainActivity activity = TestApp.startMain();
            View root = activity.getWindow().getDecorView();
            // Waits up to a minute for the item labelled 话题 before the strip is read.
            assertTrue(TestApp.until(60000, () -> TestApp.text(root, "话题") != null));
            ViewGroup strip = (ViewGroup) activity.findViewById(R.id.switcher_panel_layout_content);
            // The first text under the strip's last child is its label; Steps.switchTo looks for
            // that label, and the order's business text must equal it afterwards.
            String last = TestApp.texts(strip.getChildAt(strip.getChildCount() - 1)).get(0);
            Steps.switchTo(root, last);
            assertEquals(last, OrderHelper.getBusiness().getText());
        } finally {
            TestApp.backend().setTopic(1, false);
        }
    }

    /** The app left and started again: the city of the new start leaves the closed home's switcher alone. */
    @Test
    public void aClosedHomesSwitcherIsNotRebuiltByTheNextStart() {
        TestApp.signIn("13800005901");
        MainActivity first = TestApp.startMain();
        ViewGroup strip = (ViewGroup) first.findViewById(R.id.switcher_panel_layout_content);
        // The first activity's strip and first item are kept across close; if the next start
        // rebuilt the old switcher, the strip's first child would be a different view and
        // assertSame would fail.
        View item = strip.getChildAt(0);
        FrameTests.close();
        TestApp.startMain();
        TestApp.settle(2000);
        assertSame(item, strip.getChildAt(0));
    }
}
