/*
 * Tests the passenger's chat with the driver of a taxi order: text and voice messages, common
 * phrases, the unread count on the order page and a pull-down while offline. Each test first calls
 * a taxi through Steps and waits until a driver uid is stored for the order's sid before opening
 * the chat. openChat takes the intent the order page started and builds ConversationActivity by
 * hand, so MainActivity's pause and resume are also driven by hand. The driver's answers come from
 * the back end after real time has passed, so helpers sleep before settling the looper.
 */
package com.didi.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.didi.TestApp;
import com.didi.frame.MainActivity;
import com.didi.frame.business.OrderHelper;
import com.didi.im.activity.ConversationActivity;
import com.didi.im.audio.IMAudioRecorder;
import com.didi.im.component.ConversationBottomBar;
import com.didi.im.db.IMDBDataHelper;
import com.didi.im.helper.IMAudioHelper;
import com.didi.im.helper.IMFileHelper;
import com.didi.taxi.model.TaxiOrder;
import com.garvidor.didi.psnger.R;
import com.garvidor.didi.psnger.Steps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConversationTest {

    /**
     * Leaves the Steps flow and puts the back end's step interval back to 200 ms after each test,
     * so nothing set here carries into later tests.
     */
    @After
    public void stepsAsTheOthers() {
        Steps.leave();
        TestApp.backend().setStepMillis(200);
    }

    @Test
    public void theDriverAnswersInTheChatAndAnAnswerToAClosedChatIsCountedOnTheOrderPage() throws Exception {
        MainActivity main = Steps.callTaxi("13800000011", "天安门", 3000); // the driver is still on his way while they chat
        String driver = ((TextView) main.findViewById(R.id.driver_profile_name)).getText().toString();
        // The sid is read from the sendable order on each poll because it is filled in later; an
        // empty sid, or no driver uid for it, means the chat session is not there yet.
        assertTrue("the order page opens the chat session with the driver", TestApp.until(60000, () -> {
            String sid = ((TaxiOrder) OrderHelper.getSendable()).getSid();
            return !TextUtils.isEmpty(sid) && !TextUtils.isEmpty(IMDBDataHelper.queryDriverUID(sid));
        }));
        ActivityController<ConversationActivity> chat = openChat(main);
        send(chat.get(), "师傅您到哪了");
        answered();
        List<String> texts = TestApp.texts(chat.get().getWindow().getDecorView());
        // The sent text must not be the first entry, and the last entry must be the driver's
        // reply, which begins with a greeting holding the driver name read from the order page.
        int mine = texts.indexOf("师傅您到哪了");
        assertTrue(texts.toString(), mine > 0 && texts.get(texts.size() - 1).startsWith("我是" + driver + "，离您约"));

        // a voice message: the recording goes up the push file channel and is sent as the file the server keeps
        ConversationBottomBar bar = (ConversationBottomBar) chat.get().findViewById(R.id.im_bottombar);
        TestApp.text(bar, "语音").performClick();
        View talk = TestApp.text(bar, "按住 说话");
        // Both presses share the down time t; the first one is released 100 ms later by event
        // time, below the one-second minimum the existing comment names.
        long t = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10, 0));
        TestApp.settle(500);
        assertEquals("录音时间太短", TestApp.toast()); // under a second: nothing is sent
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        byte[] voice = "#!AMR\n the passenger speaks".getBytes();
        // The sound is written into the recorder's file while the press is held, then 1.2 seconds
        // of real time pass before the up event stamped t + 1200.
        microphone(voice);
        sleep(1200);
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 10, 10, 0));
        TestApp.settle(2000);
        // Exactly one file is left in the audio directory, and the server must give back the same
        // bytes under files/ plus that file's name, so the upload kept the content whole.
        File[] sent = IMFileHelper.getAudioDir().listFiles();
        assertEquals(1, sent.length);
        assertArrayEquals(voice, download(TestApp.backend().baseUrl() + "files/" + sent[0].getName()));
        assertTrue(TestApp.texts(chat.get().getWindow().getDecorView()).contains("1\'\'"));
        // Switches the bar back to the keyboard, so the next send types into its text field.
        TestApp.text(bar, "键盘").performClick();

        // the next answer comes when the chat is closed: the order page counts it
        send(chat.get(), "好的");
        // The chat is torn down and MainActivity, paused by hand in openChat, is resumed by hand
        // so it acts as the screen in front again.
        chat.pause().stop().destroy();
        new Instrumentation().callActivityOnResume(main);
        TestApp.settle(500); // the order page reads the count it knows (0) before the answer comes
        answered();
        // One answer came while the chat was closed, so the badge is visible and shows 1.
        TextView unread = (TextView) main.findViewById(R.id.driver_profile_im_txt_unread);
        assertTrue(unread.isShown());
        assertEquals("1", unread.getText().toString());

        chat = openChat(main);
        TestApp.settle(1000);
        texts = TestApp.texts(chat.get().getWindow().getDecorView());
        // On reopening, the message sent before closing is second to last, with the driver's
        // answer to it last.
        assertEquals(texts.toString(), "好的", texts.get(texts.size() - 2));
        chat.pause().stop().destroy();
        new Instrumentation().callActivityOnResume(main);
        TestApp.settle(500);
        // After the chat has been seen again, the resumed order page hides its unread badge.
        assertFalse(unread.isShown());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aCommonPhraseIsSentAndTheChatStaysWhole() throws Exception {
        MainActivity main = Steps.callTaxi("13800000012", "天安门", 3000);
        assertTrue(TestApp.until(60000, () -> !TextUtils.isEmpty(IMDBDataHelper.queryDriverUID(((TaxiOrder) OrderHelper.getSendable()).getSid()))));
        ConversationActivity chat = openChat(main).get();
        TestApp.tap(TestApp.text(chat.findViewById(R.id.im_bottombar), "常用语"));
        TestApp.settle(500);
        // The phrase list is the content of the latest popup window; its first row is kept to look
        // for in the chat and then tapped.
        TextView phrase = (TextView) ((ListView) shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0);
        String said = phrase.getText().toString();
        TestApp.tap(phrase);
        View page = chat.getWindow().getDecorView(); // the popup closed: the page shows the phrase, and the driver's answer after it
        boolean sent = TestApp.until(10000, () -> {
            List<String> texts = TestApp.texts(page);
            // An index above 0 and below the last one means the phrase is neither the first nor
            // the last text, so an answer follows it.
            return texts.indexOf(said) > 0 && texts.indexOf(said) < texts.size() - 1;
        });
        assertTrue(TestApp.texts(page).toString(), sent);
    }

    /** Offline, a pull-down of the chat loads what the phone keeps, and its "refreshing" header goes again. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void anOfflinePullDownEndsItsRefresh() throws Exception {
        MainActivity main = Steps.callTaxi("13800000014", "天安门", 3000);
        assertTrue(TestApp.until(60000, () -> !TextUtils.isEmpty(IMDBDataHelper.queryDriverUID(((TaxiOrder) OrderHelper.getSendable()).getSid()))));
        ConversationActivity chat = openChat(main).get();
        // The active network info is kept and replaced by null to take the phone offline; the
        // finally block puts it back even when the assertion fails.
        ConnectivityManager network = (ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        try {
            ListView list = (ListView) chat.findViewById(R.id.im_conversation_listview);
            TestApp.drag(list, 400);
            TestApp.settle(500);
            // The list's first child is the pull-to-refresh header; a negative top padding means
            // it has been folded out of view again.
            TextView header = (TextView) list.getChildAt(0);
            assertTrue("the refreshing header folds up again: " + header.getText(), header.getPaddingTop() < 0);
        } finally {
            shadowOf(network).setActiveNetworkInfo(online);
        }
    }

    /**
     * Taps the chat button and expects a started intent; MainActivity is paused before the chat is
     * set up, as when a real screen covers it, and the chat gets a second to load its messages.
     */
    private static ActivityController<ConversationActivity> openChat(MainActivity main) {
        TestApp.tap(main.findViewById(R.id.driver_profile_im));
        TestApp.settle(300);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull("the chat opens", intent);
        new Instrumentation().callActivityOnPause(main);
        ActivityController<ConversationActivity> chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup();
        TestApp.settle(1000);
        return chat;
    }

    private static void send(ConversationActivity chat, String text) {
        ConversationBottomBar bar = (ConversationBottomBar) chat.findViewById(R.id.im_bottombar);
        ((EditText) bar.getChildAt(1)).setText(text);
        TestApp.text(bar, "发送").performClick();
        TestApp.settle(500);
    }

    /** The driver takes a moment to answer. */
    private static void answered() {
        // Sleeps real time first, since the answer is timed by the back end, then settles the
        // looper so the answer reaches the screen.
        sleep(1500);
        TestApp.settle(1000);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it; the sleep only ends early.
            Thread.currentThread().interrupt();
        }
    }

    /** What the microphone records into the recorder's file (the recorder stand-in of Robolectric writes none). */
    private static void microphone(byte[] sound) throws Exception {
        // Reads the static recorder held by IMAudioHelper through reflection and writes the sound
        // to the path in its mFilePath field; it is called after the press starts, while a
        // recording is running.
        Field recorder = IMAudioHelper.class.getDeclaredField("sRecorder");
        recorder.setAccessible(true);
        Field path = IMAudioRecorder.class.getDeclaredField("mFilePath");
        path.setAccessible(true);
        try (FileOutputStream out = new FileOutputStream((String) path.get(recorder.get(null)))) {
            out.write(sound);
        }
    }

    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies in 4 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
