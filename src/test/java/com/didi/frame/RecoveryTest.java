/*
 * Books an unfinished order at the back end before the app starts, then checks that the start
 * offers it in a dialog, that accepting opens the wait page for that order with its route on the
 * map, and that once it is cancelled a later start offers nothing. The back end's step time is
 * raised to an hour so no driver answers during the test, and the finally sets it back to 200 ms
 * for the tests after.
 */
package com.didi.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.didi.TestApp;
import com.didi.common.config.Preferences;
import com.didi.frame.business.OrderHelper;
import com.didi.map.MapController;
import com.didi.taxi.ui.fragment.TaxiWaitForResponseFragment;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.MapProbe;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A start with an unfinished order at the back end: the app offers it and goes back to it. */
@RunWith(RobolectricTestRunner.class)
public class RecoveryTest {

    @Before
    public void freshProcess() {
        FrameTests.freshProcess();
    }

    @After
    public void leave() {
        FrameTests.close();
    }

    @Test
    public void aStartWithAnUnfinishedBookingGoesBackToItWithItsRoute() throws Exception {
        TestApp.backend().setStepMillis(3600 * 1000L); // no driver answers within the test
        try {
            TestApp.signIn("13800000004");
            // the booking the user sent before the app was closed
            long departure = System.currentTimeMillis() / 1000 + 2 * 3600;
            // Booked through the back end's HTTP API with the signed-in token, not through the UI,
            // so the app first hears of it at start; the departure is two hours ahead in Unix
            // seconds, e.g. now at 1,000,000 gives 1,007,200.
            JSONObject booked = new JSONObject(TestApp.get("taxi/p_preorder?token=" + Preferences.getInstance().getToken()
                    + "&flat=39.9087&flng=116.3975&from_name=Start&tlat=39.9400&tlng=116.4300&to_name=End&time="
                    + departure));
            String oid = booked.getString("oid");

            TestApp.startMain();
            Dialog offer = null;
            // Polls 30 times with 500 ms each, up to fifteen seconds.
            for (int i = 0; i < 30 && offer == null; i++) { // checked a few seconds after the city is known
                TestApp.settle(500);
                offer = TestApp.dialog();
            }
            assertNotNull(offer);
            assertTrue(TestApp.texts(offer.getWindow().getDecorView()).toString(),
                    TestApp.texts(offer.getWindow().getDecorView()).contains("您有一个进行中的订单"));
            offer.findViewById(R.id.dialog_btn_submit_only).performClick();
            TestApp.settle(4000);

            assertTrue(FragmentMgr.getInstance().getCurrentFragment() instanceof TaxiWaitForResponseFragment);
            assertEquals(oid, OrderHelper.getOid());
            // Exactly one polyline is expected; its first point must match the booking's start
            // latitude and its last point the end longitude, within 1e-4 degrees.
            List<Polyline> routes = MapProbe.polylines(MapController.getMap());
            assertEquals(1, routes.size());
            List<LatLng> route = routes.get(0).getPoints();
            assertEquals(39.9087, route.get(0).latitude, 1e-4);
            assertEquals(116.4300, route.get(route.size() - 1).longitude, 1e-4);

            // cancelled meanwhile (on another phone, say): the next start has nothing to offer
            TestApp.get("taxi/p_cancelorder?token=" + Preferences.getInstance().getToken() + "&oid=" + oid);
            // close resets the statics too, so the second start behaves as a new process against
            // the same back end.
            FrameTests.close();
            TestApp.startMain();
            TestApp.settle(8000);
            assertNull(TestApp.dialog());
            assertTrue(FragmentMgr.getInstance().isTaxiRealtimeFragment());
        } finally {
            TestApp.backend().setStepMillis(200);
        }
    }
}
