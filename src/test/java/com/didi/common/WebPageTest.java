package com.didi.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.didi.TestApp;
import com.didi.common.config.Preferences;
import com.didi.common.ui.webview.MessageListActivity;
import com.didi.common.ui.webview.WalletWebActivity;
import com.didi.common.ui.webview.WebActivity;
import com.didi.frame.MainActivity;
import com.garvidor.didi.psnger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    private static WebActivity open(Intent intent, Class<? extends WebActivity> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        WebActivity page = Robolectric.buildActivity(type, intent).setup().get();
        TestApp.settle(500);
        return page;
    }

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
        assertTrue(TestApp.post(url.substring(TestApp.backend().baseUrl().length()), "").startsWith("<html"));

        // the page's script shares through the bridge: the share service gets what the page gave
        ShadowLog.clear();
        TestApp.jsCall(page, "share_weixin_appmsg", "{\"share_title\":\"钱包\",\"share_url\":\"http://x/y\"}");
        TestApp.settle(200);
        boolean shared = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ShareUtil")) {
            shared |= item.msg.contains("钱包") && item.msg.contains("http://x/y");
        }
        assertTrue(shared);
    }

    @Test
    public void messagesPageClearsTheNewMessageMark() {
        TestApp.signIn("13800000052");
        MainActivity activity = TestApp.startMain();
        Preferences.getInstance().setMessageHasNew(true);
        TestApp.openMenu(activity);
        assertTrue(activity.findViewById(R.id.messagelist_layout).isShown());
        activity.findViewById(R.id.messagelist_layout).performClick();
        open(shadowOf(activity).getNextStartedActivity(), MessageListActivity.class);
        assertFalse(Preferences.getInstance().getMessageHasNew());
    }
}
