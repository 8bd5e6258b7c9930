/*
 * Shows the pickup place, the destination and a fare estimate for the current DDrive-business
 * order. onCreate binds the views, reads the display type and calls initData. initData fills the
 * address labels and either shows the estimate cached on the order or asks DriveConfirmManager for
 * one. The answer comes back as a DrivePrePriceEvent through the event bus, which is registered in
 * onCreate and unregistered in onDestroy. Tapping an address opens a search screen for a result.
 * On RESULT_OK the newly chosen address is written into the order and, if eligible, a new estimate
 * is fetched. Going back returns RESULT_OK, notifies place listeners and finishes.
 */
package com.didi.ddrive.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.didi.car.listener.CarListenerCollection;
import com.didi.common.base.BaseActivity;
import com.didi.common.base.DidiApp;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.LocationHelper;
import com.didi.common.model.Address;
import com.didi.common.search.SearchActivity;
import com.didi.common.ui.component.UiHelper;
import com.didi.common.ui.webview.WebActivity;
import com.didi.common.ui.webview.WebViewModel;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceLog;
import com.didi.ddrive.eventbus.EventManager;
import com.didi.ddrive.eventbus.event.DrivePrePriceEvent;
import com.didi.ddrive.managers.DriveConfirmManager;
import com.didi.ddrive.model.DDriveOrder;
import com.didi.ddrive.net.http.response.DrivePrePriceResponse;
import com.didi.ddrive.ui.component.DDriveCostDetailControllerView;
import com.didi.ddrive.util.DDriveH5Util;
import com.didi.frame.DepartureActivity;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.search.SearchSugView;
import com.didi.frame.titlebar.TitleBar;
import com.garvidor.didi.psnger.R;

/**
 * 代驾预估价格页
 */
public class DDriveEstimatePriceActivity extends BaseActivity implements
        OnClickListener {
	/* 固定显示默认值的定义 */
	private final String DEFAULT_LAT_OR_LNG_VALUE = "-1";
	public final static int FROM_TAXI = 2;
    public final static int FROM_DDRIVE = 1;
	/**
	 * This key's intent extra carries FROM_DDRIVE or FROM_TAXI and is read into the from field.
	 */
	public final static String DISPLAY_TYPE = "display_type";

	private LayoutInflater inflater;
    private View viewError; // 包含网络错误等错误提示
    private ImageView imgError;
    private TextView txtError;

	private RelativeLayout startAddressLayout; // 预估价上车地点布局
	private RelativeLayout endAddressLayout; // 预估价目的地布局
	private TextView txtStartAddress; // 预估价上车地点
	private TextView txtEndAddress; // 预估价目的地

	private DDriveOrder mDriveOrder; 
	private TitleBar mTitleBar; //标题
	
    private TextView hintView;
    private TextView valuationRules; // 计费规则
    private ImageView valuationRulesImg; // 计费规则图标

    private DDriveCostDetailControllerView costDetailControllerView;
	
	private int from;
	
	private String cityID = "";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.ddrive_estimate_price, null);

        // The order's city id is read once, when the page is created.
        cityID = LocationHelper.getOrderCityId();

        setContentView(view);
        // Views are bound before getDataFromIntent because initData writes into them. Listeners
        // are attached afterwards.
        setTitleBar();
        initViews();
        getDataFromIntent();
        setListeners();

        EventManager.registEventBus(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogHelper.removeLoadingDialog();
        EventManager.unRegistEventBus(this);
    }

    /**
     * 获取Intent中信息
     */
	private void getDataFromIntent() {
        Bundle bundle = getIntent().getExtras();
        // The caller must pass extras, because getExtras() can return null. A missing key makes
        // getInt return 0.
        from = bundle.getInt(DISPLAY_TYPE);
        switchView(from);
        initData();
	}

	/**
	 * Both the rule text and its icon are shown for every display type.
	 */
	private void switchView(int from) {
        UiHelper.show(valuationRules);
        UiHelper.show(valuationRulesImg);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
        // The sendable order for the DDrive business is cast to DDriveOrder. The next lines read
        // predictPrice from it, so it must be present.
        mDriveOrder = (DDriveOrder) OrderHelper.getSendableByBusiness(Business.DDrive);
        Address startPlace = OrderHelper.getStartPlace();
        Address endPlace = OrderHelper.getEndPlace();
		if (startPlace != null) {
            // A label is overwritten only when there is a non-empty display name; otherwise the
            // layout's own text stays.
            if (!TextUtil.isEmpty(startPlace.getDisplayName())) {
                txtStartAddress.setText(startPlace.getDisplayName());
            }
		}
		if (endPlace != null) {
            if (!TextUtil.isEmpty(endPlace.getDisplayName())) {
                txtEndAddress.setText(endPlace.getDisplayName());
            }
		}
		// A cached estimate is reused without a request. Otherwise the null call leaves the cost
		// view unchanged and a fetch starts.
		if (mDriveOrder.predictPrice != null) {
            setEstimatePriceLayout(mDriveOrder.predictPrice);
		} else {
            setEstimatePriceLayout(null);
            getEstimatePrice();
		}
		// The address rows become clickable only once an order is present.
		if (mDriveOrder != null) {
            startAddressLayout.setEnabled(true);
            endAddressLayout.setEnabled(true);
		}
	}

	/**
	 * 调用预估价格接口
	 */
	private void getEstimatePrice() {
        // Both places are needed. If either is missing there is no loading dialog and no request.
        if (OrderHelper.getStartPlace() == null || OrderHelper.getEndPlace() == null) {
            return;
        }

		// The loading dialog is removed when the DrivePrePriceEvent arrives or when the page is
		// destroyed.
		DialogHelper.loadingDialog(DDriveEstimatePriceActivity.this, 
                getString(R.string.ddrive_getting_estimate_fee), false, null);
        // This returns immediately. The result is delivered later to onEventMainThread.
        DriveConfirmManager.getInstance().getEstimateFare();
	}

	private void initViews() {
        txtStartAddress = (TextView) findViewById(R.id.car_estimate_btn_start_address);
        txtEndAddress = (TextView) findViewById(R.id.car_estimate_btn_end_address);
        valuationRules = (TextView) findViewById(R.id.estimate_price_valuation_rules);
        valuationRulesImg = (ImageView) findViewById(R.id.estimate_price_info_img);
        startAddressLayout = (RelativeLayout) findViewById(R.id.startAddressLayout);
        endAddressLayout = (RelativeLayout) findViewById(R.id.endAddressLayout);
        hintView = (TextView) findViewById(R.id.hint);

        costDetailControllerView = (DDriveCostDetailControllerView) findViewById(R.id.cost_detail_view);
        // The embedded cost view is set up for estimate mode: no title, no rule entry of its own
        // (this page has its own rule link), and the total is visible.
        costDetailControllerView.hideTitle();
        costDetailControllerView.hideRuleEntrance();
        costDetailControllerView.showTotalCost();
        
        viewError = findViewById(R.id.errorView);
        imgError = (ImageView) findViewById(R.id.imgError);
        txtError = (TextView) findViewById(R.id.txtError);
	}

	/**
	 * A null response is ignored, so the cost view and hint keep whatever was shown before.
	 */
	private void setEstimatePriceLayout(DrivePrePriceResponse responseData) {
        if (responseData != null) {
            hintView.setText(responseData.memo);
            costDetailControllerView.setup(responseData);
        }
	}

	/**
	 * 监听
	 */
	private void setListeners() {
        startAddressLayout.setOnClickListener(this);
        endAddressLayout.setOnClickListener(this);
        valuationRules.setOnClickListener(this);
	}

	/**
	 * 点击事件触发
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.estimate_price_valuation_rules: {
                TraceLog.addLog("pdjxprefee_03_ck");
                // H5调用代驾计价规则页面
				WebViewModel model = new WebViewModel();
                // As on the cost-detail page, the rule URL uses the current location rather than
                // the order's places.
                model.url = DDriveH5Util.getCostRuleUrl(
                        LocationHelper.getCurrentLatitudeString(),
                        LocationHelper.getCurrentLongitudeString());
				model.isSupportCache = false;
				model.isPostBaseParams = false;
				Intent i = new Intent(DDriveEstimatePriceActivity.this,
						WebActivity.class);
				i.putExtra("data_model", model);
				startActivity(i);
            }
			break;
        case R.id.startAddressLayout:
            TraceLog.addLog("pdjxprefee_01_ck");
            // Plays the click sound before opening the search screen, as the destination row does.
            DidiApp.getInstance().playSound(R.raw.sfx_click);
            redirectToSearch(true);
            break;
        case R.id.endAddressLayout:
            TraceLog.addLog("pdjxprefee_02_ck");
            DidiApp.getInstance().playSound(R.raw.sfx_click);
            redirectToSearch(false);
            break;
		default:
			break;
		}
	}

	private void redirectToSearch(boolean isStart) {
        // Example: tapping the start row of an instant order uses SEARCH_TYPE_ESTIMATE_START,
        // request code 2 and DepartureActivity. For a booked order it uses SearchActivity. The end
        // row always uses SEARCH_TYPE_ESTIMATE_END, code 3 and SearchActivity.
        int searchType = isStart ? SearchSugView.SEARCH_TYPE_ESTIMATE_START : SearchSugView.SEARCH_TYPE_ESTIMATE_END;
        int requestCode = isStart ? 2 : 3;
        Class<?> cls = (isStart && !OrderHelper.isBooking()) ? DepartureActivity.class : SearchActivity.class;
        Intent intent = new Intent(DDriveEstimatePriceActivity.this, cls);
        intent.putExtra("search_extra_type", searchType);
        // This tells the search screen whether the order is a booking or an instant one.
        intent.putExtra("search_extra_order_type", OrderHelper.isBooking() ? SearchSugView.ORDER_TYPE_PREORDER : SearchSugView.ORDER_TYPE_INSTANT);
        startActivityForResult(intent, requestCode);
	}

    /**
     * 初始化标题导航栏
     */
    private void setTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.layout_bar);
        mTitleBar.setTitle(R.string.ddrive_estimate_price_title);
        mTitleBar.setLeftDrawable(R.drawable.common_title_bar_btn_back_selector, backListener);
    }

    private OnClickListener backListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            back();
        }
    };

    /**
     * 回退
     */
    private void back() {
        refreshAddress();
        CarListenerCollection.notifyPlace();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        LogUtil.d("CarEstResultCode=" + resultCode);
        LogUtil.d("CarEstRequestCode=" + requestCode);
        
        // A cancelled search leaves the address and the estimate untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        
        switch (requestCode) {
        case 2:
            onStartAddressSelected();
            break;
        case 3:
            onEndAddressSelected();
            break;

        default:
            break;
        }
    }

    /**
     * 上车地点设置
     */
    private void onStartAddressSelected() {
        // The chosen place is read from LocationHelper, not from the result intent, so the search
        // screen must have stored it there.
        Address startAddress = LocationHelper.getStartAddress();

        if (startAddress != null && mDriveOrder != null) {
            mDriveOrder.setStartPlace(startAddress);
            txtStartAddress.setText(startAddress.getDisplayName());

            // A new estimate is requested only for a non-custom place while both labels have text.
            // Example: picking a listed start while the destination label is empty changes the
            // label but sends no request.
            if (!startAddress.isCustom()
                    && !TextUtil.isEmpty(txtStartAddress.getText().toString())
                    && !TextUtil.isEmpty(txtEndAddress.getText().toString())) {

                getEstimatePrice();
            }
        }
    }

    /**
     * 下车地点设置
     */
    private void onEndAddressSelected() {
        Address endAddress = LocationHelper.getEndAddress();

        if (endAddress != null && mDriveOrder != null) {
            mDriveOrder.setEndPlace(endAddress);
            txtEndAddress.setText(endAddress.getDisplayName());
            if (!endAddress.isCustom()
                    && !TextUtil.isEmpty(txtStartAddress.getText().toString())
                    && !TextUtil.isEmpty(txtEndAddress.getText().toString())) {

                getEstimatePrice();
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        TraceLog.addLog("pdjxprefee_00_ck");
        back();
    }
    
    private void refreshAddress() {
        setResult(RESULT_OK, new Intent());
        finish();
    }
    
    /**
     * 底层预估价返回监听
     */
    public void onEventMainThread(DrivePrePriceEvent event) {
        DialogHelper.removeLoadingDialog();
        if (event.responseSuccess) { // 获取预估价接口成功
            DrivePrePriceResponse responseData = event.response;
            mDriveOrder.ddriveEstimatePrice = responseData;
            mDriveOrder.predictPrice = responseData;
            // A successful event can carry a null response. The order fields are then set to null
            // but the view is not changed.
            if (responseData != null) {
                setEstimatePriceLayout(responseData);
            }
        } else { // 拉取预估价格信息失败
            mDriveOrder.predictPrice = null;
            setEstimatePriceLayout(null);
        }
    }

}
