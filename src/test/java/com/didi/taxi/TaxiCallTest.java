/*
 * Robolectric tests that drive the main activity through three ways of calling a taxi: a typed
 * destination, a held voice button, and an outside app's recording delivered by intent. Each test
 * starts from the taxi home with its own phone number and waits for TaxiConfirmFragment. The first
 * two tests then confirm the order and read it back from the back end with TaxiTrip.detail,
 * comparing the stored fields with the app's local TaxiOrder. The third test checks the recording
 * instead: the local order's input type and voice file, and that the other file in the recording's
 * folder still exists.
 */
package com.didi.taxi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.didi.TestApp;
import com.didi.common.model.ExternalData;
import com.didi.frame.MainActivity;
import com.didi.frame.business.InputType;
import com.garvidor.didi.psnger.R;
import com.didi.taxi.model.TaxiOrder;
import com.didi.taxi.ui.fragment.TaxiConfirmFragment;
import com.didi.taxi.ui.fragment.TaxiWaitForResponseFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Calling a taxi from the home page. */
@RunWith(RobolectricTestRunner.class)
public class TaxiCallTest {

    @Test
    public void textCallSendsTheOrderFromTheHomeToTheDestination() throws Exception {
        // Each test signs in with a different number, so their orders on the back end stay apart.
        MainActivity main = TaxiTrip.home("13800000801", TaxiTrip.NO_DRIVER);
        TaxiTrip.toConfirm(main, "西单");
        assertTrue(TaxiTrip.page() instanceof TaxiConfirmFragment);
        TaxiOrder order = TaxiTrip.order();
        String to = order.getEndDisplayName();
        // The order's end display name must appear as text somewhere under the page root, not only
        // in the model.
        assertNotNull(TestApp.text(TaxiTrip.root(main), to));

        TaxiTrip.confirm();
        assertTrue(TaxiTrip.page() instanceof TaxiWaitForResponseFragment);
        // Confirming must leave no dialog open when the waiting page shows.
        assertNull(TestApp.dialog());
        assertNotNull(TestApp.text(TaxiTrip.root(main), "等待应答"));
        // Reading the back end's copy checks what was actually sent, not just what the app holds
        // locally.
        JSONObject sent = TaxiTrip.detail(order.getOid());
        assertEquals(0, sent.getInt("status"));
        assertEquals(order.getStartDisplayName(), sent.getString("from_name"));
        assertEquals(to, sent.getString("to_name"));
        // The latitude passes through JSON as a double, so it is compared within 1e-6.
        assertEquals(order.getEndLatDouble(), sent.getDouble("tlat"), 1e-6);
    }

    @Test
    public void voiceCallSendsTheRecordedOrder() throws Exception {
        MainActivity main = TaxiTrip.home("13800000802", TaxiTrip.NO_DRIVER);
        main.findViewById(R.id.bottom_bar_channel_img).performClick(); // to the voice call
        TestApp.settle(1000);
        Dialog notice = TestApp.dialog(); // first use
        // The notice may or may not appear, so it is dismissed only when present and the test runs
        // either way.
        if (notice != null) {
            notice.findViewById(R.id.dialog_btn_submit_only).performClick();
            TestApp.settle(300);
        }
        View hold = main.findViewById(R.id.bottom_bar_nowcall_layout);
        // Down and up share the start time t, and the up event is stamped t + 3000, so the view
        // sees a 3000 ms hold at point (5, 5).
        long t = SystemClock.uptimeMillis();
        hold.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        hold.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, 5, 5, 0));
        TestApp.settle(1000);
        assertTrue(TaxiTrip.page() instanceof TaxiConfirmFragment);
        TaxiTrip.confirm();
        assertTrue(TaxiTrip.page() instanceof TaxiWaitForResponseFragment);
        JSONObject sent = TaxiTrip.detail(TaxiTrip.order().getOid());
        assertEquals(0, sent.getInt("input")); // a voice order
        assertEquals(TaxiTrip.order().getStartDisplayName(), sent.getString("from_name"));
        // A voice order carries no typed destination, so its to_name is the empty string.
        assertEquals("", sent.getString("to_name"));
    }

    /**
     * A voice assistant hands its recording to the running app: the order comes to the confirm page as a
     * voice order with that recording, and the assistant's folder keeps its other files.
     */
    @Test
    public void anOutsideAppsRecordingCallsAVoiceOrderAndLeavesItsFolder() throws Exception {
        MainActivity main = TaxiTrip.home("13800000804", TaxiTrip.NO_DRIVER);
        // A temporary folder holds the recording plus a second file, which must survive the call.
        File folder = Files.createTempDirectory("assistant").toFile();
        File voice = new File(folder, "call.amr"), other = new File(folder, "notes.txt");
        // A 4096-byte recording filled with 7 lets the order's voice file be compared byte for
        // byte.
        byte[] recording = new byte[4096];
        Arrays.fill(recording, (byte) 7);
        Files.write(voice.toPath(), recording);
        Files.write(other.toPath(), "keep".getBytes("UTF-8"));
        ExternalData data = new ExternalData();
        data.orderType = 0;
        data.source = ExternalData.Source.HUAWEI.name();
        data.voicePath = voice.getPath();
        data.voiceTime = 5;
        Intent intent = new Intent(main, MainActivity.class).putExtra("externaldata", data);
        // onNewIntent is protected, so it is called through reflection to deliver the intent to
        // the already running activity.
        ReflectionHelpers.callInstanceMethod(main, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        // The order is prepared asynchronously, so the test polls for up to 15000 ms for the
        // confirm page.
        assertTrue(TestApp.until(15000, () -> TaxiTrip.page() instanceof TaxiConfirmFragment));
        assertEquals(InputType.Voice, TaxiTrip.order().getInputType());
        assertArrayEquals(recording, Files.readAllBytes(TaxiTrip.order().getVoiceFile().toPath()));
        assertTrue(other.exists());
    }
}
