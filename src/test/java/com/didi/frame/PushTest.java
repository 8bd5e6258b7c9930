/*
 * Checks the push channel end to end: after sign-in and start the connection must be up, a
 * listener registered for the driver-location message type receives the reply to a near-driver
 * request, and after unregistering it receives nothing more. The received messages go into a
 * CopyOnWriteArrayList, so both the listener's thread and the test thread can use the list.
 */
package com.didi.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.didi.TestApp;
import com.didi.car.helper.CarPushHelper;
import com.didi.frame.business.Business;
import com.didi.frame.protobuffer.GulfstreamPassengerDriverLocReq;
import com.didi.frame.protobuffer.MsgType;
import com.didi.frame.protobuffer.OrderStat;
import com.didi.frame.protobuffer.PushMessageType;
import com.didi.frame.push.Push;
import com.didi.frame.push.PushHelper;
import com.squareup.wire.Wire;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The push connection: signed in, the app is connected and the server's messages reach their listeners. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void freshProcess() {
        FrameTests.freshProcess();
    }

    @After
    public void leave() {
        FrameTests.close();
    }

    @Test
    public void theServersMessagesReachTheListenerOfTheirType() throws Exception {
        TestApp.signIn("13800000006");
        TestApp.startMain();
        TestApp.settle(2000); // the departure that the near-driver request names
        assertTrue(PushHelper.isConnected());

        // The listener is keyed by the type's int value, the same int that unregister and
        // hadRegisterReceiveListener take.
        final int type = PushMessageType.kPushMessageTypeGulfstreamPassengerDriverLocReq.getValue();
        final List<Object[]> received = new CopyOnWriteArrayList<Object[]>();
        Push.registerPushMessageReveiveListener(type, new Push.OnPushMessageReceivedListener() {
            @Override
            public void onPushMessageReceived(int msgtype, int subtype, byte[] payload) {
                received.add(new Object[] {msgtype, subtype, payload});
            }
        });
        CarPushHelper.sendLocationCallNearDrivers(Business.Taxi, 0, OrderStat.HomePage); // answered by a push
        // Polls up to 20 times with 100 ms each and stops at the first message, so the wait is
        // about two seconds at most.
        for (int i = 0; i < 20 && received.isEmpty(); i++) {
            TestApp.settle(100);
        }
        assertFalse(received.isEmpty());
        assertEquals(type, received.get(0)[0]);
        // The second value is the subtype, which must mark a push server request.
        assertEquals(MsgType.kMsgTypePushSvrReq.getValue(), received.get(0)[1]);
        // The payload holds raw protobuf bytes; Wire decodes it into the request type so the test
        // can check that it carries at least one driver location.
        GulfstreamPassengerDriverLocReq drivers = new Wire().parseFrom((byte[]) received.get(0)[2],
                GulfstreamPassengerDriverLocReq.class);
        assertFalse(drivers.loc.isEmpty());

        Push.unregisterPushMessageReceiveListener(type);
        assertFalse(Push.hadRegisterReceiveListener(type));
        // The count before the second request; with the listener gone, the second reply must leave
        // it unchanged after a second of settling.
        int count = received.size();
        CarPushHelper.sendLocationCallNearDrivers(Business.Taxi, 0, OrderStat.HomePage);
        TestApp.settle(1000);
        assertEquals(count, received.size());
    }
}
