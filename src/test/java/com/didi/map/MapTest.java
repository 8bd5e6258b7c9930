package com.didi.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.didi.TestApp;
import com.didi.common.util.Utils;
import com.didi.frame.FragmentMgr;
import com.didi.frame.FrameTests;
import com.didi.frame.MainActivity;
import com.didi.frame.departure.DepartureHelper;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.MapProbe;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** The home map: my location, the nearby drivers, and a pin moved by dragging the map. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    @Before
    public void freshProcess() {
        FrameTests.freshProcess();
    }

    @After
    public void leave() {
        FrameTests.close();
    }

    @Test
    public void myLocationAndNearbyDriversShowAndDraggingMovesThePinWithItsAddress() {
        TestApp.signIn("13800000005");
        MainActivity main = TestApp.startMain();
        List<Marker> drivers = markers("near_driver");
        for (int i = 0; i < 40 && drivers.isEmpty(); i++) { // past the splash, then the drivers round
            TestApp.settle(500);
            drivers = markers("near_driver");
        }
        assertTrue(FragmentMgr.getInstance().isTaxiRealtimeFragment());
        LatLng me = markers("my_location").get(0).getPosition();
        assertEquals(Backend.TEST_LAT, me.latitude, 1e-6);
        assertEquals(Backend.TEST_LNG, me.longitude, 1e-6);
        assertFalse(drivers.isEmpty());
        for (Marker driver : drivers) {
            LatLng at = driver.getPosition();
            assertTrue(Utils.distance(at.latitude, at.longitude, me.latitude, me.longitude) <= 5000);
        }

        String before = DepartureHelper.getDepartName();
        View map = main.findViewById(R.id.map_view);
        drag(map, 0, 150);
        TestApp.settle(1000);
        drag(map, 0, 150);
        TestApp.settle(2000);
        LatLng center = MapController.getMapCenterPosition();
        assertTrue(center.latitude > me.latitude); // the finger pulled the map down: the view went north
        assertNotEquals(before, DepartureHelper.getDepartName());
        assertEquals(center.latitude, DepartureHelper.getLat(), 1e-3);
        assertTrue(DepartureHelper.getDepartName(), DepartureHelper.getDepartName().startsWith("北京市"));

        View back = main.findViewById(R.id.located_icon); // shown once the map was dragged
        assertTrue(back.isShown());
        back.performClick();
        TestApp.settle(500);
        assertEquals(me.latitude, MapController.getMapCenterPosition().latitude, 1e-6);
    }

    /** The home's own recentring on its first address is no drag of the user's: his first drag already moves the pin. */
    @Test
    @Config(instrumentedPackages = "com.didi.map.MapTest.theFirstDrag") // a sandbox of its own: the map's markers start fresh, as in a new process
    public void theFirstDragMovesThePin() {
        TestApp.signIn("13800000007");
        MainActivity main = TestApp.startMain();
        for (int i = 0; i < 40 && markers("near_driver").isEmpty(); i++) { // past the splash, then the drivers round
            TestApp.settle(500);
        }
        assertTrue(FragmentMgr.getInstance().isTaxiRealtimeFragment());
        LatLng me = markers("my_location").get(0).getPosition();
        drag(main.findViewById(R.id.map_view), 0, 150);
        TestApp.settle(2000);
        LatLng center = MapController.getMapCenterPosition();
        assertTrue(center.latitude > me.latitude); // the finger pulled the map down: the view went north
        TestApp.until(10000, () -> Math.abs(center.latitude - DepartureHelper.getLat()) < 1e-3); // its address is asked for
        assertEquals(center.latitude, DepartureHelper.getLat(), 1e-3);
    }

    private static List<Marker> markers(String title) {
        List<Marker> found = new ArrayList<Marker>();
        for (Marker marker : MapProbe.markers(MapController.getMap())) {
            if (title.equals(marker.getTitle())) {
                found.add(marker);
            }
        }
        return found;
    }

    /** A finger pulls the map by dx, dy pixels from its centre, through the window. */
    private static void drag(View map, int dx, int dy) {
        int[] at = new int[2];
        map.getLocationInWindow(at);
        float x = at[0] + map.getWidth() / 2f, y = at[1] + map.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        View root = map.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 16, MotionEvent.ACTION_MOVE, x + dx * i / 10f,
                    y + dy * i / 10f, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }
}
