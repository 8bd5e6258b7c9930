package com.didi.topic;

import static org.junit.Assert.assertTrue;

import com.didi.TestApp;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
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

    /** The back end runs topic in Beijing, the test location's city: its address answer opens it. */
    @Test
    public void theCitysTopicShowsInTheSwitcherAndItsPageOpens() {
        TestApp.backend().setTopic(1, true);
        MainActivity main = Steps.start("13800019003");
        assertTrue("the switcher takes the topic when the address comes",
                TestApp.until(60000, () -> TestApp.text(main.getWindow().getDecorView(), "话题") != null));
        Steps.switchTo(main.getWindow().getDecorView(), "话题");
        assertTrue(FragmentMgr.getInstance().isTopicRealtimeFragment());
    }
}
