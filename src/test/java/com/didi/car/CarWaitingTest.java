package com.didi.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.didi.TestApp;
import com.didi.common.config.Preferences;
import com.didi.frame.MainActivity;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.protobuffer.PushMessageType;
import com.didi.frame.protobuffer.TimelyRemindReq;
import com.garvidor.didi.psnger.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.didi.car.CarWaitingTest") // a sandbox of its own: the app's statics start fresh, as after its exit
public class CarWaitingTest {

    private MainActivity main;

    @Before
    public void noDriverAnswers() {
        TestApp.backend().setStepMillis(600000); // the dispatch stand-in finds no driver during the test
    }

    @After
    public void usualDriver() {
        CarSteps.quit(main);
    }

    /**
     * No driver answers: the back end's prompt to wait longer reads under the title bar, its title
     * alone as it carries no button texts; the wait times out to the resend page, the order is sent again, then cancelled.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aWaitTimesOutIsResentAndCancelled() throws Exception {
        main = CarSteps.start("13800000023");
        String oid = CarSteps.sendRealtimeOrder(main, "专车", "王府井");
        assertEquals("CarWaitForResponseFragment", CarSteps.page());
        assertTrue(CarSteps.screen(main).toString(), CarSteps.screen(main).contains("已选1种")); // the default 舒适型, as sent
        String token = Preferences.getInstance().getToken();
        assertEquals(7, CarSteps.orderAtBackend(oid, token).getInt("status"));
        TestApp.push("13800000023", PushMessageType.kPushMessageTypeTimelyRemindReq, new TimelyRemindReq.Builder()
                .msg_type(1).msg_value("5").order_id(oid).title("是否愿意多等5分钟？").build()); // the drawer opens
        CarSteps.frames(main, 1000);
        View bar = main.findViewById(R.id.car_wait_for_response_info_bar);
        int[] prompt = new int[2];
        TestApp.text(bar, "是否愿意多等5分钟？").getLocationInWindow(prompt);
        assertTrue(prompt[1] >= main.findViewById(R.id.title_bar_frame).getBottom()); // not under the title bar
        assertEquals(Arrays.asList("是否愿意多等5分钟？"), TestApp.texts(bar)); // no button texts: no 取消 / 确定

        CarSteps.fastForward(300 * 1000);
        assertTrue(CarSteps.page(), CarSteps.waitFor("CarResendFragment", 10000));

        // sent again: the same order waits again at the back end
        assertTrue(CarSteps.until(10000, () -> main.findViewById(R.id.confirm).isShown()));
        main.findViewById(R.id.confirm).performClick();
        assertTrue(CarSteps.waitFor("CarWaitForResponseFragment", 10000));
        String again = OrderHelper.getOid();
        assertEquals(7, CarSteps.orderAtBackend(again, token).getInt("status"));

        TestApp.click(main.getWindow().getDecorView(), "取消订单");
        CarSteps.frames(main, 500);
        CarSteps.tapDialog("确认取消");
        assertTrue(CarSteps.waitFor("CarRealtimeFragment", 10000));
        JSONObject order = CarSteps.orderAtBackend(again, token);
        assertEquals(6, order.getInt("status"));
        assertEquals(1, order.getInt("isCancel"));
    }
}
