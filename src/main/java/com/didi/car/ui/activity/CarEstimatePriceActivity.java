/*
 * Shows a fare estimate for the current order and lets the user change its start and end
 * addresses. initData reads the taxi or car order from OrderHelper and fills the address labels.
 * For Car and Flier orders it either reuses the CarEstimatePrice cached on the order or requests a
 * new one through CarRequest. A usable estimate fills the distance and time texts and loads an
 * estimate web page into CommonWebViewEx, with order, device and session values appended as query
 * parameters. Address taps open a search screen for a result, and onActivityResult writes the
 * chosen address into the order and may re-request the estimate. Leaving by back or the title bar
 * sets RESULT_OK, notifies place listeners and finishes.
 */
package com.didi.car.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.didi.car.listener.CarListenerCollection;
import com.didi.car.model.CarEstimatePrice;
import com.didi.car.model.CarModel;
import com.didi.car.model.CarOrder;
import com.didi.car.net.CarRequest;
import com.didi.common.base.BaseActivity;
import com.didi.common.base.DidiApp;
import com.didi.common.config.Preferences;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.SUUIDHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.model.Address;
import com.didi.common.net.ResponseListener;
import com.didi.common.search.SearchActivity;
import com.didi.common.ui.component.UiHelper;
import com.didi.common.ui.webview.CommonWebViewEx;
import com.didi.common.ui.webview.WebActivity;
import com.didi.common.ui.webview.WebViewModel;
import com.didi.common.util.Constant;
import com.didi.common.util.DesEncryptUtils;
import com.didi.common.util.LogUtil;
import com.didi.common.util.MD5;
import com.didi.common.util.MarketChannelHelper;
import com.didi.common.util.TextUtil;
import com.didi.common.util.Utils;
import com.didi.frame.DepartureActivity;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.OrderType;
import com.didi.frame.search.SearchSugView;
import com.didi.frame.titlebar.TitleBar;
import com.didi.taxi.model.TaxiOrder;
import com.garvidor.didi.lib.SecurityLib;
import com.garvidor.didi.psnger.R;

import java.util.List;

public class CarEstimatePriceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Key of the int intent extra read in getDataFromIntent. Only FROM_TAXI gets taxi behaviour:
     * FROM_CAR, a missing extra (getInt gives 0) or any other value is handled as car by
     * switchView and the address handlers.
     */
    public static final String DISPLAY_TYPE = "display_type";
    public static final int FROM_CAR = 1;
    public static final int FROM_TAXI = 2;

    /**
     * Coordinate string that setStartAddress and setEndAddress treat as no location, in the same
     * way as an empty string or a value that parses to zero.
     */
    private final String DEFAULT_LAT_OR_LNG_VALUE = "-1";
    
    private TextView txtStartAddress, txtEndAddress;
    private TextView valuationRules;
    private ImageView valuationRulesImg;
    private RelativeLayout startAddressLayout,endAddressLayout;
    private LayoutInflater inflater;
    /**
     * Holds the distance, time and web view part of the estimate; setEstimatePriceLayout hides all
     * of it when there is no estimate.
     */
    private LinearLayout carEstimateThirdPart;
    private TextView carEstimateDistance, carEstimateTime;
    /**
     * Its drawable is cast to AnimationDrawable in the WebViewClient callbacks, so the layout must
     * give it an animation drawable or those casts throw ClassCastException.
     */
    private ImageView loading;
    private TitleBar mTitleBar;
    private CommonWebViewEx webViewEx;
    /**
     * initData sets only one of taxiOrder and carOrder, chosen by OrderHelper.getBusiness(); the
     * other stays null. carEstimatePrice is the estimate that was cached on carOrder when the
     * screen opened.
     */
    private TaxiOrder taxiOrder;
    private CarOrder carOrder;
    private CarEstimatePrice carEstimatePrice;
    
    /**
     * 1:car 2:taxi 
     */
    private int from;
    /**
     * Read once in onCreate and not updated afterwards; used only to build the valuation rules
     * URL.
     */
    private String cityID = "";

    /**
     * Error view shown in place of the web view when a page fails to load or when webviewLoadUrl
     * finds no estimate to show.
     */
    private View viewError;
    private ImageView imgError;
    private TextView txtError;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps run in a set order: setContentView must come before setTitleBar and initViews
        // because they look views up in it, and initViews must come before getDataFromIntent
        // because switchView and initData write to those views. Listeners are attached last.
        super.onCreate(savedInstanceState);
        inflater=LayoutInflater.from(this);
        View view=inflater.inflate(R.layout.car_estimate_price, null);
        cityID = LocationHelper.getOrderCityId();
        setContentView(view);
        setTitleBar();
        initViews();      
        getDataFromIntent();
        setListeners();

    }

    private void getDataFromIntent() {
        // getExtras() returns null when the intent carries no extras, and the next line would then
        // throw NullPointerException, so callers must always put DISPLAY_TYPE.
        Bundle extras = getIntent().getExtras();
        from = extras.getInt(DISPLAY_TYPE);
        switchView(from);
        initData();
    }
    
    /**
     * Only FROM_TAXI hides the valuation rules link and its icon; any other value shows both.
     */
    private void switchView(int form){
        if (form == FROM_TAXI) {
            UiHelper.hide(valuationRules);
            UiHelper.hide(valuationRulesImg);
        } else {
            UiHelper.show(valuationRules);
            UiHelper.show(valuationRulesImg);
        }
    }

    private void initViews() {
        txtStartAddress=(TextView) findViewById(R.id.car_estimate_btn_start_address);
        txtEndAddress=(TextView) findViewById(R.id.car_estimate_btn_end_address);
        valuationRules = (TextView) findViewById(R.id.estimate_price_valuation_rules);
        valuationRulesImg = (ImageView) findViewById(R.id.estimate_price_info_img);
        startAddressLayout = (RelativeLayout) findViewById(R.id.startAddressLayout);
        endAddressLayout = (RelativeLayout) findViewById(R.id.endAddressLayout);
        carEstimateDistance = (TextView) findViewById(R.id.car_estimate_txt_distance);
        carEstimateTime = (TextView) findViewById(R.id.car_estimate_txt_time);
        loading = (ImageView) findViewById(R.id.car_estimate_web_progress);

        carEstimateThirdPart = (LinearLayout) findViewById(R.id.car_estimate_third_part);
        webViewEx = (CommonWebViewEx) findViewById(R.id.car_estimate_webview);
        webViewEx.getSettings().setBuiltInZoomControls(false);
        webViewEx.getSettings().setSupportZoom(false);
        
        viewError = findViewById(R.id.errorView);
        imgError = (ImageView) findViewById(R.id.imgError);
        txtError = (TextView) findViewById(R.id.txtError);
        
        webViewEx.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Stops the spinner and turns network image blocking off, so images load once the
                // page has finished.
                loading.setVisibility(View.GONE);
                ((AnimationDrawable) loading.getDrawable()).stop();
                view.getSettings().setBlockNetworkImage(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loading.setVisibility(View.VISIBLE);
                ((AnimationDrawable) loading.getDrawable()).start();
            }
            
            @Override
            public void onReceivedError(WebView view, 
                                        int errorCode,
                                        String description, 
                                        String failingUrl) {
                // Skips all view changes while the activity is closing.
                if(isFinishing()){
                    return;
                }
                webViewEx.setVisibility(View.GONE);
                viewError.setVisibility(View.VISIBLE);
                
                // File-not-found and timeout errors show their own message with no tap action.
                // Host lookup, proxy authentication, connect errors and any other code show the
                // connect-failure message, and tapping the error view then retries through
                // onClickListenerReload.
                if(errorCode == ERROR_FILE_NOT_FOUND){
                    imgError.setImageResource(R.drawable.icon_webview_error_notfound);
                    txtError.setText(R.string.webview_error_notfound);
                    viewError.setOnClickListener(null);
                }else if(errorCode == ERROR_HOST_LOOKUP
                        || errorCode == ERROR_PROXY_AUTHENTICATION
                        || errorCode == ERROR_CONNECT){
                    imgError.setImageResource(R.drawable.icon_webview_error_connectfail);
                    txtError.setText(R.string.webview_error_connectfail);
                    viewError.setOnClickListener(onClickListenerReload);
                }else if(errorCode == ERROR_TIMEOUT){
                    imgError.setImageResource(R.drawable.icon_webview_error_busy);
                    txtError.setText(R.string.webview_error_busy);
                    viewError.setOnClickListener(null);
                }else{
                    imgError.setImageResource(R.drawable.icon_webview_error_connectfail);
                    txtError.setText(R.string.webview_error_connectfail);
                    viewError.setOnClickListener(onClickListenerReload);
                }
                
                // Every error kind gets a 16sp message and a long network-failure toast.
                txtError.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                ToastHelper.showLongInfo(R.string.net_fail_tip);
            }
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {   
                // Every navigation started inside the page is caught here, and returning true
                // keeps this web view from loading it. The URL opens in WebActivity instead, with
                // base params posted, no cache and an empty title.
                WebViewModel webModel = new WebViewModel();
                webModel.isPostBaseParams = true;
                webModel.isSupportCache = false;
                webModel.title = "";
                webModel.url = url;
                Intent intent = new Intent(CarEstimatePriceActivity.this, WebActivity.class);
                intent.putExtra("data_model", webModel);
                startActivity(intent);
                return true;
            }
        });
        
    }

    /**
     * Retries a failed page, with debouncing: a tap is ignored if it comes within 3000 ms of the
     * last accepted one. For example, taps at 10000, 12000 and 13001 ms are accepted, ignored
     * (2000 ≤ 3000) and accepted. mLastClickTime starts at 0, so the first tap always passes. The
     * web view goes back if it has history, otherwise it reloads. The error view is hidden at
     * once, and a new failure shows it again through onReceivedError.
     */
    private View.OnClickListener onClickListenerReload = new View.OnClickListener() {
        
        private long mLastClickTime = 0;
        
        @Override
        public void onClick(View v) {                
            long currentTime = System.currentTimeMillis();
            if (currentTime - mLastClickTime > 3000) {                    
                if(webViewEx.canGoBack()){
                    webViewEx.goBack();
                }else{
                    webViewEx.reload();
                }
                webViewEx.setVisibility(View.VISIBLE);
                viewError.setVisibility(View.GONE);
                mLastClickTime = currentTime;
            }
        }
    };
    
    private void initData() {
        
    	// Any business other than Taxi is cast to CarOrder, and its cached estimate is copied into
    	// the field.
    	if (OrderHelper.getBusiness() == Business.Taxi) {
            taxiOrder = (TaxiOrder) OrderHelper.getSendableByBusiness(Business.Taxi);
        } else {
            carOrder = (CarOrder) OrderHelper.getSendableByBusiness(OrderHelper.getBusiness());
            carEstimatePrice = carOrder.carEstimatePrice;
        }
    	
    	Address startAddress = OrderHelper.getStartPlace();
    	Address endAddress = OrderHelper.getEndPlace();
    	
    	// A start address is shown only when it exists and has a display name. Taxi orders also go
    	// through setStartAddress, which checks the coordinates, while other businesses show the
    	// name directly.
    	if (startAddress != null && !TextUtil.isEmpty(startAddress.getDisplayName())) {
            
                if (OrderHelper.getBusiness() == Business.Taxi) {
                    setStartAddress(startAddress);
                } else {
                    txtStartAddress.setText(startAddress.getDisplayName());
                }
                 
                 
        }
        
    	if (endAddress != null && !TextUtil.isEmpty(endAddress.getDisplayName())) {
       	 
             
            if (OrderHelper.getBusiness() == Business.Taxi) {
                setEndAddress(endAddress);
            } else {
                txtEndAddress.setText(endAddress.getDisplayName());
            }

        }
    	
		// Only Car and Flier orders show an estimate. A cached estimate with at least one car
		// model is shown as it is; otherwise the panel is hidden and a new estimate is requested.
		if (Business.Car == OrderHelper.getBusiness() || Business.Flier == OrderHelper.getBusiness()) {
            
    		if (carEstimatePrice != null && carEstimatePrice.carModelList != null && carEstimatePrice.carModelList.size() > 0) {
    		
    			setEstimatePriceLayout(carEstimatePrice);
    			
        	} else {
        		
        		setEstimatePriceLayout(null);
        		getEstimatePrice();
        	}
        	
        	if (carOrder != null) {
        	    
        	    // The address rows can be tapped only while the order has no oid. Once the order
        	    // has an id, both rows are disabled so its addresses cannot be changed from here.
        	    if (TextUtil.isEmpty(carOrder.getOid())) {
        	        startAddressLayout.setEnabled(true);
                    endAddressLayout.setEnabled(true);
                } else {
                    
                    startAddressLayout.setEnabled(false);
                    endAddressLayout.setEnabled(false);
                    
                } 
        	}
        	
        }
	}
    
    /**
     * 获取价格预估的网络请求
     */
    private void getEstimatePrice() {
    	
    	String originLat = "";
        String originLng = "";
        String destinationLat = "";
        String destinationLng = "";
    	
        // The request is sent only when both start and end places exist; otherwise the method does
        // nothing and shows no dialog.
        if (OrderHelper.getStartPlace() != null && OrderHelper.getEndPlace() != null) {
	    	if (OrderHelper.getStartPlace() != null) {
	    		originLat = OrderHelper.getStartPlace().lat;
				originLng = OrderHelper.getStartPlace().lng;
	    	}
	    	
	    	if (OrderHelper.getEndPlace() != null) {
				destinationLat = OrderHelper.getEndPlace().lat;
				destinationLng = OrderHelper.getEndPlace().lng;
	    	}
	    	
	    	// The loading dialog is removed in each callback below and again in onDestroy.
	    	DialogHelper.loadingDialog(this, getString(R.string.booking_get_estimate_price), false, null);
	    	// Longitude goes before latitude in this call. The transport time is divided by 1000
	    	// before sending, so 90000 becomes 90.
	    	CarRequest.getEstimatePrice(OrderHelper.getBusiness(),
	    								originLng,
	    								originLat,
	    								destinationLng,
	    								destinationLat,
                                        carOrder.getTransportTime() / 1000,
	    								new ResponseListener<CarEstimatePrice>() {
	
	    			@Override
	    			public void onError(CarEstimatePrice response) {
	    				// On error or failure, the cached estimate is cleared on the order and the
	    				// panel is hidden, so an old price is not left on screen.
	    				DialogHelper.removeLoadingDialog();
	    				// 清空数据
                        CarEstimatePriceActivity.this.carOrder.carEstimatePrice = null;
                        setEstimatePriceLayout(null);
	    				super.onError(response);
	    			}
	   
	    			@Override
	    			public void onFail(CarEstimatePrice response) {
	    				DialogHelper.removeLoadingDialog();
	    				// 清空数据
                        CarEstimatePriceActivity.this.carOrder.carEstimatePrice = null;
                        setEstimatePriceLayout(null);
	    				super.onFail(response);
	    			}
	    			
	    			@Override
					public void onSuccess(CarEstimatePrice carEstimatePrice) {
						super.onSuccess(carEstimatePrice);
						DialogHelper.removeLoadingDialog();
	    				// This branch runs when the new estimate lists car models; the user's
	    				// earlier selection is carried over to the new list.
	    				if(carEstimatePrice.carModelList != null && carEstimatePrice.carModelList.size() > 0) {
	    				    
	    				    if (carOrder != null) {
	    				        
	                            CarEstimatePrice carEstimate = carOrder.carEstimatePrice;
	                            if (carEstimate != null) {
	                                // Each slot of the old selection array matches the old list
	                                // entry at the same index, and a new model is marked 1 when
	                                // any selected old model has the same cLevel. For example, old
	                                // levels [100,200,400] with selection [0,1,1] and new levels
	                                // [200,300,400] give [1,0,1]. New levels start unselected.
	                                // oldList.get(j) requires the old list to be at least as long
	                                // as the selection array.
	                                int[] curSelectedIndexArr = carEstimate.currentSelectedIndexArray;
	                                List<CarModel> oldList = carEstimate.carModelList;
	                                
	                                if (curSelectedIndexArr != null && oldList != null) {
	                                    
	                                    int size = carEstimatePrice.carModelList.size();
	                                    int[] newSelectedIndexArray = new int[size];
	                                    List<CarModel> newList = carEstimatePrice.carModelList;
	                                    for (int i = 0; i < size; i++) {
	                                        for (int j = 0; j < curSelectedIndexArr.length; j++) {
	                                            if (1 == curSelectedIndexArr[j] 
	                                                    && oldList.get(j).cLevel == newList.get(i).cLevel) {
	                                                newSelectedIndexArray[i] = 1;
	                                            }
	                                        }
	                                    }
	                                    carEstimatePrice.currentSelectedIndexArray = newSelectedIndexArray;
	                                }
	                            }
	    				    }
	    				    
	    					// webviewLoadUrl reads the estimate from the order that OrderHelper
	    					// returns, not from this field, so the new estimate is stored on the
	    					// order before the layout is refreshed.
	    					if(carOrder != null){
	    					    carOrder.carEstimatePrice = carEstimatePrice;
	    					}	    					
	    					setEstimatePriceLayout(carEstimatePrice);
	    					
	    				} else {
	    					// Without a model list, a non-empty estimatePrice string is still kept
	    					// and shown; otherwise the panel is hidden and the order's cached
	    					// estimate is left unchanged.
	    					if (!TextUtil.isEmpty(carEstimatePrice.estimatePrice)) {
	    						if(carOrder != null){
	    						    carOrder.carEstimatePrice = carEstimatePrice;
	    						}
	    						setEstimatePriceLayout(carEstimatePrice);
	    					} else {
	    						setEstimatePriceLayout(null);
	    					}
	    				} 
					}
	    	});
    	} 
    }
    
    
    /**
     * 设置起点
     * @param address
     */
    private void setStartAddress(Address address) {
    	// The label is set only when both coordinates are non-empty, not "-1", parse as numbers
    	// and are both non-zero. For example, lat "39.9" with lng "0" is rejected. Unparsable text
    	// prints a stack trace. In every rejected case the label keeps its old text.
    	String startLat = address.lat;
        String startLng = address.lng;
        if (!TextUtil.isEmpty(startLat) && !TextUtil.isEmpty(startLng) 
                && !DEFAULT_LAT_OR_LNG_VALUE.equals(startLat) 
                && !DEFAULT_LAT_OR_LNG_VALUE.equals(startLng)) {
        	try{
        		double dStartLat = Double.valueOf(startLat);
            	double dStartLng = Double.valueOf(startLng);
            	if (0 != dStartLat && 0 != dStartLng) {
            	    txtStartAddress.setText(address.getDisplayName());
            	}
        	}catch(NumberFormatException e){
        		e.printStackTrace();
        	}
        	
        }
	}
    /**
     * 设置终点
     * @param address
     */
    private void setEndAddress(Address address) {
    	// Uses the same coordinate checks as setStartAddress; an end address that fails them
    	// leaves the end label unchanged.
    	String endLat = address.lat;
        String endLng = address.lng;
        if (!TextUtil.isEmpty(endLat) && !TextUtil.isEmpty(endLng) 
                && !DEFAULT_LAT_OR_LNG_VALUE.equals(endLat) 
                && !DEFAULT_LAT_OR_LNG_VALUE.equals(endLng)) {
        	try{
        		double dEndLat = Double.valueOf(endLat);
            	double dEndLng = Double.valueOf(endLng);
            	if (0 != dEndLat && 0 != dEndLng) {
            	    txtEndAddress.setText(address.getDisplayName());
            	}
        	}catch(NumberFormatException e){
        		e.printStackTrace();
        	}
        	
        }
        
	}
     

   
    /**
     * 设置价格预估层是否显示
     * @param carEstimatePrice
     */
    private void setEstimatePriceLayout(CarEstimatePrice carEstimatePrice) {
		// Null hides the whole panel. A non-null estimate fills the distance and time texts and
		// reloads the web page, so each call with an estimate starts a new page load.
		if(carEstimatePrice == null) {
			carEstimateThirdPart.setVisibility(View.GONE);
		} else {
			carEstimateThirdPart.setVisibility(View.VISIBLE);
			carEstimateDistance.setText(carEstimatePrice.startDescDistance);
	        carEstimateTime.setText(carEstimatePrice.startDescTime);
	        webviewLoadUrl(webViewEx);
		}
	}

    @Override
    public void onBackPressed() {
        // System back goes through the same exit path as the title bar back button.
        back();
    }
    
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            back();
        }
    };
    
    private void back() {
        // refreshAddress finishes the activity first. overridePendingTransition is called after
        // finish so the slide-back animation applies to this closing transition.
        refreshAddress();
        CarListenerCollection.notifyPlace();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }
    
    /**
     * 刷新上个页面的地址
     */
    private void refreshAddress() {
    	// The result intent carries no extras, so the caller must read addresses from shared order
    	// state, not from the result data.
    	setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
		case R.id.startAddressLayout:
		    // Address taps play a click sound and open a picker; redirectToSearch chooses the
		    // request code that onActivityResult later matches.
		    DidiApp.getInstance().playSound(R.raw.sfx_click);
			redirectToSearch(true);
			break;
		case R.id.endAddressLayout:
		    DidiApp.getInstance().playSound(R.raw.sfx_click);
			redirectToSearch(false);
			break;
		case R.id.estimate_price_valuation_rules:
		    WebViewModel webModel = new WebViewModel();
		    // The rule page URL is built from the city id read in onCreate and a flag that is 1
		    // only for Flier. It is opened without base params or cache.
		    boolean isFlier = (OrderHelper.getBusiness() == Business.Flier);
            webModel.url = CarRequest.getPiceRuleUrl(cityID, isFlier ? 1 : 0);
            webModel.isSupportCache = false;
            webModel.isPostBaseParams = false;
            Intent intent = new Intent(CarEstimatePriceActivity.this, WebActivity.class);
            intent.putExtra("data_model", webModel);
            startActivity(intent);
			break;
		default:
			break;
		}
    }

    /**
     * 跳转到搜索页面
     * @param start true为起点，false为终点
     */
    private void redirectToSearch(boolean start) {
		Intent intent = null;
        int type = 0;
        // Request code 2 means start and 3 means end. A start pick on an order that is not a
        // booking opens DepartureActivity; every other case opens SearchActivity. The order-type
        // extra is preorder for bookings and instant otherwise.
        type = start ? SearchSugView.SEARCH_TYPE_ESTIMATE_START : SearchSugView.SEARCH_TYPE_ESTIMATE_END;
        int requestCode = start ? 2 : 3;
        if (start && !OrderHelper.isBooking()) {
            intent = new Intent(this, DepartureActivity.class);
        } else {
            intent = new Intent(this, SearchActivity.class);
        }
        intent.putExtra("search_extra_type", type);
        intent.putExtra("search_extra_order_type", OrderHelper.isBooking() ? SearchSugView.ORDER_TYPE_PREORDER : SearchSugView.ORDER_TYPE_INSTANT);
        startActivityForResult(intent, requestCode);
        
	}
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	LogUtil.d("CarEstResultCode=" + resultCode);
		LogUtil.d("CarEstRequestCode=" + requestCode);
		
		// Only RESULT_OK is handled. Cancelled or other results, and request codes other than 2
		// and 3, change nothing.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
		        case 2:
		            onStartAddressSelected();
		            break;
		        case 3:
		            onEndAddressSelected();
		            break;
            }
			break;
		}
		
    }
    private void onStartAddressSelected() {
        // The chosen address is read from LocationHelper, not from the result intent. It is
        // written into the taxi or car order according to the display type, and if that order is
        // null the method returns before the label is updated.
        Address startAddress = LocationHelper.getStartAddress();
        if(startAddress == null) {
            return;
        }
        
        if (from == FROM_TAXI) {
            if(taxiOrder != null){
                taxiOrder.setStartPlace(startAddress);
            }else{
                return;
            }
        } else {
            if(carOrder != null){
                carOrder.setStartPlace(startAddress);
            }else{
                return;
            }
        }
        
        // set address
        txtStartAddress.setText(startAddress.getDisplayName());
        
        // A new estimate is requested only for an address that is not custom, on a car display,
        // when both labels hold text.
        if (!startAddress.isCustom() && from != FROM_TAXI && !TextUtil.isEmpty(txtStartAddress.getText().toString())
                && !TextUtil.isEmpty(txtEndAddress.getText().toString())) {
            getEstimatePrice();
        }
    }
    
    private void onEndAddressSelected() {
        // Works like onStartAddressSelected, but for the end address: it updates the order and
        // label first, then re-estimates under the same three conditions.
        Address endAddress = LocationHelper.getEndAddress();
        if(endAddress != null) {
            if (from == FROM_TAXI) {
                if(taxiOrder != null){
                    taxiOrder.setEndPlace(endAddress);
                }else{
                    return;
                }
            } else {
                if(carOrder != null){
                    carOrder.setEndPlace(endAddress);
                }else{
                    return;
                }
            }
            
            // set address
            txtEndAddress.setText(endAddress.getDisplayName());
            
            if (!endAddress.isCustom() && from != FROM_TAXI && !TextUtil.isEmpty(txtStartAddress.getText().toString())
                    && !TextUtil.isEmpty(txtEndAddress.getText().toString())) {
                getEstimatePrice();
            }
        }
    }
    
    private void setTitleBar() {
    	
    	mTitleBar = (TitleBar) findViewById(R.id.layout_bar);
		mTitleBar.setTitle(R.string.estimate_price);
        // The back icon uses backListener, so it takes the same path as the system back key.
        mTitleBar.setLeftDrawable(R.drawable.common_title_bar_btn_back_selector, backListener);
		
	}
    
    private void setListeners() {
    	// All three views send taps to this activity's onClick, which tells them apart by view id.
    	startAddressLayout.setOnClickListener(this);
		endAddressLayout.setOnClickListener(this);
		valuationRules.setOnClickListener(this);
    }
    
    /**
     * 加载HTML
     * @param webView
     */
    @SuppressWarnings("deprecation")
    private boolean webviewLoadUrl(CommonWebViewEx webView) {
        // With no estimate URL in Preferences the method returns false and leaves the web view as
        // it is. The order is fetched again from OrderHelper instead of using the carOrder field.
        String url = Preferences.getInstance().getEstimatePriceUrl();
        if (!TextUtils.isEmpty(url)) {
            StringBuilder requireLevel = new StringBuilder();
            CarOrder carOrder = (CarOrder) OrderHelper.getSendableByBusiness(OrderHelper.getBusiness());
            Uri.Builder uri = Uri.parse(url).buildUpon();
            CarEstimatePrice carEstimatePrice = carOrder.carEstimatePrice;
            // sns is -1 when the order holds no estimate. A negative value shows the error view
            // and stops here; zero or more shows the web view and goes on to build the URL.
            int sns = carEstimatePrice!=null?carEstimatePrice.countSelectedNum(carEstimatePrice.currentSelectedIndexArray):-1;
            if (sns >= 0) {
                viewError.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            } else {
                viewError.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                return false;
            }
            if (carEstimatePrice != null) {
                List<CarModel> list = carEstimatePrice.carModelList;
                if (list != null && list.size() > 0) {
                    int[] selectedCarType = carEstimatePrice.currentSelectedIndexArray;
                    // Joins the cLevel of each selected model with commas and then drops the
                    // trailing comma. For example, selection [1,0,1] over levels [200,300,400]
                    // gives "200,400". When nothing is selected, require_level is left out.
                    // Indexing the list by the selection index requires the array to be no longer
                    // than the list.
                    for (int i = 0; i < selectedCarType.length; i++) {
                        if (1 == selectedCarType[i]) {
                            requireLevel.append(list.get(i).cLevel).append(",");
                        }
                    }
                    if (requireLevel.length()>0) {
                        uri.appendQueryParameter("require_level",requireLevel.substring(0,requireLevel.length()-1));
                    }
                }
            }
            
            Address sAddr = carOrder.getStartPlace();
            Address eAddr = carOrder.getEndPlace();
            // Coordinates are added only when both places exist, but names and addresses are
            // always added; Uri.Builder encodes every value.
            if (sAddr != null && eAddr != null) {
                uri.appendQueryParameter("flat", sAddr.lat);
                uri.appendQueryParameter("flng", sAddr.lng);
                uri.appendQueryParameter("tlat", eAddr.lat);
                uri.appendQueryParameter("tlng", eAddr.lng);
            }
            uri.appendQueryParameter("fromName", carOrder.getStartDisplayName());
            uri.appendQueryParameter("toName", carOrder.getEndDisplayName());
            uri.appendQueryParameter("fromAddress", carOrder.getStartAddress());
            uri.appendQueryParameter("toAddress", carOrder.getEndAddress());
            uri.appendQueryParameter("imei", Utils.getIMEI());
            uri.appendQueryParameter("tip", carOrder.getTipParam()+"");
            uri.appendQueryParameter("area", LocationHelper.getOrderCityId());
            long transport_time = carOrder.getTransportTime();
            // Uses the same divide-by-1000 conversion as the estimate request, for example 90000
            // becomes "90".
            uri.appendQueryParameter("departure_time",(transport_time / 1000)+"");
            OrderType orderType = carOrder.getOrderType();
            // An order with no type is sent as Realtime.
            uri.appendQueryParameter( "type", ((orderType == null) ?OrderType.Realtime:orderType).getIntValue()+"");
            // Only the Car business sends "0"; Flier and any other business send "1".
            uri.appendQueryParameter("flier", OrderHelper.getBusiness() == Business.Car?"0":"1");  //Car为0，其它为1

                // Session and device values follow: the token, the phone encoded by
                // DesEncryptUtils with a fixed key, the version code, the SecurityLib device id
                // sent under both "dviceid" and "deviceid", the constant platform and datatype
                // "1", and the current location and city.
                uri.appendQueryParameter("token", Preferences.getInstance().getToken());
                uri.appendQueryParameter("phone", DesEncryptUtils.encode("*&^%$#@!", Preferences.getInstance().getPhone()));
                uri.appendQueryParameter("vcode", Utils.getVersionCode()+"");
                uri.appendQueryParameter("dviceid", SecurityLib.getDeviceId());
                uri.appendQueryParameter("deviceid", SecurityLib.getDeviceId());
                uri.appendQueryParameter("platform", "1");
                uri.appendQueryParameter("datatype", "1");
                uri.appendQueryParameter("appversion", Utils.getCurrentVersion());
                uri.appendQueryParameter("model", Utils.getModel());
                uri.appendQueryParameter("os", Build.VERSION.RELEASE);
                uri.appendQueryParameter("channel", MarketChannelHelper.getChannelID());
                uri.appendQueryParameter("lng", LocationHelper.getCurrentLongitudeString());
                uri.appendQueryParameter("lat", LocationHelper.getCurrentLatitudeString());
                uri.appendQueryParameter("city_id", LocationHelper.getCurrentCityId());
                uri.appendQueryParameter("uuid", Constant.MD5_SERIALNO);
                String suuid = SUUIDHelper.getDiDiSUUID();
                uri.appendQueryParameter("suuid", suuid);
                // susig takes the MD5 of suuid followed by SIGN_KEY, drops the first three
                // characters and lowercases the rest. If toMD5 returns 32 hex characters, susig is
                // 29 characters long.
                uri.appendQueryParameter("susig", MD5.toMD5(suuid + Constant.SIGN_KEY).substring(3).toLowerCase());
            webView.loadUrl(uri.build().toString());
            return true;
        }
        return false;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the loading dialog in case the activity is destroyed while an estimate request
        // is still pending.
        DialogHelper.removeLoadingDialog();
    }
    
}
