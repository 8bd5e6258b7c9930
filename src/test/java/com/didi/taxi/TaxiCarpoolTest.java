package com.didi.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.didi.TestApp;
import com.didi.frame.MainActivity;
import com.didi.frame.carpool.CarPoolHelper;
import com.didi.taxi.ui.fragment.TaxiWaitForArrivalFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The taxi carpool: in a city where sharing is open, a text call that only shares rides as a carpool. */
@RunWith(RobolectricTestRunner.class)
public class TaxiCarpoolTest {

    @Test
    public void sharedTaxiIsOrderedAndRidesAsACarpool() throws Exception {
        MainActivity main = TaxiTrip.home("13800000861", 500);
        TestApp.backend().setStepMillis(TaxiTrip.NO_DRIVER);
        TaxiTrip.toConfirm(main, "国贸");
        if (CarPoolHelper.getCarPoolType() != 2) {
            CarPoolHelper.setCurrentCarPoolType(2); // 只拼车, as the control panel's pin sets it
        }
        TestApp.backend().setStepMillis(500);
        TaxiTrip.confirm();
        assertEquals(2, TaxiTrip.detail(TaxiTrip.order().getOid()).getInt("trip_type"));
        TaxiTrip.driverOnHisWay();
        assertTrue(TaxiTrip.onPage(60000, TaxiWaitForArrivalFragment.class));
        assertTrue(TaxiTrip.order().isCarPoolOrder());
        assertNotNull(TestApp.text(TaxiTrip.root(main), "拼车中"));
    }
}
