package com.didi.frame;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.didi.TestApp;
import com.didi.frame.business.Business;
import com.didi.frame.switcher.SwitcherView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void homeShowsTheSwitcherWithItsBusinesses() {
        MainActivity activity = TestApp.startMain();
        SwitcherView switcher = find(activity.getWindow().getDecorView(), SwitcherView.class);
        assertTrue(switcher != null && switcher.isShown());
        assertTrue(switcher.hasBusines(Business.Taxi) && switcher.hasBusines(Business.Car));
        List<String> texts = TestApp.texts(switcher);
        assertTrue(texts.toString(), texts.contains("出租车") && texts.contains("专车"));
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
