/*
 * Reopens an unfinished taxi trip from the server's order detail for an oid. recovery picks the
 * target page from the recovery type, and recoveryByOid shows a loading dialog and requests the
 * detail. A failure or an unavailable order only closes the dialog, with a toast on failure.
 * Otherwise the page returns home, a TaxiOrder is rebuilt with its common attributes and start and
 * end addresses, the switcher moves to Taxi and the addresses go to LocationHelper. After a
 * 2.5-second delay the order is set on OrderHelper and the wait-for-response or wait-for-arrival
 * page is shown, and only then is the dialog closed.
 */
package com.didi.frame.recovery;

import android.content.Context;
import android.text.TextUtils;

import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.model.Address;
import com.didi.common.model.CommonAttributes;
import com.didi.common.model.RecoveryConfig;
import com.didi.common.net.ResponseListener;
import com.didi.common.util.TraceLog;
import com.didi.frame.FragmentMgr;
import com.didi.frame.business.Business;
import com.didi.frame.business.InputType;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.OrderType;
import com.didi.frame.business.redirector.RedirectEngine;
import com.didi.frame.controlpanel.ControlPanelHelper;
import com.didi.frame.map.helper.SwitcherMapHelper;
import com.didi.frame.switcher.SwitcherHelper;
import com.didi.taxi.model.TaxiHistoryOrder;
import com.didi.taxi.model.TaxiOrder;
import com.didi.taxi.net.TaxiRequest;
import com.didi.taxi.ui.fragment.TaxiWaitForArrivalFragment;
import com.garvidor.didi.psnger.R;

public class RecoveryTaxi extends RecoveryBusiness {

    /**
     * Context of the last recovery call, used for the loading dialog.
     */
    private Context mContext;

    public RecoveryTaxi(Business business) {
        super(business);
    }

    /**
     * Restores a taxi trip by its oid. Type 1 goes back to waiting for a driver, every other type
     * to the trip with its driver.
     */
    public void recovery(Context context, RecoveryConfig recoveryConfig) {
        mContext = context;
        // Only TYPE_WAIT_RESPONSE_ORDER leads to the wait-for-response page; every other type
        // leads to the arrival page.
        recoveryByOid(recoveryConfig.oid, recoveryConfig.type == RecoveryConfig.TYPE_WAIT_RESPONSE_ORDER);
    }

    /** 根据oid来恢复行程 **/
    private void recoveryByOid(final String oid, final boolean waitResponse) {
        // The dialog stays up through the request and the delayed redirect; each path that ends
        // recovery removes it.
        DialogHelper.loadingDialog(mContext, ResourcesHelper.getString(R.string.get_order_detail), false, null);

        TaxiRequest.getHistroyOrderDetail(oid, new ResponseListener<TaxiHistoryOrder>() {
            @Override
            public void onFail(TaxiHistoryOrder historyOrder) {
                DialogHelper.removeLoadingDialog();
                ToastHelper.showShortInfo(R.string.get_order_detail_fail);
                super.onFail(historyOrder);
            }

            @Override
            public void onFinish(TaxiHistoryOrder historyOrder) {
                // An unavailable order opens no page; only the dialog is closed.
                if (!historyOrder.isAvailable()) {
                    DialogHelper.removeLoadingDialog();
                    return;
                }
                // Returns to the home page before the order is rebuilt and its page is opened.
                RedirectEngine.home();

                // Copies the driver, tip, coupon, sharing, fee detail and trip type, and marks the
                // order as restored so later pages can tell.
                TaxiOrder order = new TaxiOrder();
                order.setOid(historyOrder.oid);
                order.setTip(historyOrder.tip);
                order.setTipFee(historyOrder.tipFee);
                order.setTaxiDriver(historyOrder.taxiDriver);
                order.setCoupon(historyOrder.coupon);
                order.setShare(historyOrder.taxiPayShare);
                order.setFeeDetail(historyOrder.taxiFeeDetail);
                order.setTrip_type(historyOrder.carPoolType);
                order.setFromRecovery(true);

                CommonAttributes attr = new CommonAttributes();
                // The departure time from the detail becomes the order's transport time.
                attr.transportTime = historyOrder.departureTime;
                // Type 0 means realtime and any other value means booking.
                attr.orderType = (historyOrder.type == 0) ? OrderType.Realtime : OrderType.Booking;
                attr.city = historyOrder.cityName;
                attr.status = historyOrder.status;
                attr.area = historyOrder.area;
                // Only input 0 gives voice.
                attr.inputType = (historyOrder.input == 0) ? InputType.Voice : InputType.Text;
                order.setCommonAttri(attr);

                Address startPlace = new Address();
                // An empty place name falls back to the street address, e.g. no fromName shows
                // fromAddress twice.
                startPlace.setName(TextUtils.isEmpty(historyOrder.fromName) ? historyOrder.fromAddress
                        : historyOrder.fromName);
                startPlace.setAddress(historyOrder.fromAddress);
                // Booking orders start at fromlat/fromlng, realtime orders where the passenger was.
                if (attr.orderType == OrderType.Booking) {
                    startPlace.lat = historyOrder.fromlat;
                    startPlace.lng = historyOrder.fromlng;
                } else {
                    startPlace.lat = historyOrder.lat;
                    startPlace.lng = historyOrder.lng;
                }
                // Both places take the order's area as city id and its city name.
                startPlace.cityId = historyOrder.area;
                startPlace.setCity(historyOrder.cityName);
                Address endPlace = new Address();
                endPlace.setName(TextUtils.isEmpty(historyOrder.toName) ? historyOrder.toAddress : historyOrder.toName);
                endPlace.setAddress(historyOrder.toAddress);
                endPlace.lat = historyOrder.tolat;
                endPlace.lng = historyOrder.tolng;
                endPlace.cityId = historyOrder.area;
                endPlace.setCity(historyOrder.cityName);
                order.setStartPlace(startPlace);
                order.setEndPlace(endPlace);

                // The switcher moves to Taxi before the addresses are set, and the redirect below
                // waits until then.
                SwitcherHelper.switchTo(Business.Taxi);
                LocationHelper.setStartAddress(startPlace);
                LocationHelper.setEndAddress(endPlace);

                if (waitResponse) {
                    redirectToTaxiWaitForResponse(order, historyOrder);
                } else {
                    redirectToTaxiWaitForArrival(order);
                }
            }
        });
    }

    /** 跳转到等待接单页面 **/
    private void redirectToTaxiWaitForResponse(final TaxiOrder order, final TaxiHistoryOrder historyOrder) {
        // After 2,500 ms the order is marked sent and set as the taxi order; the order city id is
        // set only when the area is not empty.
        TraceLog.addLog("recovery_response_click");
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                order.setSent();
                OrderHelper.setOrderTo(Business.Taxi, order);
                if (!TextUtils.isEmpty(historyOrder.area)) {
                    LocationHelper.setOrderCityId(historyOrder.area);
                }
                ControlPanelHelper.showDefaultContent();
                FragmentMgr.getInstance().showTaxiWaitForResponseFragment(FragmentMgr.FROM_RECOVERY);
                DialogHelper.removeLoadingDialog();
            }
        }, 2500);
    }

    /** 跳转到等待接驾页面 **/
    private void redirectToTaxiWaitForArrival(final TaxiOrder order) {
        TraceLog.addLog("recovery_doing_click");
        // The map is cleared at once; the arrival map view is set up only after the delay.
        SwitcherMapHelper.clearMap();
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                OrderHelper.setOrderTo(Business.Taxi, order);
                SwitcherMapHelper.waitToArrivelMapView();
                // The arrival page runs with the control panel and the switcher hidden.
                ControlPanelHelper.hide();
                SwitcherHelper.hideSwitcher();
                FragmentMgr.getInstance().showTaxiWaitForArrivalFragment(TaxiWaitForArrivalFragment.SERVICE_TYPE_NORMAL, FragmentMgr.FROM_RECOVERY);
                DialogHelper.removeLoadingDialog();
            }
        }, 2500);
    }
}
