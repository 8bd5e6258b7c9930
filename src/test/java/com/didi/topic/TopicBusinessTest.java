package com.didi.topic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.didi.TestApp;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
import com.didi.frame.switcher.SwitcherHelper;
import com.garvidor.didi.psnger.R;
import com.garvidor.didi.psnger.Steps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TopicBusinessTest {

    @After
    public void endTopic() {
        TestApp.backend().setTopic(1, false);
        Steps.leave();
    }

    /**
     * The back end runs topic in Beijing, the test location's city: its address answer opens it, and the
     * page loads the topic home and shows the two buttons that the answer gives. Its web view's client, called
     * as a device's WebView calls it, shows the loading and, when the page fails, the error view, which a tap
     * reloads; the page ends above the switcher, whose strip a finger reaches to leave topic.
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

        WebView web = (WebView) main.findViewById(R.id.topic_cover_webview);
        View loading = main.findViewById(R.id.car_estimate_web_progress), error = main.findViewById(R.id.errorView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, home, null);
        assertTrue(loading.isShown());
        client.onPageFinished(web, home);
        assertFalse(loading.isShown());
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "", home);
        TestApp.settle(500);
        assertTrue(error.isShown() && !web.isShown());
        assertNotNull(TestApp.text(root, "网络连接失败，请检查网络"));
        TestApp.tap(error);
        TestApp.settle(500);
        assertTrue(web.isShown() && !error.isShown());

        int[] cover = new int[2], strip = new int[2];
        main.findViewById(R.id.topic_cover_webview_wrap).getLocationInWindow(cover);
        SwitcherHelper.getPanel().findViewById(R.id.switcher_panel_layout_content).getLocationInWindow(strip);
        assertTrue(cover[1] + main.findViewById(R.id.topic_cover_webview_wrap).getHeight() <= strip[1]);
        Steps.switchTo(root, "专车");
        assertFalse(FragmentMgr.getInstance().isTopicRealtimeFragment());
    }

    /** The topic page calls, with a callback, a command that this app doesn't have: no answer comes, and the app goes on. */
    @Test
    public void aCommandTheAppLacksLeavesTheTopicPageOpen() throws Exception {
        TestApp.backend().setTopic(1, true);
        MainActivity main = Steps.start("13800019005");
        View root = main.getWindow().getDecorView();
        assertTrue(TestApp.until(60000, () -> TestApp.text(root, "话题") != null));
        Steps.switchTo(root, "话题");
        WebView web = (WebView) main.findViewById(R.id.topic_cover_webview);
        JsPromptResult result = new JsPromptResult(done -> { });
        shadowOf(web).getWebChromeClient().onJsPrompt(web, web.getUrl(), "{\"method\":\"callHandler\","
                + "\"types\":[\"string\",\"object\",\"function\"],\"args\":[\"open_new_page\",{\"id\":1},0]}", "", result);
        TestApp.settle(500);
        assertTrue(FragmentMgr.getInstance().isTopicRealtimeFragment());
    }
}
