/*
 * Robolectric tests of the app's web pages. Each test reaches a WebActivity subclass, either from
 * a side-menu row or from an intent it builds. It then checks the URL the page's WebView loaded
 * against the test back end, how the page's WebViewClient and script bridge behave, and the
 * new-message flag kept in Preferences. The open helper checks which page class an intent targets
 * and builds that activity before the test reads its views.
 */
package com.didi.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.didi.TestApp;
import com.didi.common.config.Preferences;
import com.didi.common.ui.webview.MessageListActivity;
import com.didi.common.ui.webview.WalletWebActivity;
import com.didi.common.ui.webview.WebActivity;
import com.didi.common.ui.webview.WebViewModel;
import com.didi.frame.FrameTests;
import com.didi.frame.MainActivity;
import com.garvidor.didi.psnger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    /**
     * Checking the class name first makes a menu row that starts the wrong page fail here, before
     * any activity is built from the intent.
     */
    private static WebActivity open(Intent intent, Class<? extends WebActivity> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        WebActivity page = Robolectric.buildActivity(type, intent).setup().get();
        TestApp.settle(500);
        return page;
    }

    /**
     * The wallet page loads a back-end URL carrying the session token, and a share made through
     * the page's script bridge reaches the share code with its title and url.
     */
    @Test
    public void walletOpensItsPageWithTheSignIn() throws Exception {
        TestApp.signIn("13800000051");
        MainActivity activity = TestApp.startMain();
        TestApp.openMenu(activity);
        activity.findViewById(R.id.wallet_layout).performClick();
        WebActivity page = open(shadowOf(activity).getNextStartedActivity(), WalletWebActivity.class);
        assertEquals(page.getString(R.string.wallet_title),
                ((TextView) page.findViewById(R.id.title_bar_txt_title)).getText().toString());
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(TestApp.backend().baseUrl() + "common/passenger/wallet?")
                && url.contains("token=" + Preferences.getInstance().getToken()));
        // Posting the loaded path back with an empty body must return HTML, so the URL names a
        // page the back end really serves.
        assertTrue(TestApp.post(url.substring(TestApp.backend().baseUrl().length()), "").startsWith("<html"));

        // the page's script shares through the bridge: the share service gets what the page gave
        ShadowLog.clear();
        TestApp.jsCall(page, "share_weixin_appmsg", "{\"share_title\":\"钱包\",\"share_url\":\"http://x/y\"}");
        TestApp.settle(200);
        boolean shared = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ShareUtil")) {
            // One log line of the tag holding both the title and the url is enough, and the flag
            // stays true once set.
            shared |= item.msg.contains("钱包") && item.msg.contains("http://x/y");
        }
        assertTrue(shared);
    }

    /** A WeChat link on a page while WeChat is not on the phone: the page stays open, the app does not stop. */
    @Test
    public void aWeChatLinkWithoutWeChatLeavesThePageOpen() {
        WebViewModel model = new WebViewModel();
        model.title = "发现";
        model.url = TestApp.backend().baseUrl() + "web/found";
        WebActivity page = open(new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra(WebActivity.DATA_MODEL, model), WebActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app on the phone opens weixin: links
        WebView view = (WebView) page.findViewById(R.id.webView);
        // A true return means the client handled the link itself instead of letting the WebView
        // load it, and the page must still not be finishing.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "weixin://dl/business/?ticket=1"));
        assertFalse(page.isFinishing());
    }

    /** A notice of the back end marks the menu's messages; its page lists the notice, and the mark goes. */
    @Test
    public void messagesPageClearsTheNewMessageMark() throws Exception {
        // The notice is set before the process starts so its first load sees it, and the finally
        // step sets no notices so later tests start without one.
        TestApp.backend().setNotices("春节期间出租车服务时间调整");
        try {
            FrameTests.freshProcess(); // the mark comes with the first address load of a process
            TestApp.signIn("13800000052");
            MainActivity activity = TestApp.startMain();
            // The stored new-message flag must turn true within 10000 ms of the start.
            assertTrue(TestApp.until(10000, () -> Preferences.getInstance().getMessageHasNew()));
            TestApp.openMenu(activity);
            assertTrue(activity.findViewById(R.id.messagelist_layout).isShown());
            assertEquals(R.drawable.menu_icn_message_red,
                    shadowOf(((ImageView) activity.findViewById(R.id.imgMessage)).getDrawable()).getCreatedFromResId());
            activity.findViewById(R.id.messagelist_layout).performClick();
            WebActivity page = open(shadowOf(activity).getNextStartedActivity(), MessageListActivity.class);
            String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
            // The list page's URL, fetched by GET, must contain the notice, and opening that page
            // must have cleared the stored flag.
            assertTrue(TestApp.get(url.substring(TestApp.backend().baseUrl().length())).contains("春节期间出租车服务时间调整"));
            assertFalse(Preferences.getInstance().getMessageHasNew());
        } finally {
            TestApp.backend().setNotices();
        }
    }
}
