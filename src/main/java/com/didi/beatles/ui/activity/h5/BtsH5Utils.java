/*
 * Static launchers that open the Bts web pages for canceling, complaints, coupon selection and
 * price detail. Each builds a WebViewModel with a URL, a fixed title read from the application
 * resources, and canChangeWebViewTitle false, then passes it under data_model. The cancel and
 * coupon launchers use startActivityForResult with the caller's request code. They target
 * BtsCancelOrderAc or BtsConponSelectWebActivity, whose bridge callbacks set the result. The
 * complaint launchers open the plain WebActivity and expect no result.
 */
package com.didi.beatles.ui.activity.h5;

import android.app.Activity;
import android.content.Intent;

import com.didi.beatles.net.BtsRequest;
import com.didi.common.base.BaseApplication;
import com.didi.common.ui.webview.WebActivity;
import com.didi.common.ui.webview.WebViewModel;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.garvidor.didi.psnger.R;

public class BtsH5Utils {
    
    /**
     * Private so the class is used only through its static methods.
     */
    private BtsH5Utils() {
        
    }
    
    /**
     * When TextUtil.isEmpty reports orderId empty, nothing opens and no result will ever arrive
     * for requestCode.
     */
    public static void startH5PassangerCancelOrderForResult(Activity context, String orderId, int requestCode) {
        if (!TextUtil.isEmpty(orderId)) {
            Intent intent = new Intent(context, BtsCancelOrderAc.class);
            WebViewModel model = new WebViewModel();
            model.url = BtsRequest.getPassangerCancelUrl(orderId);
            model.title = BaseApplication
                    .getAppContext().getResources().getString(R.string.bts_passanger_cancel_order);
            model.canChangeWebViewTitle = false;
            LogUtil.d("startH5PassangerCancelOrder, title=" + model.title + ", url=" + model.url);
            intent.putExtra("data_model", model);
            context.startActivityForResult(intent, requestCode);
        }
    }
    
    /**
     * Same flow as the passenger version but with the driver cancel URL and title; RESULT_OK for
     * requestCode means the page reported cancelOrderSuccess.
     */
    public static void startH5DriverCancelOrderForResult(Activity context, String orderId, int requestCode) {
        if (!TextUtil.isEmpty(orderId)) {
            Intent intent = new Intent(context, BtsCancelOrderAc.class);
            WebViewModel model = new WebViewModel();
            model.url = BtsRequest.getDriverCancelUrl(orderId);
            model.title = BaseApplication.getAppContext().getResources()
                    .getString(R.string.bts_driver_cancel_order);
            model.canChangeWebViewTitle = false;
            LogUtil.d("startH5PassangerCancelOrder, title=" + model.title + ", url=" + model.url);
            intent.putExtra("data_model", model);
            context.startActivityForResult(intent, requestCode);
        }
    }
    
    /**
     * Opens the base WebActivity with startActivity, so none of this package's bridge callbacks
     * are registered and nothing returns to the caller; an empty orderId opens nothing.
     */
    public static void startH5PassangerComplain(Activity context, String orderId) {
        if (!TextUtil.isEmpty(orderId)) {
            Intent intent = new Intent(context, WebActivity.class);
            WebViewModel model = new WebViewModel();
            model.url = BtsRequest.getPassangerComplainUrl(orderId);
            model.title = BaseApplication
                    .getAppContext().getResources().getString(R.string.bts_passanger_complain);
            model.canChangeWebViewTitle = false;
            LogUtil.d("startH5PassangerComplain, title=" + model.title + ", url=" + model.url);
            intent.putExtra("data_model", model);
            context.startActivity(intent);
        }
    }
    
    /**
     * Driver counterpart of the passenger complaint launcher, differing only in URL and title.
     */
    public static void startH5DriverComplain(Activity context, String orderId) {
        if (!TextUtil.isEmpty(orderId)) {
            Intent intent = new Intent(context, WebActivity.class);
            WebViewModel model = new WebViewModel();
            model.url = BtsRequest.getDriverComplainUrl(orderId);
            model.title = BaseApplication
                    .getAppContext().getResources().getString(R.string.bts_driver_complain);
            model.canChangeWebViewTitle = false;
            LogUtil.d("startH5DriverComplain, title=" + model.title + ", url=" + model.url);
            intent.putExtra("data_model", model);
            context.startActivity(intent);
        }
    }
    
    /**
     * Uses the URL as given with no empty check and the price detail title, yet launches
     * BtsConponSelectWebActivity. A RESULT_OK for requestCode therefore arrives only if that page
     * calls selectCouponSuccess with a non-empty d_id.
     */
    public static void startSimpleWeb(Activity context, String url, int requestCode) {
        Intent intent = new Intent(context, BtsConponSelectWebActivity.class);
        WebViewModel model = new WebViewModel();
        model.url = url;
        model.title = BaseApplication
                .getAppContext().getResources().getString(R.string.bts_common_price_detail_title);
        model.canChangeWebViewTitle = false;
        LogUtil.d("startConponSelectForResult, title=" + model.title + ", url=" + model.url);
        intent.putExtra("data_model", model);
        context.startActivityForResult(intent, requestCode);
    }
    
    /**
     * oid and extra go unchecked to BtsRequest.getConponSelectUrl; the chosen coupon comes back in
     * onActivityResult as the couponId string extra.
     */
    public static void startConponSelectForResult(Activity context, String oid,
            String extra, int requestCode) {
        Intent intent = new Intent(context, BtsConponSelectWebActivity.class);
        WebViewModel model = new WebViewModel();
        model.url = BtsRequest.getConponSelectUrl(oid, extra);
        model.title = BaseApplication
                .getAppContext().getResources().getString(R.string.bts_conpon_select_title);
        model.canChangeWebViewTitle = false;
        LogUtil.d("startConponSelectForResult, title=" + model.title + ", url=" + model.url);
        intent.putExtra("data_model", model);
        context.startActivityForResult(intent, requestCode);
    }
}
