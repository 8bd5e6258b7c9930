package com.didi.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.didi.TestApp;
import com.didi.frame.MainActivity;
import com.didi.taxi.model.TaxiDriver;
import com.didi.taxi.ui.fragment.TaxiWaitForArrivalFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** A driver accepts the order and comes to the start. */
@RunWith(RobolectricTestRunner.class)
public class TaxiTripTest {

    @Test
    public void acceptedOrderShowsItsDriver() throws Exception {
        MainActivity main = TaxiTrip.call("13800000821", "西单", 500);
        TestApp.backend().setStepMillis(TaxiTrip.NO_DRIVER); // the driver stops on his way
        assertTrue(TaxiTrip.onPage(60000, TaxiWaitForArrivalFragment.class));
        JSONObject driver = TaxiTrip.detail(TaxiTrip.order().getOid()).getJSONObject("driver");
        assertNotNull(TaxiTrip.text(TaxiTrip.root(main), "等待接驾"));
        assertNotNull(TaxiTrip.text(TaxiTrip.root(main), driver.getString("name")));
        assertNotNull(TaxiTrip.text(TaxiTrip.root(main), driver.getString("card")));
        assertEquals(driver.getString("did"), TaxiTrip.order().getTaxiDriver().did);
    }

    @Test
    public void driverPositionFollowsHimToTheStart() throws Exception {
        final MainActivity main = TaxiTrip.call("13800000822", "国贸", 800);
        assertTrue(TaxiTrip.onPage(60000, TaxiWaitForArrivalFragment.class));
        final TaxiDriver driver = TaxiTrip.order().getTaxiDriver();
        final double startLat = TaxiTrip.order().getStartLatDouble();
        final double startLng = TaxiTrip.order().getStartLngDouble();
        double before = distance(driver, startLat, startLng);
        assertTrue(TaxiTrip.until(120000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TaxiTrip.text(TaxiTrip.root(main), "请在路边等候司机") != null;
            }
        }));
        assertTrue(before > 1e-4);
        assertEquals(0, distance(driver, startLat, startLng), 1e-4);
    }

    private static double distance(TaxiDriver driver, double lat, double lng) {
        return Math.hypot(Double.parseDouble(driver.lat) - lat, Double.parseDouble(driver.lng) - lng);
    }
}
