package com.didi.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.didi.frame.MainActivity;
import com.didi.taxi.model.TaxiOrder;
import com.didi.taxi.ui.fragment.TaxiConfirmFragment;
import com.didi.taxi.ui.fragment.TaxiWaitForResponseFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Calling a taxi from the home page. */
@RunWith(RobolectricTestRunner.class)
public class TaxiCallTest {

    @Test
    public void textCallSendsTheOrderFromTheHomeToTheDestination() throws Exception {
        MainActivity main = TaxiTrip.home("13800000801", TaxiTrip.NO_DRIVER);
        TaxiTrip.toConfirm(main, "西单");
        assertTrue(TaxiTrip.page() instanceof TaxiConfirmFragment);
        TaxiOrder order = TaxiTrip.order();
        String to = order.getEndDisplayName();
        assertNotNull(TaxiTrip.text(TaxiTrip.root(main), to));

        TaxiTrip.confirm();
        assertTrue(TaxiTrip.page() instanceof TaxiWaitForResponseFragment);
        assertNull(TaxiTrip.dialog());
        assertNotNull(TaxiTrip.text(TaxiTrip.root(main), "等待应答"));
        JSONObject sent = TaxiTrip.detail(order.getOid());
        assertEquals(0, sent.getInt("status"));
        assertEquals(order.getStartDisplayName(), sent.getString("from_name"));
        assertEquals(to, sent.getString("to_name"));
        assertEquals(order.getEndLatDouble(), sent.getDouble("tlat"), 1e-6);
    }
}
