package com.didi.topic;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.didi.TestApp;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
import com.garvidor.didi.psnger.R;
import com.garvidor.didi.psnger.Steps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopicBusinessTest {

    @After
    public void endTopic() {
        TestApp.backend().setTopic(1, false);
        Steps.leave();
    }

    /**
     * The back end runs topic in Beijing, the test location's city: its address answer opens it, and the
     * page loads the topic home and shows the two buttons that the answer gives.
     */
    @Test
    public void theCitysTopicShowsInTheSwitcherAndItsPageOpens() throws Exception {
        TestApp.backend().setTopic(1, true);
        MainActivity main = Steps.start("13800019003");
        View root = main.getWindow().getDecorView();
        assertTrue("the switcher takes the topic when the address comes",
                TestApp.until(60000, () -> TestApp.text(root, "话题") != null));
        Steps.switchTo(root, "话题");
        assertTrue(FragmentMgr.getInstance().isTopicRealtimeFragment());
        String home = shadowOf((WebView) main.findViewById(R.id.topic_cover_webview)).getLastLoadedUrl();
        String base = TestApp.backend().baseUrl();
        assertTrue(home, home.startsWith(base + "web/topic/home?"));
        assertTrue(TestApp.get(home.substring(base.length())).contains("<h1>话题</h1>"));
        assertNotNull(TestApp.text(root, "热门话题"));
        assertNotNull(TestApp.text(root, "我的话题"));
    }
}
