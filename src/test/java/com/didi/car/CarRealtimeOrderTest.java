package com.didi.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import android.view.View;
import android.widget.TextView;

import com.didi.TestApp;
import com.didi.car.model.CarOrder;
import com.didi.car.ui.activity.CarCurrentCostActivity;
import com.didi.car.ui.activity.CarDriverInfoActivity;
import com.didi.car.ui.activity.CarEstimatePriceActivity;
import com.didi.common.config.Preferences;
import com.didi.frame.MainActivity;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.controlpanel.pin.PinBaseView;
import com.garvidor.didi.psnger.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.didi.car.CarRealtimeOrderTest") // a sandbox of its own: the app's statics start fresh, as after its exit
public class CarRealtimeOrderTest {

    private MainActivity main;

    @Before
    public void slowerDriver() {
        TestApp.backend().setStepMillis(3600000); // no driver until the order's page waits for him
    }

    @After
    public void usualDriver() {
        CarSteps.quit(main);
    }

    /**
     * Switch to premium car, estimate, 商务型 priced on the bubble and the estimate page, send, driver accepts,
     * drives, bills; the bill opens its fee items.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void realtimeOrderRunsFromTheSwitcherToTheBill() throws Exception {
        main = CarSteps.start("13800000021");
        CarSteps.switchTo("专车");
        assertEquals("CarRealtimeFragment", CarSteps.page());
        assertEquals(Business.Car, OrderHelper.getBusiness());

        CarSteps.chooseDestination(main, R.id.bottom_bar_car_layout, "国贸");
        assertEquals("CarConfirmFragment", CarSteps.page());
        assertTrue(CarSteps.until(10000, () -> ((CarOrder) OrderHelper.getSendable()).carEstimatePrice != null));
        CarOrder sendable = OrderHelper.getSendableByBusiness(Business.Car);
        String estimate = sendable.carEstimatePrice.estimatePrice;
        assertTrue(CarSteps.screen(main).toString(), CarSteps.screen(main).contains(estimate));
        // no tile touched: the back end's default 舒适型 is chosen, and its price is the bubble's; a finger takes it off
        TextView base = TestApp.text(main.findViewById(R.id.control_panel), "舒适型");
        assertTrue(((PinBaseView) base.getParent().getParent()).isSelected() && "100".equals(sendable.getCarTypeBySplit()));
        assertEquals(TestApp.texts((View) base.getParent()).get(1), ((TextView) main.findViewById(R.id.fare_txt)).getText().toString());
        TestApp.tap(base);

        // a finger on 商务型: the fare bubble reads its tile's price and opens the estimate page, the back end's page of 商务型
        TextView level = TestApp.text(main.findViewById(R.id.control_panel), "商务型");
        TestApp.tap(level);
        String tile = TestApp.texts((View) level.getParent()).get(1);
        assertTrue(tile, CarSteps.until(10000, () -> tile.equals(((TextView) main.findViewById(R.id.fare_txt)).getText().toString())));
        TestApp.tapInfoWindow(main);
        CarEstimatePriceActivity estimatePage = Robolectric.buildActivity(CarEstimatePriceActivity.class,
                CarSteps.started(CarEstimatePriceActivity.class)).setup().get();
        String prices = CarSteps.estimateWebPage(estimatePage);
        assertTrue(prices, prices.contains("商务型：约" + tile + "元") && !prices.contains("舒适型"));
        estimatePage.finish();
        assertTrue(main.findViewById(R.id.confirm).isShown());
        TestApp.tap(main.findViewById(R.id.confirm));
        assertTrue(CarSteps.waitFor("CarWaitFor", 10000)); // response, or already arrival
        assertTrue(CarSteps.screen(main).toString(), CarSteps.screen(main).contains("已选1种")); // 商务型, as sent
        String oid = OrderHelper.getOid();
        JSONObject order = CarSteps.orderAtBackend(oid, Preferences.getInstance().getToken());
        assertEquals(sendable.getEndPlace().lat, order.getString("tlat"));
        assertEquals(0, order.getInt("type"));
        assertEquals(2, order.getInt("product_id"));

        // the dispatch stand-in's driver accepts over the push channel, comes, starts the meter
        CarSteps.onArrivalPage("13800000021", "car", 400); // each state of the trip lasts long enough to be seen
        order = CarSteps.orderAtBackend(oid, Preferences.getInstance().getToken());
        List<String> texts = CarSteps.screen(main);
        assertTrue(texts.toString(), texts.contains(order.getJSONObject("driver").getString("name")));
        assertTrue(texts.toString(), texts.contains(order.getJSONObject("driver").getString("card")));

        // the driver bar's avatar opens the driver's page: his car and counts under the bar, back closes it
        TestApp.tap(main.findViewById(R.id.driver_profile_avatar));
        TestApp.settle(300);
        CarDriverInfoActivity driverPage = Robolectric.buildActivity(CarDriverInfoActivity.class,
                CarSteps.started(CarDriverInfoActivity.class)).setup().get();
        assertTrue(CarSteps.waitForText(driverPage, order.getJSONObject("driver").getString("orderCount"), 10000));
        List<String> driverTexts = CarSteps.screen(driverPage);
        assertTrue(driverTexts.toString(), driverTexts.contains(order.getJSONObject("driver").getString("name")));
        TestApp.tap(driverPage.findViewById(R.id.title_bar_btn_left));
        TestApp.settle(300);
        assertTrue(driverPage.isFinishing());
        assertTrue(CarSteps.page() + CarSteps.screen(main), CarSteps.waitForText(main, "当前费用", 20000));

        // the fee bubble opens the fee so far, item by item (the trip holds meanwhile)
        TestApp.backend().setStepMillis(3600000);
        TestApp.tapInfoWindow(main);
        CarCurrentCostActivity cost = Robolectric.buildActivity(CarCurrentCostActivity.class,
                CarSteps.started(CarCurrentCostActivity.class)).setup().get();
        assertTrue(CarSteps.screen(cost).toString(), CarSteps.screen(cost).toString().contains("起步价"));
        String rules = CarSteps.tapPriceRules(cost); // its 计价规则 row
        assertTrue(rules, rules.startsWith(TestApp.backend().baseUrl() + "web/gulfstream/webapp/pages/price-rule.html"));
        cost.finish();
        TestApp.backend().setStepMillis(400);
        assertTrue(CarSteps.waitForText(main, "车费合计", 20000));

        // the bill: the total the back end charges, unpaid
        order = CarSteps.orderAtBackend(oid, Preferences.getInstance().getToken());
        assertEquals(5, order.getInt("status"));
        String total = order.getJSONObject("feeDetail").getString("carfee_total");
        texts = CarSteps.screen(main);
        assertTrue(texts.toString(), texts.contains("车费合计") && texts.contains(total));

        // the bill's more-detail row opens the fee items
        assertTrue(texts.toString(), !texts.contains("起步价"));
        TestApp.click(main.getWindow().getDecorView(), "查看更多费用明细");
        texts = CarSteps.screen(main);
        assertTrue(texts.toString(), texts.contains("起步价"));
        assertTrue(texts.toString(), texts.toString().contains(order.getJSONObject("feeDetail").getString("start_fee")));
    }
}
