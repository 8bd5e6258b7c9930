/*
 * Shows a location pin whose info-window bubble carries a fare hint, and opens the fare-estimate
 * screen when the bubble is tapped. setMarker creates the pin on its first call or swaps its icon
 * later. Either way it then makes the pin visible, moves it and shows the bubble. showInfoWindow
 * creates the adapter, so updateTextFare and setWindowUnClick do nothing until setMarker has run
 * once. isUnClick, set through setWindowUnClick, both hides the bubble's arrow and blocks the tap
 * handler.
 */
package com.didi.map.marker;

import android.content.Intent;

import com.didi.car.model.CarEstimatePrice;
import com.didi.car.model.CarOrder;
import com.didi.car.ui.activity.CarEstimatePriceActivity;
import com.didi.common.base.BaseApplication;
import com.didi.common.config.Preferences;
import com.didi.common.database.CityListHelper;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.model.MarkerFare;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceLog;
import com.didi.frame.MainActivity;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.OrderType;
import com.didi.map.MapController;
import com.didi.map.marker.adapter.TextFareMarkerAdapter;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

/**
 * 车费提示marker
 */
public class TextFareMarker extends BaseMarker {

    /**
     * Built by the first showInfoWindow call and then reused. It holds the fare and the arrow
     * state drawn in the bubble.
     */
    private TextFareMarkerAdapter mAdapter;

    /**
     * When true, onInfoWindowClick returns at once. Only setWindowUnClick changes it.
     */
    private boolean isUnClick;

    /**
     * Takes the sendable order for the current business, Car or Flier, and logs one of four click
     * events: with or without an estimate, crossed with booking or non-booking. Any other
     * business, or a missing order, logs nothing. For example, a Car booking order with a
     * non-empty estimatePrice logs the business prefix plus wanliu_price_estimate_booking_click.
     */
    private void writeTraceLog() {
        CarOrder order = null;
        if (Business.Car == OrderHelper.getBusiness()) {
            order = (CarOrder)OrderHelper.getSendableByBusiness(Business.Car);
        } else if (Business.Flier == OrderHelper.getBusiness()) {
            order = (CarOrder)OrderHelper.getSendableByBusiness(Business.Flier);
        }
        if(order == null){
            return;
        }

        CarEstimatePrice carEstimatePrice = order.carEstimatePrice;

        if (null != carEstimatePrice && !TextUtil.isEmpty(carEstimatePrice.estimatePrice)) {
            if (order.getOrderType() == OrderType.Booking) {
                TraceLog.addLog(OrderHelper.getBusinessFlierStr() + "wanliu_price_estimate_booking_click");
            } else {
                TraceLog.addLog(OrderHelper.getBusinessFlierStr() + "wanliu_price_estimate_click");
            }
        } else {
            if (order.getOrderType() == OrderType.Booking) {
                TraceLog.addLog(OrderHelper.getBusinessFlierStr() + "wanliu_price_unestimate_booking_click");
            } else {
                TraceLog.addLog(OrderHelper.getBusinessFlierStr() + "wanliu_price_unestimate_click");
            }
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // 点击地图空白处，如果并没有消失，显示提示框
        if (!isRemove()) {
            showInfoWindow();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Other markers replace the map's adapter, so this marker's adapter is installed again
        // before the tap is handled.
        MapController.getMap().setInfoWindowAdapter(mAdapter);
        return super.onMarkerClick(marker);
    }

    @Override
    public void setMarker(double lat, double lng) {
        setMarker(lat, lng, R.drawable.ic_map_location);
    }

    @Override
    public void setMarker(double lat, double lng, int res) {
        // The first call creates the pin through show; later calls only swap the icon. The
        // position update below runs on both paths.
        if (marker == null) {
            MarkerOptions options = new MarkerOptions().position(new LatLng(lat, lng))
                    .title("text_fare").icon(BitmapDescriptorFactory.fromResource(res));
            show(options, 0);
        } else {
            marker.setIcon(BitmapDescriptorFactory.fromResource(res));
        }
        // hideMarker may have hidden the pin, so every call makes it visible again.
        marker.setVisible(true);
        updatePositoin(lat, lng);
        showInfoWindow();
    }

    public void hideMarker() {
        // Runs on the UI thread after 500 ms. The marker is checked again inside because it may be
        // gone by then. setInfoWindowStillVisible(true) is set on the map before the pin itself is
        // hidden.
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (marker != null) {
                    MapController.getMap().setInfoWindowStillVisible(true);
                    marker.setVisible(false);
                }
            }
        }, 500);
    }

    @Override
    public void onInfoWindowClick(final Marker marker) {
        // The checks run in order: bubble disabled, Car business where cars are unavailable in the
        // city, Flier business without the flier ability. Any one of them ends the click with
        // nothing logged or opened, and the super handler is skipped as well.
        if (isUnClick) {
            return;
        }

        if (OrderHelper.getBusiness() == Business.Car && !CityListHelper.isCarAvailable()) {
            return;
        }

        if (OrderHelper.getBusiness() == Business.Flier && !(Preferences.getInstance().isFlierAbility())) {
            return;
        }
        // Both log entries are written only after every check has passed.
        writeTraceLog();
        TraceLog.addLog(OrderHelper.getBusinessFlierStr() + "pg0call03_ck");
        Intent intent = new Intent(MainActivity.getActivity(), CarEstimatePriceActivity.class);
        // The activity is started from the application context rather than an activity, which
        // Android requires FLAG_ACTIVITY_NEW_TASK for.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("display_type", CarEstimatePriceActivity.FROM_CAR);
        BaseApplication.getAppContext().startActivity(intent);
        // overridePendingTransition is an Activity method, so the slide animation goes through the
        // main activity.
        MainActivity.getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        super.onInfoWindowClick(marker);
    }

    @Override
    protected void showInfoWindow() {
        if (mAdapter == null) {
            mAdapter = new TextFareMarkerAdapter();
        }
        MapController.getMap().setInfoWindowAdapter(mAdapter);
        super.showInfoWindow();
    }

    public void updateTextFare(MarkerFare fare) {
        // Does nothing until setMarker has shown the bubble at least once.
        if (null == marker || null == mAdapter) {
            return;
        }
        mAdapter.updateFare(fare);
        showInfoWindow();
    }
    
    /**
     * The flag is stored only when the pin and adapter exist. Before that the call is ignored and
     * clicks stay enabled.
     */
    public void setWindowUnClick(boolean isUnClick) {
        if (marker == null || mAdapter == null) {
            return;
        }
        if (isUnClick) {
            mAdapter.hideArrow();
        } else {
            mAdapter.showArrow();
        }
        this.isUnClick = isUnClick;
        showInfoWindow();
    }
}
