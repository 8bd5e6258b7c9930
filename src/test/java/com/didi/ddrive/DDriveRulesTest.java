/*
 * Checks three rules with Robolectric: how OrderStateManager tells state changes to a page
 * registered on EventManager, how KDHttpManager gives a listener either the parsed answer or an
 * error number, and how KDOrderHistory.HistoryItem.toDDHistory turns an order state and a pay
 * state into a history row's status and unfinished flag. The event test depends on the exact order
 * of its update and consume calls. The request test changes the static BASE_URL for one request
 * and puts it back before it waits for any answer.
 */
package com.didi.ddrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.didi.TestApp;
import com.didi.common.model.OrderHistory;
import com.didi.ddrive.eventbus.EventManager;
import com.didi.ddrive.eventbus.event.DriverArrivedEvent;
import com.didi.ddrive.eventbus.event.OrderAcceptedEvent;
import com.didi.ddrive.managers.OrderStateManager;
import com.didi.ddrive.model.OrderState;
import com.didi.ddrive.net.http.KDHttpManager;
import com.didi.ddrive.net.http.request.DrivePrePriceRequest;
import com.didi.ddrive.net.http.request.OrderStateRequest;
import com.didi.ddrive.net.http.response.DrivePrePriceResponse;
import com.didi.ddrive.net.http.response.KDOrderHistory;
import com.didi.ddrive.net.http.response.OrderStateResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The rules the designated-driver jobs rest on: the order's state changes, the server's answers, the history. */
@RunWith(RobolectricTestRunner.class)
public class DDriveRulesTest {

    /**
     * Runs after each test, since the state manager and the HTTP manager are shared singletons
     * that would otherwise carry one test's order into the next.
     */
    @After
    public void leave() {
        DDriveFlow.leave();
    }

    /** Collects the order events the pages subscribe to. */
    public static class Page {
        /**
         * Events are kept in the order they arrive, because the test reads them by index.
         */
        final List<Object> events = new ArrayList<Object>();

        /**
         * Each handler only records its event. The test settles the main looper before it counts,
         * so that posted deliveries have run.
         */
        public void onEventMainThread(OrderAcceptedEvent event) {
            events.add(event);
        }

        public void onEventMainThread(DriverArrivedEvent event) {
            events.add(event);
        }
    }

    /**
     * Trace: the first two ACCEPT updates both reach the page (2 events), because nothing has
     * consumed ACCEPT yet. After the consume, a repeated ACCEPT is not told again, and the silent
     * ARRIVE moves the state without posting, so the count stays 2. The later consume of ACCEPT
     * leaves ARRIVE untaken, so the next ARRIVE update posts the third event.
     */
    @Test
    public void aStateChangeIsToldUntilAPageTakesItAndOnlyAChangeTellsAgain() {
        Page page = new Page();
        EventManager.registEventBus(page);
        OrderStateManager states = OrderStateManager.getInstance();
        // Starts a new order so that no earlier consume hides the first ACCEPT.
        states.newOrder();

        states.updateOrderState(OrderState.ACCEPT, new OrderAcceptedEvent());
        TestApp.settle(100);
        states.updateOrderState(OrderState.ACCEPT, new OrderAcceptedEvent()); // asked again before a page took it
        TestApp.settle(100);
        assertEquals(2, page.events.size());
        states.consume(OrderState.ACCEPT);
        states.updateOrderState(OrderState.ACCEPT, new OrderAcceptedEvent());
        // With false as the third argument, the current state becomes ARRIVE but no event reaches
        // the page.
        states.updateOrderState(OrderState.ARRIVE, new DriverArrivedEvent(), false); // a silent change
        TestApp.settle(100);
        assertEquals(2, page.events.size());
        assertEquals(OrderState.ARRIVE, states.getCurrentState());
        states.consume(OrderState.ACCEPT); // a late consume of an older state changes nothing
        states.updateOrderState(OrderState.ARRIVE, new DriverArrivedEvent());
        TestApp.settle(100);
        assertTrue(page.events.get(2) instanceof DriverArrivedEvent);
        // Unregistering stops this page object from collecting events in later tests.
        EventManager.unRegistEventBus(page);
    }

    /** The outcome of a request: the parsed answer or the error number. */
    static class Outcome<T> implements KDHttpManager.KDHttpListener<T> {
        /**
         * Stays null until success, and the test polls on it being non-null.
         */
        T answer;
        /**
         * An Integer rather than an int, so null can mean that no failure has arrived yet.
         */
        Integer errno;

        @Override
        public void onKDHttpRequestFailure(int errorNo) {
            errno = errorNo;
        }

        @Override
        public void onKDHttpRequestSuccess(T response) {
            answer = response;
        }
    }

    /**
     * All three requests are in flight together: a price estimate, a state query for an unknown
     * order, and the same query sent to a base path that does not answer. A single poll then waits
     * for all three outcomes.
     */
    @Test
    public void theServersAnswerIsParsedAndItsErrorsReachTheCaller() {
        DDriveFlow.home("13800006002");
        DrivePrePriceRequest trip = new DrivePrePriceRequest();
        trip.startLat = 39.9087;
        trip.startLng = 116.3975;
        trip.endLat = 40.0799;
        trip.endLng = 116.6031;
        final Outcome<DrivePrePriceResponse> estimate = new Outcome<DrivePrePriceResponse>();
        KDHttpManager.getInstance().performHttpRequest("test", trip, estimate, DrivePrePriceResponse.class);
        OrderStateRequest unknown = new OrderStateRequest();
        unknown.oid = 42; // no such order, and no drive account signed in
        final Outcome<OrderStateResponse> state = new Outcome<OrderStateResponse>();
        KDHttpManager.getInstance().performHttpRequest("test", unknown, state, OrderStateResponse.class);
        // BASE_URL is static, so it is swapped only around the one request and restored right
        // away, before later requests and tests use it.
        String base = KDHttpManager.BASE_URL;
        final Outcome<OrderStateResponse> lost = new Outcome<OrderStateResponse>();
        KDHttpManager.BASE_URL = TestApp.backend().baseUrl() + "nowhere/";
        KDHttpManager.getInstance().performHttpRequest("test", unknown, lost, OrderStateResponse.class);
        KDHttpManager.BASE_URL = base;
        assertTrue(TestApp.until(5000, () -> estimate.answer != null && state.errno != null && lost.errno != null));

        // Exactly two fee items are expected, the first labelled 起步价, and their money must add up
        // to totalMoney within 0.001.
        assertTrue(estimate.answer.totalMoney > 0 && estimate.answer.feeItems.length == 2);
        assertEquals("起步价", estimate.answer.feeItems[0].label);
        assertEquals(estimate.answer.totalMoney, estimate.answer.feeItems[0].money + estimate.answer.feeItems[1].money, 0.001);
        assertEquals(101, state.errno.intValue()); // the sign-in the back end asks for
        // An unreachable base reaches the listener as ERROR_NETWORK, not as a server error number.
        assertEquals(KDHttpManager.ERROR_NETWORK, lost.errno.intValue());
    }

    /**
     * Each case gives order state, pay state, expected status and expected unfinished. For
     * example, {5, 1} gives 待支付 and is still unfinished, while {5, 4} gives 已完成 and is done. Pay
     * state 1 keeps state 6 unfinished as 待支付, but pay state 0 or 2 makes it 已取消.
     */
    @Test
    public void theHistoryTellsWhatIsLeftOfEachOrder() {
        // order state, pay state -> status, unfinished
        Object[][] cases = {
            {1, 0, "进行中", true}, {3, 0, "进行中", true}, {5, 1, "待支付", true}, {5, 4, "已完成", false},
            {6, 1, "待支付", true}, {6, 2, "已取消", false}, {6, 0, "已取消", false}, {8, 3, "已完成", false},
        };
        for (Object[] c : cases) {
            KDOrderHistory.HistoryItem item = new KDOrderHistory.HistoryItem();
            item.oid = 7;
            item.orderState = (Integer) c[0];
            item.payState = (Integer) c[1];
            item.startPoiName = "天安门";
            OrderHistory row = KDOrderHistory.HistoryItem.toDDHistory(item);
            // The message names the case as "state/pay", so a failure shows which row broke.
            assertEquals(c[0] + "/" + c[1], c[2], row.status);
            assertEquals(c[0] + "/" + c[1], c[3], row.unfinished);
            assertEquals("天安门", row.from);
        }
        // A HistoryItem with no fields set maps to a finished row.
        assertFalse(KDOrderHistory.HistoryItem.toDDHistory(new KDOrderHistory.HistoryItem()).unfinished);
    }
}
