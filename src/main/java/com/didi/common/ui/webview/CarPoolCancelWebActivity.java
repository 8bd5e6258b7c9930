/*
 * Overrides finish so that every close of this page, whether from the page or from back, first
 * resets the map and returns home. It does this by centring on the departure coordinates and
 * clearing driver markers and map content.
 */
package com.didi.common.ui.webview;

import com.didi.common.helper.DriversHelper;
import com.didi.frame.business.redirector.RedirectEngine;
import com.didi.frame.departure.DepartureHelper;
import com.didi.frame.map.helper.SwitcherMapHelper;
import com.didi.map.MapController;

/**
 * 拼车同行人取消行程页面，页面参数由"data_model"传入，行为同WebActivity。
 * 等待页取消已匹配拼友的订单后不回首页，留给本页：关闭时与取消叫车一样，地图回到起点，回到出租车首页
 */
public class CarPoolCancelWebActivity extends WebActivity {

    @Override
    public void finish() {
        // This runs before super.finish(), so the home screen and map are already reset when this
        // activity goes away.
        MapController.setMapCenter(DepartureHelper.getLat(), DepartureHelper.getLng());
        DriversHelper.clearAllDrivers();
        SwitcherMapHelper.clearMap();
        RedirectEngine.home();
        super.finish();
    }
}
