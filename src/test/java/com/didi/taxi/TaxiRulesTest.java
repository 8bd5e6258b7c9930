/*
 * Unit tests for two helpers the order flow depends on, called directly rather than through the
 * UI. TaxiPushHelper.onReceiveLocateMsg decodes a serialized CdntSvrDownReq and reports, through a
 * listener, the TaxiOrderState of the entry whose local_id matches the order id.
 * TaxiOrderResendHelper keeps a serial from start() and counts the resends that check() allows.
 */
package com.didi.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.didi.TestApp;
import com.didi.frame.protobuffer.CdntSvrDownReq;
import com.didi.frame.protobuffer.Coordinate;
import com.didi.frame.protobuffer.PeerCoordinateInfo;
import com.didi.taxi.helper.TaxiOrderResendHelper;
import com.didi.taxi.helper.TaxiPushHelper;
import com.didi.taxi.model.TaxiOrderState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the order flow rests on: the driver position pushed for an order, the resend of a failed send. */
@RunWith(RobolectricTestRunner.class)
public class TaxiRulesTest {

    /**
     * The listener's states are gathered in a list and the looper is settled for 50 ms; exactly
     * one callback per push is required, even when no entry matches the order.
     */
    private static TaxiOrderState received(CdntSvrDownReq push, String oid) {
        final List<TaxiOrderState> got = new ArrayList<TaxiOrderState>();
        TaxiPushHelper.onReceiveLocateMsg(push.toByteArray(), new TaxiPushHelper.OnDriverPositionReceivedListener() {
            @Override
            public void onDriverPostionReceived(TaxiOrderState state) {
                got.add(state);
            }
        }, oid);
        TestApp.settle(50);
        assertEquals(1, got.size());
        return got.get(0);
    }

    @Test
    public void positionPushTakesTheEntryOfTheOrderInKilometres() {
        // One push carries two entries; the order id passed to received selects one by local_id.
        PeerCoordinateInfo other = new PeerCoordinateInfo.Builder().local_id("7").distance(90).wait_time(1)
                .is_arrived_limited(true).coordinate(new Coordinate.Builder().x(116.1).y(39.1).build()).build();
        PeerCoordinateInfo mine = new PeerCoordinateInfo.Builder().local_id("8").distance(1250).wait_time(3)
                .is_arrived_limited(false).coordinate(new Coordinate.Builder().x(116.4).y(39.9).build()).build();
        CdntSvrDownReq push = new CdntSvrDownReq.Builder().peer_coordinate_infos(Arrays.asList(other, mine)).build();

        TaxiOrderState state = received(push, "8");
        assertEquals("1.3", state.position.distance); // 1250 m, half up
        assertEquals(3, state.position.arrivedTime);
        // The coordinate's y is read as latitude and x as longitude.
        assertEquals(39.9, state.position.getLatDouble(), 1e-9);
        assertEquals(116.4, state.position.getLngDouble(), 1e-9);
        assertFalse(state.isArrieved);

        state = received(push, "7");
        // 90 m becomes 0.09 km, which rounds up to "0.1".
        assertEquals("0.1", state.position.distance);
        // isArrieved follows the matching entry's is_arrived_limited flag.
        assertTrue(state.isArrieved);

        state = received(push, "9"); // no entry of the order
        assertNull(state.position);
        assertFalse(state.isArrieved);
    }

    @Test
    public void failedSendIsResentThreeTimesWithItsSerial() {
        // start() sets a serial, which must stay the same across every resend.
        TaxiOrderResendHelper.start();
        String serial = TaxiOrderResendHelper.getTimeTemp();
        // The first three checks return false, each meaning send again; the fourth returns true,
        // and so does every later check.
        for (int i = 0; i < 3; i++) {
            assertFalse(TaxiOrderResendHelper.check()); // send again
            assertEquals(serial, TaxiOrderResendHelper.getTimeTemp());
        }
        assertTrue(TaxiOrderResendHelper.check()); // no more: the error is shown
        assertTrue(TaxiOrderResendHelper.check());
    }
}
