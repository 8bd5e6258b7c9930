package com.didi;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.didi.common.config.Preferences;
import com.didi.common.ui.fragment.SplashFragment;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as it starts itself: the back-end stand-in on free ports, the debug url file that
 * MainActivity.urlDebug reads pointing at it, then MainActivity with its Application.
 */
public final class TestApp {

    private static Backend sBackend;

    private TestApp() {
    }

    public static synchronized Backend backend() {
        if (sBackend == null) {
            try {
                sBackend = Backend.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            sBackend.setStepMillis(200);
        }
        return sBackend;
    }

    /** A returning user: the sign-in that CommonLoginFragment stores, for the phone, before the start. */
    public static void signIn(String phone) {
        String[] tokenAndPid = backend().signIn(phone);
        Preferences.getInstance().setToken(tokenAndPid[0]);
        Preferences.getInstance().setPsngrId(tokenAndPid[1]);
        Preferences.getInstance().setPhone(phone);
    }

    /** startMain, then the splash's time until the home page shows. */
    public static MainActivity startMain() {
        MainActivity activity = launch();
        for (int i = 0; i < 40 && (FragmentMgr.getInstance().getCurrentFragment() == null
                || FragmentMgr.getInstance().getCurrentFragment() instanceof SplashFragment); i++) {
            settle(100);
        }
        settle(300);
        return activity;
    }

    /** The launcher starts MainActivity; three seconds of the splash pass. */
    public static MainActivity launch() {
        if (Boolean.getBoolean("log")) {
            ShadowLog.stream = System.out;
        }
        try {
            backend().writeSettings(Environment.getExternalStorageDirectory());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(3000);
        return activity;
    }

    /** Runs the main looper for about ms of app time, giving worker threads real time too. */
    public static void settle(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long t = 0; t < ms; t += 50) {
            looper.idleFor(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        looper.idle();
    }

    /** The texts of the shown text views under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            String text = String.valueOf(((TextView) view).getText()).trim();
            if (text.length() > 0) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
