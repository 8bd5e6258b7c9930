/*
 * Checks how the departure is set: from the back end's address for the home map's location fix,
 * from a nearby entry or a search suggestion chosen on DepartureActivity, and from the pin after
 * it is dragged on that activity's own map. Each test signs in, starts MainActivity and taps the
 * pin's bubble text. It then builds DepartureActivity from the intent the main activity recorded
 * for a result. Where the main page has to react, it hands the result back with receiveResult.
 * Outcomes are read from DepartureHelper's static name and coordinates, and from the map marker
 * titled departure.
 */
package com.didi.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.didi.TestApp;
import com.didi.common.model.Address;
import com.didi.common.ui.component.SoSoMapView;
import com.didi.frame.departure.DepartureHelper;
import com.didi.map.MapController;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.net.URLEncoder;

/** The departure: the pin's address from the back end, and another one chosen on DepartureActivity. */
@RunWith(RobolectricTestRunner.class)
public class DepartureTest {

    @Before
    public void freshProcess() {
        // Runs before each test, since the departure lives in static helpers that later reads go
        // through.
        FrameTests.freshProcess();
    }

    @After
    public void leave() {
        FrameTests.close();
    }

    @Test
    public void thePinShowsTheBackEndsAddressAndDepartureActivityMovesIt() {
        TestApp.signIn("13800000003");
        MainActivity main = TestApp.startMain();
        TestApp.settle(2000); // a location fix on the home asks the back end for the address
        View map = main.findViewById(R.id.map_view);
        String name = DepartureHelper.getDepartName();
        // The address must begin with 北京市, and the same text must be drawn inside the map view.
        assertTrue(name, name.startsWith("北京市"));
        assertNotNull(TestApp.text(map, name));

        FrameTests.tap(TestApp.text(map, name)); // the pin's bubble
        // The start for a result is only recorded, so the departure page is built from that
        // intent.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DepartureActivity.class.getName(), started.intent.getComponent().getClassName());
        ActivityController<DepartureActivity> controller = Robolectric.buildActivity(DepartureActivity.class,
                started.intent).setup();
        TestApp.settle(1000);
        ListView nearby = (ListView) controller.get().findViewById(R.id.search_result_list_view);
        // More than one entry is needed, because the second entry, at index 1, is the one chosen.
        assertTrue(nearby.getCount() > 1);
        Address chosen = (Address) nearby.getItemAtPosition(1);
        // A null view is enough: the item click is handled by position 1 and id 1, with no row
        // needed.
        nearby.performItemClick(null, 1, 1);
        TestApp.settle(2500);
        ShadowActivity departure = shadowOf(controller.get());
        assertTrue(controller.get().isFinishing());
        // Without this hand-back, the main activity never sees the chosen address, and the name
        // and pin checks below would see the old departure.
        shadowOf(main).receiveResult(started.intent, departure.getResultCode(), departure.getResultIntent());
        controller.pause().stop().destroy();
        TestApp.settle(1000);

        assertEquals(chosen.getDisplayName(), DepartureHelper.getDepartName());
        // Null if no marker has this title, so getPosition would then fail the test with a
        // NullPointerException.
        Marker pin = marker("departure");
        assertEquals(chosen.getLatDouble(), pin.getPosition().latitude, 1e-6);
        assertEquals(chosen.getLngDouble(), pin.getPosition().longitude, 1e-6);
        assertNotNull(TestApp.text(map, chosen.getDisplayName()));
    }

    @Test
    public void aFingerOnASuggestionSetsTheDepartureAndASearchThatFindsNothingOffersTheTypedText() throws Exception {
        TestApp.signIn("13800000003");
        MainActivity main = TestApp.startMain();
        assertTrue(TestApp.until(10000, () -> MapFragment.getFirstLoadState() == MapFragment.FIRST_LOAD_STATE_LOADED));
        FrameTests.tap(TestApp.text(main.findViewById(R.id.map_view), DepartureHelper.getDepartName()));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ActivityController<DepartureActivity> controller = Robolectric.buildActivity(DepartureActivity.class,
                started.intent).setup();
        TestApp.settle(1000);
        View page = controller.get().getWindow().getDecorView();
        EditText input = (EditText) page.findViewById(R.id.input_search_box);
        FrameTests.tap(input);
        // the back end keeps 梧桐苑 and its gates in 上海, too far for a search in 北京: nothing is found
        TestApp.get("common/geo/search?city=4&query=" + URLEncoder.encode("梧桐苑", "UTF-8"));
        input.setText("梧桐苑");
        TestApp.settle(1500);
        // When nothing is found, the page offers the typed text itself, wrapped in Chinese
        // quotation marks.
        assertNotNull("the custom entry", TestApp.text(page, "“梧桐苑”"));

        input.setText("北京南站");
        ListView sug = (ListView) page.findViewById(R.id.sug_list_view);
        // Suggestions arrive asynchronously, so the test polls until a row is drawn.
        assertTrue("the suggestions show", TestApp.until(5000, () -> sug.getChildCount() > 0));
        Address first = (Address) sug.getItemAtPosition(0);
        FrameTests.tap(sug.getChildAt(0));
        TestApp.settle(500);
        assertTrue(controller.get().isFinishing());
        // No result is handed back here, so the departure page itself has already set the name on
        // DepartureHelper.
        assertEquals(first.getDisplayName(), DepartureHelper.getDepartName());
        controller.pause().stop().destroy();
    }

    /** A departure chosen far from the phone, its pin nudged a little: the first nearby entry is set where the pin is. */
    @Test
    public void aNudgedPinOnAFarDepartureSetsTheFirstEntryAtThePin() {
        TestApp.signIn("13800005902");
        MainActivity main = TestApp.startMain();
        assertTrue(TestApp.until(10000, () -> MapFragment.getFirstLoadState() == MapFragment.FIRST_LOAD_STATE_LOADED));
        View map = main.findViewById(R.id.map_view);
        FrameTests.tap(TestApp.text(map, DepartureHelper.getDepartName()));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ActivityController<DepartureActivity> controller = Robolectric.buildActivity(DepartureActivity.class,
                started.intent).setup();
        TestApp.settle(1000);
        View page = controller.get().getWindow().getDecorView();
        EditText input = (EditText) page.findViewById(R.id.input_search_box);
        FrameTests.tap(input);
        input.setText("北京南站");
        ListView sug = (ListView) page.findViewById(R.id.sug_list_view);
        assertTrue("the suggestions show", TestApp.until(5000, () -> sug.getChildCount() > 0));
        FrameTests.tap(sug.getChildAt(0));
        TestApp.settle(500);
        // The far choice is handed back so the main map's pin moves there before the departure
        // page is opened again.
        shadowOf(main).receiveResult(started.intent, shadowOf(controller.get()).getResultCode(),
                shadowOf(controller.get()).getResultIntent());
        controller.pause().stop().destroy();
        TestApp.settle(1000);

        TestApp.pause();
        FrameTests.tap(TestApp.text(map, DepartureHelper.getDepartName()));
        started = shadowOf(main).getNextStartedActivityForResult();
        controller = Robolectric.buildActivity(DepartureActivity.class, started.intent).setup();
        TestApp.settle(1000);
        View departureMap = controller.get().findViewById(R.id.departure_map_view);
        TestApp.drag(departureMap, 20); // a nudge of some metres
        TestApp.settle(2000);
        ListView nearby = (ListView) controller.get().findViewById(R.id.search_result_list_view);
        // The pin's place is the camera target of the departure map after the drag, read before an
        // entry is chosen.
        LatLng pin = ((SoSoMapView) departureMap).getMap().getCameraPosition().target;
        // The first nearby entry is chosen. The saved departure must then sit at the camera
        // target, within 1e-6 degrees, not at the entry's own coordinates.
        nearby.performItemClick(null, 0, 0);
        TestApp.settle(2500);
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertEquals(pin.latitude, DepartureHelper.getLat(), 1e-6);
        assertEquals(pin.longitude, DepartureHelper.getLng(), 1e-6);
    }

    /**
     * Scans the markers MapProbe finds on the current map and returns the first whose title equals
     * the given one, or null when none does.
     */
    static Marker marker(String title) {
        for (Marker marker : MapProbe.markers(MapController.getMap())) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        return null;
    }
}
