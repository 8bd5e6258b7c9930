/*
 * Shows a paid order's fee breakdown, which the caller passes in as a serialized PayedDetail, and
 * reacts to the callbacks of the DDriveCostDetailControllerView it hosts. The left title button
 * and the back key finish the page with a slide-back transition. The rule entry opens the fee-rule
 * web page for the current location. The right title button opens a two-button dissent dialog.
 * Confirming it sends a fee-dissent request for the current order. On a valid response the dialog
 * is dismissed and a success toast is shown. mDialogHelper links the dialog, its listener and the
 * response callback.
 */
package com.didi.ddrive.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.didi.car.net.CarRequest;
import com.didi.common.base.BaseActivity;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.model.BaseObject;
import com.didi.common.net.HttpHelper;
import com.didi.common.net.ResponseListener;
import com.didi.common.ui.component.CommonDialog;
import com.didi.common.ui.webview.WebActivity;
import com.didi.common.ui.webview.WebViewModel;
import com.didi.common.util.TraceLog;
import com.didi.ddrive.net.http.response.PayedDetail;
import com.didi.ddrive.ui.component.DDriveCostDetailControllerView;
import com.didi.ddrive.util.DDriveH5Util;
import com.didi.frame.business.OrderHelper;
import com.garvidor.didi.psnger.R;

public class DDriveCostDetailActivity extends BaseActivity implements DDriveCostDetailControllerView.CostDetailControllerListener {
    /**
     * The caller must put a Serializable PayedDetail under this key. Without it the detail view is
     * left unfilled.
     */
    public static final String EXTRA_PAYED_DETAIL = "extra_payed_detail";
    
    /**
     * Null when the extra is missing. initContentView checks for this before reading any field.
     */
    private PayedDetail mPayedDetail;
    
    /**
     * Assigned in showCostDetailDissentDialog after show(). Both the cancel callback and a valid
     * dissent response dismiss the dialog through this field, and those only run on later user
     * actions.
     */
    DialogHelper mDialogHelper;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The enter animation is set before the layout is inflated, so the page slides in.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.ddrive_cost_detail_activity);

        mPayedDetail = (PayedDetail) getIntent().getSerializableExtra(EXTRA_PAYED_DETAIL);
        
        DDriveCostDetailControllerView contentView = (DDriveCostDetailControllerView) findViewById(R.id.detail_view);
        
        initContentView(contentView);
    }
    
    private void initContentView(DDriveCostDetailControllerView contentView) {
    	// The listener is attached even when there is no detail, so the title buttons and rule
    	// entry still work on an empty page.
    	contentView.setListener(this);
    	
    	if (mPayedDetail != null) {
    		// These five values are positional and must stay in the order that setup declares its
    		// parameters.
    		contentView.setup(mPayedDetail.feeItems, mPayedDetail.totalMoney, mPayedDetail.voucherAmount, mPayedDetail.payChannel, mPayedDetail.paiedFee);
    	}
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The trace event is logged after the default back handling. doBack then supplies the
        // slide-back exit animation.
        TraceLog.addLog("pdjxorderfeedetail_00_ck");
        doBack();
    }
    
    @Override
    public void onTitleLeftClicked(View view) {
        doBack();
    }
    
    private void doBack() {
        finish();
        // Called after finish() so the exit transition replaces the default one.
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    @Override
    public void onTitleRightClicked(View view) {
        showCostDetailDissentDialog();
    }

	@Override
	public void onCostDetailInstructionClicked(View view) {
		// 计费规则详情	
    	WebViewModel model = new WebViewModel();
        // The rule page URL is built from the current latitude and longitude strings, so the rules
        // shown depend on where the user is now.
        model.url = DDriveH5Util.getCostRuleUrl(LocationHelper.getCurrentLatitudeString(), LocationHelper.getCurrentLongitudeString());
        model.isSupportCache = false;
        model.isPostBaseParams = false;
        
        Intent intent = new Intent(this, WebActivity.class);
        // WebActivity reads the model back from the "data_model" extra.
        intent.putExtra("data_model", model);
        startActivity(intent);
	
        TraceLog.addLog("pdjxorderfeedetail_01_ck");
	}
	
	/**
	 * Each call builds a new dialog with no title, the dissent text and confirm and cancel
	 * buttons, and it replaces the previous reference in mDialogHelper.
	 */
	public void showCostDetailDissentDialog() {
        DialogHelper dialogHelper =
                new DialogHelper(this);

        dialogHelper.setTitleContent(
                null,
                ResourcesHelper.getString(R.string.detail_dissent_dialog_content));
        dialogHelper.setButtonType(CommonDialog.ButtonType.TWO);
        dialogHelper.setSubmitBtnText(ResourcesHelper.getString(R.string.confirm));
        dialogHelper.setCancelBtnText(ResourcesHelper.getString(R.string.cancel));

        // The listener is shared by every dialog built here. Submit starts the request and cancel
        // dismisses whatever mDialogHelper points to.
        dialogHelper.setListener(mCancelTripDialogLis);
        dialogHelper.show();

        mDialogHelper = dialogHelper;
    }

    DialogHelper.DialogHelperListener mCancelTripDialogLis = new DialogHelper.DialogHelperListener() {

        @Override
        public void submit() {
            doDissentSubmit();
        }

        @Override
        public void cancel() {
            mDialogHelper.dismiss();
        }
    };
    
    private void doDissentSubmit() {
        // The loading dialog is removed in onFinish whatever the result.
        DialogHelper.loadingDialog(this, ResourcesHelper.getString(R.string.detail_dissent_submit_loading), false, null);
        // The order id comes from OrderHelper's current sendable order, so one must exist when the
        // user confirms.
        CarRequest.doFeeDissent(OrderHelper.getSendable().getOid(), new ResponseListener<BaseObject>() {

            @Override
            public void onFinish(BaseObject obj) {
                DialogHelper.removeLoadingDialog();
                
                // When the response is invalid only the loading dialog goes away. The confirm
                // dialog stays open so the user can submit again.
                if (HttpHelper.validate(obj)) {
                    mDialogHelper.dismiss();
                    ToastHelper.showLongCompleteMessage(R.string.detail_dissent_submit_success);
                }
            }
        });
    }
}
