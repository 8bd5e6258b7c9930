/*
 * Drives the taxi home's call paths through touches: the voice button held, slid and released, the
 * first-use notice for voice mode, and the text call through the confirm page's control panel of
 * tip, wait time, car pool and remark. voiceHome brings a signed-in home into voice mode; it skips
 * the switch when the voice button already shows, because an earlier start can leave voice mode
 * on, and it dismisses the notice if one appears. Tests read the outcome from FragmentMgr's
 * current fragment, OrderHelper's sendable order and the test back end.
 */
package com.didi.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.didi.TestApp;
import com.didi.common.config.Preferences;
import com.didi.common.ui.remark.RemarkActivity;
import com.didi.frame.business.Business;
import com.didi.frame.business.InputType;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.carpool.CarPoolHelper;
import com.didi.frame.carpool.CarPoolOperator;
import com.didi.frame.controlpanel.ControlPanelHelper;
import com.didi.frame.price.PriceOperator;
import com.didi.frame.realtime.RealTimeCallViewHelper;
import com.didi.frame.remark.RemarkOperator;
import com.didi.frame.wait.WaitOperator;
import com.didi.taxi.model.TaxiOrder;
import com.didi.taxi.ui.fragment.TaxiWaitForResponseFragment;
import com.garvidor.didi.psnger.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The home's voice call (hold, speak, release) and the control panel of the confirm page. */
@RunWith(RobolectricTestRunner.class)
public class RealtimeCallTest {

    @Before
    public void freshProcess() {
        FrameTests.freshProcess();
    }

    @After
    public void leave() {
        FrameTests.close();
    }

    /** The taxi home in voice mode: the channel button, past its first-use notice. */
    private static MainActivity voiceHome() {
        return voiceHome("13800000002");
    }

    private static MainActivity voiceHome(String phone) {
        TestApp.signIn(phone);
        MainActivity activity = TestApp.startMain();
        TestApp.settle(2000); // the first location fix on the home: address and city
        // The channel button is tapped only when the voice button is hidden, because a tap in
        // voice mode switches back to text.
        if (activity.findViewById(R.id.bottom_bar_nowcall_layout).isShown()) { // the voice mode an earlier start left
            return activity;
        }
        FrameTests.tap(activity.findViewById(R.id.bottom_bar_channel_img));
        // The notice appears only when voice is first chosen, so a null dialog is expected and
        // skipped.
        Dialog notice = TestApp.dialog();
        if (notice != null) {
            notice.findViewById(R.id.dialog_btn_submit_only).performClick();
            TestApp.settle(300);
        }
        return activity;
    }

    /** The voice mode's first-use notice closed with Back: the channel button still switches to voice. */
    @Test
    public void theVoiceNoticeClosedWithBackLeavesTheChannelButtonWorking() {
        TestApp.signIn("13800000002");
        Preferences.getInstance().setFirstClickVoide(true); // the notice not seen yet
        MainActivity activity = TestApp.startMain();
        TestApp.settle(2000);
        View channel = activity.findViewById(R.id.bottom_bar_channel_img);
        View voice = activity.findViewById(R.id.bottom_bar_nowcall_layout);
        if (voice.isShown()) { // the voice mode that an earlier start left: back to text first
            FrameTests.tap(channel);
            TestApp.settle(1000);
        }
        FrameTests.tap(channel);
        Dialog notice = TestApp.dialog();
        assertNotNull("the first-use notice", notice);
        // Back dismisses the notice instead of its button, which is the path under test.
        notice.onBackPressed();
        TestApp.settle(300);
        TestApp.pause();
        // The second tap comes after the notice is gone; voice must now show, so Back did not
        // leave the button doing nothing.
        FrameTests.tap(channel);
        TestApp.settle(1000);
        assertTrue(voice.isShown());
    }

    /**
     * The finger stays down without the looper running: the recording's endless mic animation lets
     * the host's clock race to the recording's time limit.
     */
    @Test
    public void holdingTheVoiceButtonCallsWithTheVoiceAndSlidingUpCancels() {
        MainActivity activity = voiceHome();
        View hold = activity.findViewById(R.id.bottom_bar_nowcall_layout);
        View voice = activity.findViewById(R.id.realtime_voice_call_view);

        // press and release are separate ACTION_DOWN and ACTION_UP events, so the recording view
        // shows while the finger is down and the finger can be moved in between.
        FrameTests.press(hold);
        assertTrue(voice.isShown());
        FrameTests.moveTo(activity.findViewById(R.id.voice_receiving_img)); // up onto the cancel target
        FrameTests.release(hold);
        // Released over the cancel target, the voice view hides and the home stays, with no
        // confirm page.
        TestApp.settle(1000);
        assertFalse(voice.isShown());
        assertTrue(FragmentMgr.getInstance().isTaxiRealtimeFragment());

        FrameTests.press(hold);
        assertTrue(voice.isShown());
        FrameTests.moveTo(hold); // a finger that stays on the button
        FrameTests.release(hold);
        TestApp.settle(1000);
        assertTrue(FragmentMgr.getInstance().isTaxiConfirmFragment());
        // The order carries the voice input type and the file at the recorder's path, so the
        // recording is what will be sent, not text.
        TaxiOrder order = OrderHelper.getSendableByBusiness(Business.Taxi);
        assertEquals(InputType.Voice, order.getInputType());
        assertEquals(RealTimeCallViewHelper.getVoicePath(), order.getVoiceFile().getPath());
        assertTrue(ControlPanelHelper.isShown());
        View businesses = activity.findViewById(R.id.switcher_panel_layout_content);
        assertFalse(TestApp.texts(businesses).contains("代驾")); // no designated driver here

        activity.onBackPressed(); // back home: the panel goes, the switcher has all its businesses again
        TestApp.settle(1500);
        assertTrue(FragmentMgr.getInstance().isTaxiRealtimeFragment());
        assertFalse(ControlPanelHelper.isShown());
        // All three labels return after Back, so the designated-driver item was hidden only while
        // the panel showed.
        assertTrue(TestApp.texts(businesses).containsAll(Arrays.asList("出租车", "专车", "代驾")));
    }

    /** A recording cancelled by sliding up: the next one, held and let go on the button, calls. */
    @Test
    public void aVoiceCallAfterACancelledOneCalls() {
        MainActivity activity = voiceHome("13800005903");
        View hold = activity.findViewById(R.id.bottom_bar_nowcall_layout);
        FrameTests.press(hold);
        FrameTests.moveTo(activity.findViewById(R.id.voice_receiving_img)); // up onto the cancel target
        FrameTests.release(hold);
        TestApp.settle(1000);
        assertTrue(FragmentMgr.getInstance().isTaxiRealtimeFragment());

        // Press then release with no move leaves the finger on the button; this time the call must
        // reach the confirm page, so the cancelled recording left nothing that blocks the next
        // one.
        FrameTests.press(hold);
        FrameTests.release(hold);
        TestApp.settle(1000);
        assertTrue(FragmentMgr.getInstance().isTaxiConfirmFragment());
    }

    @Test
    public void theControlPanelChoicesGoWithTheOrder() throws Exception {
        TestApp.signIn("13800000002");
        MainActivity activity = TestApp.startMain();
        TestApp.settle(2000);
        // The text call opens the place search, and pickPlace chooses the destination that leads
        // to the confirm page.
        FrameTests.tap(activity.findViewById(R.id.bottom_bar_textcall_layout));
        TestApp.pickPlace(activity, "西直门");
        assertTrue(FragmentMgr.getInstance().isTaxiConfirmFragment());
        View panel = activity.findViewById(R.id.control_panel);
        assertTrue(panel.isShown());

        // Each operator's trigger opens its list and a tap on a label picks from it; all three
        // labels must still show on the panel afterwards.
        FrameTests.tap(PriceOperator.getInstance().getTrigger());
        FrameTests.tap(TestApp.text(panel, "10元"));
        FrameTests.tap(WaitOperator.getInstance().getTrigger());
        FrameTests.tap(TestApp.text(panel, "15分钟"));
        FrameTests.tap(CarPoolOperator.getInstance().getTrigger());
        FrameTests.tap(TestApp.text(panel, "愿意拼车"));
        assertNotNull(TestApp.text(panel, "10元"));
        assertNotNull(TestApp.text(panel, "15分钟"));
        assertNotNull(TestApp.text(panel, "愿意拼车"));

        FrameTests.tap(RemarkOperator.getInstance().getTrigger());
        // The shadow records the remark page's intent without starting it, so the page is built
        // from that intent and driven through setup, input and confirm.
        Intent remarkPage = shadowOf(activity).getNextStartedActivity();
        assertEquals(RemarkActivity.class.getName(), remarkPage.getComponent().getClassName());
        ActivityController<RemarkActivity> remark = Robolectric.buildActivity(RemarkActivity.class, remarkPage).setup();
        TestApp.find(remark.get().getWindow().getDecorView(), EditText.class).setText("有大件行李");
        TestApp.text(remark.get().getWindow().getDecorView(), "确定").performClick();
        // The remark page is torn down and the looper run before the panel is checked for the
        // filled marker.
        remark.pause().stop().destroy();
        TestApp.settle(300);
        assertNotNull(TestApp.text(panel, "已填写"));

        FrameTests.tap(ControlPanelHelper.getConfirmText());
        TestApp.settle(2000);
        assertTrue(FragmentMgr.getInstance().getCurrentFragment() instanceof TaxiWaitForResponseFragment);
        TaxiOrder order = OrderHelper.getSendableByBusiness(Business.Taxi);
        // Wait time and car pool are read from the app's state, while tip and remark are read from
        // the order that the back end stored, fetched by oid with the user's token.
        assertEquals(15, order.getWaitTime());
        assertEquals(1, CarPoolHelper.getCarPoolType());
        JSONObject sent = new JSONObject(TestApp.get("taxi/p_getorderdetail?token=" + Preferences.getInstance().getToken()
                + "&oid=" + OrderHelper.getOid()));
        assertEquals(sent.toString(), 10, sent.getInt("tip"));
        assertEquals("有大件行李", sent.getString("extraInfo"));
    }

    /** 确认 with the tip choices open waits five seconds; back home before that, no order goes out. */
    @Test
    public void confirmWithTheTipsOpenThenBackHomeSendsNoOrder() {
        TestApp.signIn("13800000008");
        MainActivity activity = TestApp.startMain();
        TestApp.settle(2000);
        if (activity.findViewById(R.id.bottom_bar_nowcall_layout).isShown()) { // the voice mode an earlier start left
            FrameTests.tap(activity.findViewById(R.id.bottom_bar_channel_img));
            TestApp.settle(1000);
        }
        FrameTests.tap(activity.findViewById(R.id.bottom_bar_textcall_layout));
        TestApp.pickPlace(activity, "西直门");
        FrameTests.tap(PriceOperator.getInstance().getTrigger());
        assertTrue(PriceOperator.isOpen());
        // Confirm is pressed while the tip list is still open.
        FrameTests.tap(ControlPanelHelper.getConfirmText());
        TestApp.settle(1000);
        // The title bar's left button goes back home within the wait.
        FrameTests.tap(activity.findViewById(R.id.title_bar_btn_left));
        // Seven seconds is past the five-second wait, so a queued order would have reached the
        // back end by now.
        TestApp.settle(7000);
        assertTrue(FragmentMgr.getInstance().isTaxiRealtimeFragment());
        // A null lastOrder means the back end holds no taxi order for this number.
        assertNull(TestApp.backend().lastOrder("13800000008", "taxi"));
    }
}
