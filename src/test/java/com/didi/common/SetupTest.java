/*
 * Tests the settings page reached from the side menu: sign-out, home address, feedback, the
 * designated driver guide, about, virtual number, no-password pay, refund rules and update
 * downloads. Every test starts at openSetup, which signs a phone in, starts the home, opens the
 * menu, taps settings and asserts that SetupFragment is current. Pages opened as activities or
 * services are built with Robolectric from the captured intent. Web pages are checked by the url
 * in their WebViewModel or by requests straight to the test back end. The update tests set a
 * newest version on the back end and clear it in finally.
 */
package com.didi.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;

import com.didi.TestApp;
import com.didi.common.config.Preferences;
import com.didi.common.download.DownloadService;
import com.didi.common.search.SearchActivity;
import com.didi.common.ui.fragment.CommonAboutFragment;
import com.didi.common.ui.fragment.CommonAddrFragment;
import com.didi.common.ui.fragment.CommonLoginFragment;
import com.didi.common.ui.fragment.CommonVirtualMobileActivity;
import com.didi.common.ui.fragment.SetupFragment;
import com.didi.common.ui.webview.FeekBackWebActivity;
import com.didi.common.ui.webview.WebViewModel;
import com.didi.common.util.Utils;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
import com.garvidor.didi.psnger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    private MainActivity openSetup(String phone) {
        TestApp.signIn(phone);
        MainActivity activity = TestApp.startMain();
        TestApp.openMenu(activity);
        activity.findViewById(R.id.setting_layout).performClick();
        TestApp.settle(1000);
        assertTrue(FragmentMgr.getInstance().getCurrentFragment() instanceof SetupFragment);
        return activity;
    }

    /** 退出登录 lies below the window: a finger's drag scrolls the page to it, and a finger taps it. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void signOutLeavesForTheLoginPage() {
        MainActivity activity = openSetup("13800000041");
        View exit = activity.findViewById(R.id.layout_exit);
        TestApp.frames(activity.getWindow().getDecorView(), 20); // the menu closes
        // Drags by -600, moving the content up so the exit row, which sits below the window,
        // scrolls into view.
        TestApp.drag(activity.findViewById(R.id.scrollView), -600);
        TestApp.frames(activity.getWindow().getDecorView(), 20);
        int[] at = new int[2];
        exit.getLocationInWindow(at);
        // The row's bottom in window coordinates, its top plus its height, must be within the
        // decor view's height, so the row is fully on screen before the tap.
        assertTrue(at[1] + " in the window", at[1] + exit.getHeight() <= activity.getWindow().getDecorView().getHeight());
        TestApp.tap(exit);
        TestApp.settle(300);
        // Sign-out asks for confirmation in a dialog; the token is checked after its submit.
        TestApp.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_submit));
        TestApp.settle(1000);
        assertTrue(FragmentMgr.getInstance().getCurrentFragment() instanceof CommonLoginFragment);
        assertEquals("", Preferences.getInstance().getToken());
    }

    @Test
    public void homeAddressIsFoundBySearchAndSaved() throws Exception {
        MainActivity activity = openSetup("13800000042");
        activity.findViewById(R.id.layout_address).performClick();
        TestApp.settle(1000);
        assertTrue(FragmentMgr.getInstance().getCurrentFragment() instanceof CommonAddrFragment);
        activity.findViewById(R.id.btn_home).performClick();
        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), search.intent.getComponent().getClassName());

        Activity searchActivity = Robolectric.buildActivity(SearchActivity.class, search.intent).setup().get();
        ((EditText) searchActivity.findViewById(R.id.input_search_box)).setText("望京");
        TestApp.settle(2000);
        ListView list = (ListView) searchActivity.findViewById(R.id.sug_list_view);
        android.view.View row = CommonTests.row(list, "望京东门");
        assertNotNull(TestApp.texts(list).toString(), row);
        // The adapter position is passed as both position and id of the click.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, position);
        TestApp.settle(500);
        // Picking a suggestion finishes the search page, leaving a result for the home.
        assertTrue(searchActivity.isFinishing());
        shadowOf(activity).receiveResult(search.intent, shadowOf(searchActivity).getResultCode(),
                shadowOf(searchActivity).getResultIntent());
        TestApp.settle(2000);

        assertNotNull(TestApp.text(activity.findViewById(R.id.addr_home), "望京东门"));
        // The address must also be saved as a favorite on the server, not only shown.
        String favorites = TestApp.post("common/fav/gets", "token=" + Preferences.getInstance().getToken());
        assertTrue(favorites, favorites.contains("望京东门"));
    }

    @Test
    public void feedbackPageNamesTheUserAndKeepsTheText() throws Exception {
        MainActivity activity = openSetup("13800000043");
        activity.findViewById(R.id.layout_feedback).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeekBackWebActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(FeekBackWebActivity.class, intent).setup().get();
        assertEquals(page.getString(R.string.feedback),
                ((TextView) page.findViewById(R.id.title_bar_txt_title)).getText().toString());
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        String token = Preferences.getInstance().getToken();
        // The trailing & after the phone makes sure the whole number is the customer_name value,
        // not the start of a longer one.
        assertTrue(url, url.startsWith(TestApp.backend().baseUrl()) && url.contains("customer_name=13800000043&")
                && url.contains("token=" + token));
        // the page's form sends the text back to the page, which keeps it; the page shows it from then on
        String path = url.substring(TestApp.backend().baseUrl().length());
        // The query is cut off for the post, so a path like page?token=x becomes page, and token,
        // area and text go in the body.
        String sent = TestApp.post(path.replaceFirst("\\?.*", ""), "token=" + token + "&area=1&feedback="
                + java.net.URLEncoder.encode("车内很干净", "UTF-8"));
        assertTrue(sent, sent.contains("感谢您的反馈"));
        // A GET of the page with its original query must now show the sent text.
        assertTrue(TestApp.get(path).contains("车内很干净"));
    }

    @Test
    public void designatedDriverGuideIsTheBackEndsPage() throws Exception {
        MainActivity activity = openSetup("13800000046");
        activity.findViewById(R.id.layout_guidebook_daijia).performClick();
        WebViewModel model = (WebViewModel) shadowOf(activity).getNextStartedActivity().getSerializableExtra("data_model");
        // The page path after the base url, used to fetch the guide straight from the test back
        // end.
        String page = model.url.substring(TestApp.backend().baseUrl().length());
        assertTrue(model.url, model.url.startsWith(TestApp.backend().baseUrl() + "web/ddrive/guide?lat="));
        // Posting an empty body to that page must return HTML.
        assertTrue(TestApp.post(page, "").startsWith("<html"));
    }

    @Test
    public void aboutShowsTheVersionIntroduction() {
        MainActivity activity = openSetup("13800000044");
        activity.findViewById(R.id.layout_about).performClick();
        TestApp.settle(1000);
        assertTrue(FragmentMgr.getInstance().getCurrentFragment() instanceof CommonAboutFragment);
        activity.findViewById(R.id.layout_version_introduction).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        WebViewModel model = (WebViewModel) intent.getSerializableExtra("data_model");
        // The url ends with the running version's page, such as /5.0.html for version 5.0.
        assertTrue(model.url, model.url.endsWith("/" + Utils.getCurrentVersion() + ".html"));
    }

    @Test
    public void virtualNumberIsSwitchedOn() {
        MainActivity activity = openSetup("13800000045");
        View row = activity.findViewById(R.id.layout_virtual_switch);
        // The row must be visible for this signed-in user before it is clicked.
        assertTrue(row.isShown());
        row.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(CommonVirtualMobileActivity.class, intent).setup().get();
        assertNotNull(TestApp.text(CommonTests.root(page), "开启后，司机联系您时看到的是虚拟号码"));
        View switchBar = page.findViewById(R.id.switchbar_virtual);
        // The bitmap takes the switch's laid-out size, so the page must have laid the switch out
        // with nonzero width and height, or createBitmap throws.
        switchBar.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                switchBar.getWidth(), switchBar.getHeight(), android.graphics.Bitmap.Config.ARGB_8888))); // a shown frame
        TestApp.tap(switchBar);
        // The tap alone sets the stored virtual status to 1, with no settle in between.
        assertEquals(1, Preferences.getInstance().getVirtualStatus());
    }

    /** 专车免密支付: its agreement row opens the agreement; switching it on asks first, and the back end refuses the bind. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void noPasswordPayLinksItsAgreementAndTellsARefusedBind() {
        MainActivity activity = openSetup("13800000929");
        activity.findViewById(R.id.layout_car_pay_nopwd).performClick();
        // Waits up to 5000 ms for the pay page's text to show in the other frame.
        assertTrue(TestApp.until(5000, () -> TestApp.texts(activity.findViewById(R.id.other_frame)).contains("无需输入密码")));
        TestApp.frames(activity.getWindow().getDecorView(), 20); // the menu closes
        TestApp.tap(activity.findViewById(R.id.wxagent_agree_layout));
        TestApp.settle(300);
        WebViewModel agreement = (WebViewModel) shadowOf(activity).getNextStartedActivity().getSerializableExtra("data_model");
        // The agreement row opens the web page at this exact url on the back end.
        assertEquals(TestApp.backend().baseUrl() + "web/gulfstream/webapp/pages/weixin-agreement.html", agreement.url);

        View switchBar = activity.findViewById(R.id.btnPayNoPwd);
        switchBar.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                switchBar.getWidth(), switchBar.getHeight(), android.graphics.Bitmap.Config.ARGB_8888))); // a shown frame
        // Switching on does not bind at once: it first shows a dialog with the bind tips.
        TestApp.tap(switchBar);
        TestApp.settle(300);
        assertTrue(TestApp.dialogTexts().toString(), TestApp.dialogTexts().contains(activity.getString(R.string.wxagent_pay_bind_tips_content)));
        TestApp.dialog().findViewById(R.id.dialog_btn_submit).performClick();
        // Confirming sends the bind, and the back end's refusal shows up as the bind-failed text
        // in a dialog.
        assertTrue(TestApp.until(5000, () -> TestApp.dialogTexts().contains(activity.getString(R.string.wxagent_binded_fail))));
    }

    @Test
    public void refundRulesRowShowsOnlyForAVipUser() {
        MainActivity activity = openSetup("13800019004");
        View refund = activity.findViewById(R.id.layout_refund_item);
        // The row stays hidden once the VIP check answers, because this user is not yet a VIP.
        TestApp.settle(2000); // the VIP check answered
        assertFalse(refund.isShown());
        // Leaving settings lets the next opening run the VIP check again and get the back end's
        // new answer.
        activity.onBackPressed();
        TestApp.settle(1000);
        TestApp.backend().setVip("13800019004", true);
        TestApp.openMenu(activity);
        activity.findViewById(R.id.setting_layout).performClick();
        // Rechecks for up to 5000 ms, as the row shows only after the VIP answer arrives.
        assertTrue(TestApp.until(5000, () -> activity.findViewById(R.id.layout_refund_item).isShown()));
        activity.findViewById(R.id.layout_refund_item).performClick();
        WebViewModel model = (WebViewModel) shadowOf(activity).getNextStartedActivity().getSerializableExtra("data_model");
        // The row opens a web page titled with the refund rules string.
        assertEquals(activity.getString(R.string.paid_my_refund_rules), model.title);
    }

    @Test
    public void checkingForUpdatesOffersTheNewerVersionAndDownloadsIt() throws Exception {
        MainActivity activity = openSetup("13800000048");
        // A newest version of 9.9 on the back end, so the update check offers it.
        TestApp.backend().setNewestVersion("9.9");
        try {
            activity.findViewById(R.id.layout_update).performClick();
            assertTrue(TestApp.until(10000, () -> TestApp.dialogTexts().contains("发现新版本V9.9，是否立即更新？")));
            assertTrue(TestApp.dialogTexts().toString(), TestApp.dialogTexts().contains("立即更新"));
            // Confirming the update starts the download service rather than an activity.
            TestApp.dialog().findViewById(R.id.dialog_btn_submit).performClick();

            ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
            // Started services are queued on the application's shadow, which is where the download
            // intent appears.
            Intent download = app.getNextStartedService();
            assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
            // Robolectric records a started service without running it, so the test creates it and
            // delivers the start itself, with flags 0 and start id 1.
            Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
            Intent[] install = new Intent[1];
            assertTrue(TestApp.until(15000, () -> { // the installer, once the download is complete
                // Drains every activity started so far and keeps the last ACTION_VIEW one, so an
                // intent started before the installer does not hide it.
                for (Intent next; (next = app.getNextStartedActivity()) != null; ) {
                    install[0] = Intent.ACTION_VIEW.equals(next.getAction()) ? next : install[0];
                }
                return install[0] != null;
            }));
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            File apk = new File(install[0].getData().getPath()); // the download, in the app's folder on the sdcard
            // The file is passenger-9.9.apk in a didi folder; its length shows the download wrote
            // data.
            assertEquals("didi/passenger-9.9.apk", apk.getParentFile().getName() + "/" + apk.getName());
            assertTrue(apk.length() > 0);
        } finally {
            TestApp.backend().setNewestVersion(null);
        }
    }

    /** The newer version's package is gone from the server (404): the download ends in an error, and no installer opens. */
    @Test
    public void aPackageTheServerNoLongerHasEndsInAnErrorAndNoInstaller() throws Exception {
        MainActivity activity = openSetup("13800000049");
        TestApp.backend().setNewestVersion("9.8");
        try {
            activity.findViewById(R.id.layout_update).performClick();
            assertTrue(TestApp.until(10000, () -> TestApp.dialogTexts().contains("发现新版本V9.8，是否立即更新？")));
            // Reflection reaches the test back end's store and its files map, to remove the 9.8
            // package before the download starts.
            java.lang.reflect.Field store = TestApp.backend().getClass().getDeclaredField("store");
            store.setAccessible(true);
            java.lang.reflect.Field files = store.getType().getDeclaredField("files");
            files.setAccessible(true);
            Object server = store.get(TestApp.backend());
            // The removal holds the store object's monitor while changing its map.
            synchronized (server) {
                ((java.util.Map<?, ?>) files.get(server)).remove("passenger-9.8.apk");
            }
            // The update is confirmed only after the package is gone, so the download gets a 404.
            TestApp.dialog().findViewById(R.id.dialog_btn_submit).performClick();

            ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
            Robolectric.buildService(DownloadService.class, app.getNextStartedService()).create().startCommand(0, 1);
            String error = activity.getString(R.string.file_io_failed);
            // The failed download must show the file IO error string in a dialog.
            assertTrue(TestApp.until(15000, () -> TestApp.dialogTexts().contains(error)));
            // No started activity may be an ACTION_VIEW, so no installer was opened.
            for (Intent next; (next = app.getNextStartedActivity()) != null; ) {
                assertFalse(next.toString(), Intent.ACTION_VIEW.equals(next.getAction()));
            }
        } finally {
            TestApp.backend().setNewestVersion(null);
        }
    }
}
