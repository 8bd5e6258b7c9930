/*
 * Shows the fee breakdown of the current car order and lets the rider open the pricing rules or
 * object to the fee. onCreate takes an optional FeeDetail from the intent, then initContentView
 * pairs it with the order held by OrderHelper, falling back to that order's own fee detail, and
 * closes the screen when no CarOrder is current. The controller view calls back into the listener
 * methods for the title buttons and the rules link. The objection flow runs from the right title
 * button through a confirm dialog to a network request whose success closes the dialog.
 */
package com.didi.car.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.didi.car.model.CarOrder;
import com.didi.car.model.FeeDetail;
import com.didi.car.net.CarRequest;
import com.didi.car.ui.component.CarCostDetailControllerView;
import com.didi.common.base.BaseActivity;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.model.BaseObject;
import com.didi.common.net.HttpHelper;
import com.didi.common.net.ResponseListener;
import com.didi.common.ui.component.CommonDialog;
import com.didi.common.ui.webview.WebActivity;
import com.didi.common.ui.webview.WebViewModel;
import com.didi.frame.Sendable;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.garvidor.didi.psnger.R;

public class CarCostDetailActivity extends BaseActivity implements CarCostDetailControllerView.CarCostDetailControllerListener {

    /**
     * Fee detail passed in the intent under "car_fee_detail"; when present it is shown instead of
     * the order's own fee detail.
     */
    private FeeDetail mFeeDetail;

    /**
     * Set only in initContentView when the current sendable is a CarOrder;
     * onCostDetailInstructionClicked reads it, so it relies on that setup having succeeded.
     */
    private CarOrder mOrder;

    /**
     * Last objection dialog shown; the dialog listener and the request callback both dismiss it
     * through this field.
     */
    DialogHelper mDialogHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

        mFeeDetail = (FeeDetail) getIntent().getSerializableExtra("car_fee_detail");

        CarCostDetailControllerView controllerView = new CarCostDetailControllerView(this);
        initContentView(controllerView);
        setContentView(controllerView);
    }


    private void initContentView(CarCostDetailControllerView controllerView) {
        controllerView.setListener(this);

        // The order comes from OrderHelper, not the intent; anything other than a CarOrder ends
        // the screen, since the view then has no order to show.
        Sendable sendable = OrderHelper.getSendable();
        if (sendable != null && sendable instanceof CarOrder) {
            mOrder = (CarOrder) sendable;
            if (mFeeDetail != null) {
                controllerView.setCarOrderTotalCount(mFeeDetail);
            } else {
                controllerView.setCarOrderTotalCount(mOrder.feeDetail);
            }
        } else {
            finish();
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

    @Override
    public void onCostDetailInstructionClicked(View view) {
        WebViewModel model = new WebViewModel();
        String url;
        // A non-empty history district selects the district-specific rules page, otherwise the
        // general one; both take 1 for the Flier business and 0 for any other.
        if (!TextUtils.isEmpty(mOrder.getHistoryDistrict())) {
            url = CarRequest.getPiceRuleHistoryUrl(mOrder.getHistoryDistrict(), (OrderHelper.getBusiness() == Business.Flier ? 1 : 0));
        } else {
            url = CarRequest.getPiceRuleUrl(OrderHelper.getBusiness() == Business.Flier ? 1 : 0);
        }
        model.url = url;

        // The rules page opens in WebActivity without caching and without posting the base request
        // parameters.
        model.isSupportCache = false;
        model.isPostBaseParams = false;
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("data_model", model);
        startActivity(intent);
    }

    @Override
    public void onTitleRightClicked(View view) {
        showCostDetailDissentDialog();
    }

    public void showCostDetailDissentDialog() {
        DialogHelper dialogHelper = null;
        dialogHelper = new DialogHelper(this);
        dialogHelper.setTitleContent(null, ResourcesHelper.getString(R.string.detail_dissent_dialog_content));
        dialogHelper.setButtonType(CommonDialog.ButtonType.TWO);
        dialogHelper.setSubmitBtnText(ResourcesHelper.getString(R.string.confirm));
        dialogHelper.setCancelBtnText(ResourcesHelper.getString(R.string.cancel));
        // Confirm submits the objection; cancel only dismisses the dialog.
        dialogHelper.setListener(mCancelTripDialogLis);
        dialogHelper.show();
        // Stored after show so the listener and the request callback can dismiss this dialog.
        mDialogHelper = dialogHelper;
    }

    DialogHelper.DialogHelperListener mCancelTripDialogLis = new DialogHelper.DialogHelperListener() {
        @Override
        public void cancel() {
            mDialogHelper.dismiss();
        }

        @Override
        public void submit() {
            doDissentSubmit();
        }
    };

    private void doDissentSubmit() {
        // A non-cancelable loading dialog covers the request, which is sent with the current
        // sendable's order id.
        DialogHelper.loadingDialog(this, ResourcesHelper.getString(R.string.detail_dissent_submit_loading), false, null);
        CarRequest.doFeeDissent(OrderHelper.getSendable().getOid(), new ResponseListener<BaseObject>() {
            @Override
            public void onFinish(BaseObject baseObject) {
                DialogHelper.removeLoadingDialog();
                // Only a validated response closes the confirm dialog and shows the success toast;
                // otherwise just the loading dialog goes away and the confirm dialog stays open.
                if (HttpHelper.validate(baseObject)) {
                    mDialogHelper.dismiss();
                    ToastHelper.showLongCompleteMessage(R.string.detail_dissent_submit_success);
                }
            }
        });
    }

}
