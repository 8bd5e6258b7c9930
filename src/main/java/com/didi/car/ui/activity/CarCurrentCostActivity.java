/*
 * Shows the running cost of a trip in progress and links to the pricing rules. The cost object
 * comes from the intent under KEY_CURRENT_COST, and the "pricing_mode" extra decides which of two
 * model types it is cast to; the controller view reports title and link clicks back through the
 * listener methods.
 */
package com.didi.car.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.didi.car.model.CarOrderNewRealtimeCount;
import com.didi.car.model.CarOrderRealtimeCount;
import com.didi.car.net.CarRequest;
import com.didi.car.ui.component.CarCurrentCostControllerView;
import com.didi.common.base.BaseActivity;
import com.didi.common.ui.webview.WebActivity;
import com.didi.common.ui.webview.WebViewModel;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.garvidor.didi.psnger.R;

public class CarCurrentCostActivity extends BaseActivity implements CarCurrentCostControllerView.CarCurrentCostControllerListener {

    public static final String KEY_CURRENT_COST = "current_cost";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

        CarCurrentCostControllerView controllerView = new CarCurrentCostControllerView(this);
        initContentView(controllerView);
        setContentView(controllerView);
    }

    private void initContentView(CarCurrentCostControllerView controllerView) {
        controllerView.setListener(this);
        // Mode 1 carries a CarOrderNewRealtimeCount; any other value, including a missing extra
        // (default 0), carries a CarOrderRealtimeCount, so the sender must pair the mode with the
        // matching type or the cast fails.
        if (getIntent().getIntExtra("pricing_mode", 0) == 1) {
            CarOrderNewRealtimeCount count = (CarOrderNewRealtimeCount)getIntent().getSerializableExtra(KEY_CURRENT_COST);
            controllerView.setCarOrderTotalCount(count);
        } else {
            CarOrderRealtimeCount count = (CarOrderRealtimeCount)getIntent().getSerializableExtra(KEY_CURRENT_COST);
            controllerView.setCarOrderTotalCount(count);
        }

    }

    private void doBack() {
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, closes with the reverse slide animation.
        doBack();
    }

    @Override
    public void onTitleLeftClicked(View view) {
        doBack();
    }

    /**
     * The right title button has no action on this screen.
     */
    @Override
    public void onTitleRightClicked(View view) {
    }

    @Override
    public void onCurrentCostInstructionClicked(View view) {
        WebViewModel model = new WebViewModel();
        String url = "";
        // The rules URL takes 1 for the Flier business and 0 otherwise; the page opens in
        // WebActivity without caching or base parameters.
        url = CarRequest.getPiceRuleUrl(OrderHelper.getBusiness() == Business.Flier ? 1 : 0);
        model.url = url;
        model.isSupportCache = false;
        model.isPostBaseParams = false;
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("data_model", model);
        startActivity(intent);
    }

}
