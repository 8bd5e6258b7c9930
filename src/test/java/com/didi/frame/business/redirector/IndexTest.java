/*
 * Checks the page indexes that RedirectEngine builds for each business: which fragment class comes
 * after or before a given one, how the booking flag changes that route, and which page a switch to
 * another business lands on. The index helper switches OrderHelper's current business before
 * reading the index, so the tests share that global state and the After method resets it. In the
 * switch test the car order stored in OrderHelper also matters: with a null oid the waiting step
 * is not carried over.
 */
package com.didi.frame.business.redirector;

import static org.junit.Assert.assertEquals;

import com.didi.car.model.CarOrder;
import com.didi.car.ui.fragment.CarConfirmFragment;
import com.didi.common.model.CommonAttributes;
import com.didi.car.ui.fragment.CarRealtimeFragment;
import com.didi.car.ui.fragment.CarWaitForResponseFragment;
import com.didi.ddrive.ui.fragment.DDriveRealtimeFragment;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.taxi.ui.fragment.TaxiBookingFragment;
import com.didi.taxi.ui.fragment.TaxiConfirmFragment;
import com.didi.taxi.ui.fragment.TaxiRealtimeFragment;
import com.didi.taxi.ui.fragment.TaxiResendFragment;
import com.didi.taxi.ui.fragment.TaxiWaitForResponseFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The order flow's pages as RedirectEngine indexes them: forward, back, and the page a switch lands on. */
@RunWith(RobolectricTestRunner.class)
public class IndexTest {

    /**
     * Runs after each test and leaves a car order with a null oid and Taxi as the current
     * business, so no later test starts from a sent car order or from another business.
     */
    @After
    public void backToTaxi() {
        OrderHelper.setOrderTo(Business.Car, carOrder(null));
        OrderHelper.switchTo(Business.Taxi);
    }

    /**
     * Builds a bare car order: commonAttri is set to an empty CommonAttributes rather than left
     * null, and oid is the only field the tests vary, null for an unsent order and "1" for a sent
     * one.
     */
    private static CarOrder carOrder(String oid) {
        CarOrder order = new CarOrder();
        order.commonAttri = new CommonAttributes();
        order.oid = oid;
        return order;
    }

    /**
     * Switches first because getCurrentBusinessIndex reads the index of whichever business
     * OrderHelper holds at the time of the call.
     */
    private static Index index(Business business) {
        OrderHelper.switchTo(business);
        return RedirectEngine.getCurrentBusinessIndex();
    }

    @Test
    public void forwardAndBackFollowTheFlowAndBookingsPassTheBookingPage() {
        RedirectEngine.init();
        Index taxi = index(Business.Taxi);
        // With the booking flag false the taxi flow runs realtime, confirm, wait-for-response;
        // with it true realtime leads to the booking page and booking leads straight to waiting.
        // The resend page has no next page, so null comes back.
        assertEquals(TaxiConfirmFragment.class, taxi.getNextFragmentClass(TaxiRealtimeFragment.class, false));
        assertEquals(TaxiBookingFragment.class, taxi.getNextFragmentClass(TaxiRealtimeFragment.class, true));
        assertEquals(TaxiWaitForResponseFragment.class, taxi.getNextFragmentClass(TaxiBookingFragment.class, true));
        assertEquals(TaxiWaitForResponseFragment.class, taxi.getNextFragmentClass(TaxiConfirmFragment.class, false));
        assertEquals(null, taxi.getNextFragmentClass(TaxiResendFragment.class, false));

        // Going back reverses the same routes: confirm returns to realtime normally and to booking
        // when booking. A page of another business, such as CarConfirmFragment, still yields the
        // taxi realtime page.
        assertEquals(TaxiRealtimeFragment.class, taxi.getPreFragmentClass(TaxiConfirmFragment.class, false));
        assertEquals(TaxiBookingFragment.class, taxi.getPreFragmentClass(TaxiConfirmFragment.class, true));
        assertEquals(TaxiRealtimeFragment.class, taxi.getPreFragmentClass(TaxiBookingFragment.class, true));
        assertEquals(TaxiRealtimeFragment.class, taxi.getPreFragmentClass(CarConfirmFragment.class, false));

        Index ddrive = index(Business.DDrive); // no booking page: a booking starts at confirm
        // The expected page is read from the DDrive index itself, so this holds whatever class
        // DDrive uses for its confirm page.
        assertEquals(ddrive.getConfirmFragmentClass(), ddrive.getNextFragmentClass(DDriveRealtimeFragment.class, true));
    }

    @Test
    public void switchingLandsOnTheSameStepAndOnHomeWithoutASentOrder() {
        RedirectEngine.init();
        Index taxi = index(Business.Taxi);
        Index car = index(Business.Car);
        // A switch keeps the step: given the taxi index and a taxi page, the car index returns the
        // car page at the same place, realtime for realtime, confirm for confirm, and its own
        // booking page for the taxi booking page.
        assertEquals(CarRealtimeFragment.class, car.getFragmentClass(taxi, TaxiRealtimeFragment.class));
        assertEquals(CarConfirmFragment.class, car.getFragmentClass(taxi, TaxiConfirmFragment.class));
        assertEquals(car.getBookingFragmentClass(), car.getFragmentClass(taxi, TaxiBookingFragment.class));
        Index ddrive = index(Business.DDrive);
        // DDrive has no booking page, so the taxi booking page maps to DDrive's realtime page.
        assertEquals(DDriveRealtimeFragment.class, ddrive.getFragmentClass(taxi, TaxiBookingFragment.class));

        // For the waiting step the stored car order decides: with a null oid the switch lands on
        // the car realtime page, and once the oid is "1" it lands on the car waiting page.
        OrderHelper.setOrderTo(Business.Car, carOrder(null));
        assertEquals(CarRealtimeFragment.class, car.getFragmentClass(taxi, TaxiWaitForResponseFragment.class));
        OrderHelper.setOrderTo(Business.Car, carOrder("1"));
        assertEquals(CarWaitForResponseFragment.class, car.getFragmentClass(taxi, TaxiWaitForResponseFragment.class));
    }
}
