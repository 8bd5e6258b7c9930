/*
 * Hosts a web page in a WebActivity and lets its JavaScript call native code through the bridge.
 * The page can build and send an order, open the city picker, or open the start or end address
 * search. Picker results come back in onActivityResult and are pushed into the page by loading a
 * javascript: URL that calls a handler on udacheReunionFestival. When an order is created, the
 * order model is switched to Business.Activity, the ActivityIndex gets a wait fragment and the app
 * forwards to it. After 100 ms the original business is restored and this activity finishes.
 * onCreate sets bridge and commonWebViewEx before registerMethod runs, and checkOrderAndSend sets
 * mIndex, which onCreateOrderSuccess then reads.
 */
package com.didi.activity.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.didi.activity.business.index.ActivityIndex;
import com.didi.activity.ui.fragment.SendOrderHelper;
import com.didi.car.ui.fragment.CarWaitForResponseFragment;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.DriversHelper;
import com.didi.common.helper.LocationHelper;
import com.didi.common.model.Address;
import com.didi.common.search.SearchActivity;
import com.didi.common.ui.citypicker.CityPickActivity;
import com.didi.common.ui.webview.CommonWebViewEx;
import com.didi.common.ui.webview.JavascriptBridge;
import com.didi.common.ui.webview.WebActivity;
import com.didi.common.util.TraceLog;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.OrderType;
import com.didi.frame.business.redirector.Index;
import com.didi.frame.business.redirector.RedirectEngine;
import com.didi.frame.controlpanel.ControlPanelHelper;
import com.didi.frame.departure.DepartureHelper;
import com.didi.frame.search.SearchSugView;
import com.didi.frame.switcher.SwitcherHelper;
import com.didi.taxi.ui.fragment.TaxiWaitForResponseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityWebActivity extends WebActivity implements SendOrderHelper.CreateOrderListener {

    /**
     * Set in checkOrderAndSend only when the current redirect index is an ActivityIndex;
     * onCreateOrderSuccess resets it and fills slot 1 with the matching wait fragment.
     */
    private ActivityIndex mIndex;
    private JavascriptBridge bridge;
    private CommonWebViewEx commonWebViewEx;

    /**
     * Sends address_type (0 for start, 1 for end, as onActivityResult passes them) with the
     * address text, display name and coordinates to the page's selectPOICallBackHandler. address
     * must be non-null because its getters are called directly. If a put throws, the trace is
     * printed and the fields added so far are still sent.
     */
    private void notifyJsAddress(int address_type, Address address) {
        JSONObject json = new JSONObject();
        try {
            json.put("address_type", address_type);
            json.put("address", address.getAddress());
            json.put("displayname", address.getDisplayName());
            json.put("lat", address.lat);
            json.put("lng", address.lng);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (commonWebViewEx != null) {
            commonWebViewEx.loadUrl("javascript:udacheReunionFestival.selectPOICallBackHandler(" + json.toString() + ")");
        }
    }

    /**
     * Registers JavaScript-callable functions by name; each returns null, so the page gets its
     * results only through the javascript: callbacks.
     */
    private void registerMethod() {
        bridge.addFunction("create_order", new JavascriptBridge.Function() {
            @Override
            public String execute(JSONObject data) {

                // buildOrderByParams fills the sendable order from the page's JSON; the order is
                // sent only when it returns true.
                if (OrderHelper.buildOrderByParams(data)) {
                    checkOrderAndSend();
                }
                return null;
            }
        });

        bridge.addFunction("selectCity", new JavascriptBridge.Function() {
            @Override
            public String execute(JSONObject data) {
                int businessId = 0;
                Intent intent = new Intent(ActivityWebActivity.this, CityPickActivity.class);
                // With businessId fixed at 0, the city picker always receives Business.Taxi.
                Business business = 0 == businessId ? Business.Taxi : Business.Car;
                intent.putExtra("Business", business);
                // Request code 6 routes the picked city to the city branch of onActivityResult.
                startActivityForResult(intent, 6);
                return null;
            }
        });

        bridge.addFunction("select_address", new JavascriptBridge.Function() {
            @Override
            public String execute(JSONObject data) {
                int address_type = data.optInt("address_type");
                String city_name = data.optString("city_name");
                String city_id = data.optString("city_id");
                // address_type 0, or a missing key (optInt gives 0), maps to request code 2 and a
                // start search; any other value maps to 3 and an end search. For example, 1 gives
                // code 3, and onActivityResult then reports LocationHelper.getEndAddress() with
                // type 1.
                int request_code = (address_type == 0) ? 2 : 3;
                int search_type = (address_type == 0) ? SearchSugView.SEARCH_TYPE_START : SearchSugView.SEARCH_TYPE_END;
                int oederType = SearchSugView.ORDER_TYPE_PREORDER;
                Intent intent = new Intent(ActivityWebActivity.this, SearchActivity.class);
                intent.putExtra("search_extra_type", search_type);
                intent.putExtra("search_extra_order_type", oederType);
                intent.putExtra("search_extra_cityid", city_id);
                intent.putExtra("search_extra_cityname", city_name);
                startActivityForResult(intent, request_code);
                return null;
            }
        });

        bridge.addFunction("create_order", new JavascriptBridge.Function() {
            @Override
            public String execute(JSONObject data) {
                if (OrderHelper.buildOrderByParams(data)) {
                    checkOrderAndSend();
                }
                return null;
            }
        });
    }

    /**
     * Does nothing unless the current index is an ActivityIndex. Taxi orders register the taxi
     * wait fragment at slot 1 and send a taxi order; Car orders register the car fragment, show
     * Car in the switcher and send a car order. Both pass this activity as the listener for
     * onCreateOrderSuccess and onCreateOrderFail.
     */
    protected void checkOrderAndSend() {
        Index index = RedirectEngine.getCurrentBusinessIndex();
        if (index instanceof ActivityIndex) {
            mIndex = (ActivityIndex) index;
            Business bus = OrderHelper.getSendable().getCommonAttri().business;
            if (Business.Taxi == bus) {
                mIndex.addFragmentClass(1, TaxiWaitForResponseFragment.class);
                SendOrderHelper.getInstance().sendTaxiOrder(this, this);
            } else if (Business.Car == bus) {
                mIndex.addFragmentClass(1, CarWaitForResponseFragment.class);
                SwitcherHelper.showBusiness(Business.Car, 1);
                SendOrderHelper.getInstance().sendCarOrder(this, this);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers produce no callback to the page.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2:
                    // The picked address is read from LocationHelper, not from the returned
                    // Intent.
                    notifyJsAddress(0, LocationHelper.getStartAddress());
                    break;
                case 3:
                    notifyJsAddress(1, LocationHelper.getEndAddress());
                    break;
                case 6: {
                    // Index 0 becomes c_name and index 1 becomes c_id, so "Beijing:1" gives c_name
                    // "Beijing" and c_id "1". A value with no colon gives the whole string as
                    // c_name and an empty c_id.
                    String[] citys = data.getExtras().getString("city_select_result").split(":");
                    JSONObject json = new JSONObject();
                    try {
                        json.put("c_id", citys.length > 1 ? citys[1] : "");
                        json.put("c_name", citys.length > 0 ? citys[0] : "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (commonWebViewEx != null) {
                        commonWebViewEx.loadUrl("javascript:udacheReunionFestival.selectCityCallBackHandler(" + json.toString() + ")");
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both are fetched only after super.onCreate, and registerMethod needs bridge to be
        // non-null.
        bridge = getJavascriptBridge();
        commonWebViewEx = getmCommonWebView();

        registerMethod();
    }

    @Override
    public void onCreateOrderFail() {

    }

    @Override
    public void onCreateOrderSuccess() {
        // When the chosen start differs from the located current address (display name or address
        // text), or either one is null, a realtime order takes the chosen start as its departure
        // and the shown drivers are cleared.
        Address curAddress = LocationHelper.getStartAddress();
        Address fromAddress = LocationHelper.getCurrentAddress();
        if (curAddress == null || fromAddress == null
                || !curAddress.getDisplayName().equals(fromAddress.getDisplayName())
                || !curAddress.getAddress().equals(fromAddress.getAddress())) {
            if (OrderHelper.getSendable().getCommonAttri().orderType == OrderType.Realtime) {
                DepartureHelper.setUseDepart(true);
                DepartureHelper.setDepart(curAddress);
                OrderHelper.getSendable().setUseDepart(true);
                DriversHelper.clearAllDrivers();
            }
        }
        // Read before switching to Business.Activity so the delayed task can restore the original
        // business.
        final Business originalBus = OrderHelper.getSendable().getCommonAttri().business;
        OrderHelper.switchTo(Business.Activity);
        LocationHelper.setOrderCityId(OrderHelper.getSendable().getCommonAttri().area);

        // The index is reset and slot 1 is refilled for the original business before
        // RedirectEngine.forward navigates.
        mIndex.resetIndex();
        if (Business.Taxi == originalBus) {
            mIndex.addFragmentClass(1, TaxiWaitForResponseFragment.class);
        } else if (Business.Car == originalBus) {
            mIndex.addFragmentClass(1, CarWaitForResponseFragment.class);
        }
        RedirectEngine.forward();

        // After 100 ms on the UI thread, the original business, control panel (plus the price
        // layout for Car) and switcher are restored. The index is then reset again and this
        // activity closes.
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Business.Taxi == originalBus) {
                    OrderHelper.switchTo(Business.Taxi);
                    ControlPanelHelper.showDefaultContent();
                    SwitcherHelper.checkSwitcher(Business.Taxi);
                } else if (Business.Car == originalBus) {
                    OrderHelper.switchTo(Business.Car);
                    ControlPanelHelper.showDefaultContent();
                    ControlPanelHelper.showCarPriceLayout();
                    SwitcherHelper.checkSwitcher(Business.Car);
                }
                mIndex.resetIndex();
                finish();
            }
        }, 100);

        // The trace tag is "act_order" followed by the business's int value.
        TraceLog.addLog("act_order" + originalBus.getIntValue());

    }

}
