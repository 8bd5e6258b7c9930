package com.didi.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.didi.TestApp;
import com.didi.car.model.CarOrder;
import com.didi.car.ui.activity.CarEstimatePriceActivity;
import com.didi.common.config.Preferences;
import com.didi.common.ui.webview.WebActivity;
import com.didi.common.ui.webview.WebViewModel;
import com.didi.frame.MainActivity;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.garvidor.didi.psnger.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.didi.car.CarBookingTest") // a sandbox of its own: the app's statics start fresh, as after its exit
public class CarBookingTest {

    private MainActivity main;

    @After
    public void leave() {
        CarSteps.quit(main);
    }

    /** A booking: time, destination, a car model priced, the estimate page, sent; the back end holds a booking. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aBookingIsEstimatedAndSent() throws Exception {
        TestApp.backend().setStepMillis(600000); // nobody answers while the test looks
        main = CarSteps.start("13800000025");
        CarSteps.switchTo("专车");
        TestApp.tap(main.findViewById(R.id.bottom_bar_book_btn));
        assertTrue(CarSteps.waitFor("CarBookingFragment", 5000));

        main.findViewById(R.id.booking_btn_show_time_picker).performClick();
        PopupWindow picker = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(picker);
        picker.getContentView().findViewById(R.id.bar_btn_confirm).performClick();
        TestApp.settle(500);

        for (Object[] field : new Object[][] {{R.id.booking_btn_start_address_picker, "国贸"},
                {R.id.booking_btn_end_address_picker, "三里屯"}}) {
            main.findViewById((Integer) field[0]).performClick();
            TestApp.settle(300);
            TestApp.pickPlace(main, (String) field[1]);
        }
        assertTrue(CarSteps.until(10000,
                () -> ((CarOrder) OrderHelper.getSendableByBusiness(Business.Car)).carEstimatePrice != null));
        CarOrder order = OrderHelper.getSendableByBusiness(Business.Car);
        String distance = order.carEstimatePrice.startDescDistance;
        String minutes = order.carEstimatePrice.startDescTime;
        // a finger takes off the default 舒适型 and one on 豪华型: 预估价 reads its tile's price
        TestApp.tap(TestApp.text(main.findViewById(R.id.control_panel), "舒适型"));
        TextView level = TestApp.text(main.findViewById(R.id.control_panel), "豪华型");
        TestApp.tap(level);
        String tile = TestApp.texts((View) level.getParent()).get(1);
        assertTrue(tile, CarSteps.until(10000, () -> tile.equals(((TextView) main.findViewById(R.id.booking_txt_price)).getText().toString())));

        TestApp.tap(main.findViewById(R.id.booking_layout_fixed_price));
        TestApp.settle(300);
        Intent next = CarSteps.started(CarEstimatePriceActivity.class);
        assertNotNull(next);
        CarEstimatePriceActivity page = Robolectric.buildActivity(CarEstimatePriceActivity.class, next).setup().get();
        // the estimate page: from, to, distance and time of the estimate, and the back end's prices of 豪华型
        assertTrue(CarSteps.until(5000, () -> CarSteps.screen(page).contains(distance)));
        List<String> texts = CarSteps.screen(page);
        assertTrue(texts.toString(), texts.contains(minutes) && texts.contains(order.getEndPlace().getDisplayName()));
        String prices = CarSteps.estimateWebPage(page);
        assertTrue(prices, prices.contains("豪华型：约" + tile + "元") && !prices.contains("舒适型"));
        // its price rules: the back end's page of the city's fares
        TestApp.tap(page.findViewById(R.id.estimate_price_valuation_rules));
        TestApp.settle(300);
        String rules = ((WebViewModel) CarSteps.started(WebActivity.class).getSerializableExtra("data_model")).url;
        assertTrue(rules, rules.startsWith(TestApp.backend().baseUrl()));
        rules = TestApp.get(rules.substring(TestApp.backend().baseUrl().length()));
        assertTrue(rules, rules.contains("北京市计价规则") && rules.contains("起步价12元，里程费2.9元/公里"));
        page.finish();

        TestApp.tap(main.findViewById(R.id.confirm)); // 确认叫车, on the screen above the switcher
        assertTrue(CarSteps.waitFor("CarWaitForResponseFragment", 10000));
        CarSteps.frames(main, 500);
        assertTrue(TestApp.belowTheWindow(main.findViewById(R.id.confirm))); // 确认叫车 flips down
        JSONObject sent = CarSteps.orderAtBackend(OrderHelper.getOid(), Preferences.getInstance().getToken());
        assertEquals(1, sent.getInt("type"));
        assertEquals(order.getEndPlace().lat, sent.getString("tlat"));
        assertEquals("1", sent.getString("area")); // Beijing's id, the city of the test location
    }
}
