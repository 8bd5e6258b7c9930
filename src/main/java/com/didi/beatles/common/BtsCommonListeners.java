/*
 * Builds click listeners for order screens. Each listener is an anonymous class that captures the
 * method's arguments, so nothing is shared between listeners. Every listener drops taps that
 * Utils.isFastDoubleClick flags. The cancel, complain and price-detail listeners act only for
 * BTS_ROLE_PASSENGER or BTS_ROLE_DRIVER and ignore any other role value. The cancel listener shows
 * a confirm dialog first, while the complain, price-detail and share listeners go straight to a
 * web page or the share flow.
 */
package com.didi.beatles.common;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;

import com.didi.beatles.common.utils.BtsShareUtil;
import com.didi.beatles.helper.BtsDialogHelper;
import com.didi.beatles.model.BtsConfig;
import com.didi.beatles.model.BtsShareMode;
import com.didi.beatles.net.BtsRequest;
import com.didi.beatles.ui.activity.h5.BtsH5Utils;
import com.didi.beatles.utils.BtsCommonDefine;
import com.didi.common.helper.DialogHelper.DialogHelperListener;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TraceLog;
import com.didi.common.util.Utils;
import com.garvidor.didi.psnger.R;

import com.didi.common.util.TextUtil;

/**
 * 管理 Listener
 */
public class BtsCommonListeners {
    
    /**
     * 获取取消订单点击事件
     * 
     * @param role 身份信息（乘客、司机）
     */
    public static OnClickListener getCancelOrderListener(final Activity activity,
            final String oid, final int requestCode, final int role, final View phoneIcon ) {
        // Each role gets its own confirm dialog; the tap itself only opens the dialog, and the
        // dialog callbacks decide what follows.
        return new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                if ( Utils.isFastDoubleClick() ) {
                    return;
                }
                if ( role == BtsCommonDefine.BTS_ROLE_PASSENGER ) {
                    {
                        // 乘客取消订单
                        String cancelTip = BtsConfig.getInstance().terminateStr;
                        // The configured text from BtsConfig wins; the fixed sentence is used only
                        // when that text is null or empty.
                        if ( TextUtil.isEmpty( cancelTip ) ) {
                            cancelTip = "车主平均接单时间为20分钟，再多等一会吧！";
                        }
                        BtsDialogHelper.showConfirm( activity, cancelTip,
                                ResourcesHelper.getString( R.string.bts_passenger_cancel_order_no ),
                                ResourcesHelper.getString( R.string.bts_passenger_cancel_order_yes ),
                                new DialogHelperListener() {
                                    @Override
                                    public void cancel() {
                                        super.cancel();
                                        // This second double-click check guards the dialog button,
                                        // separately from the check on the tap that opened the
                                        // dialog.
                                        if ( Utils.isFastDoubleClick() ) {
                                            return;
                                        }
                                        // In the passenger dialog, cancel() is the callback that
                                        // goes on to the cancel-order web page, started for a
                                        // result with requestCode; submit() only closes the
                                        // dialog.
                                        BtsH5Utils.startH5PassangerCancelOrderForResult( activity, oid, requestCode );
                                    }

                                    @Override
                                    public void submit() {
                                        super.submit();
                                        if ( Utils.isFastDoubleClick() ) {
                                            return;
                                        }
                                        BtsDialogHelper.closeConfirm();
                                    }
                                } );
                    }
                } else if ( role == BtsCommonDefine.BTS_ROLE_DRIVER ) {
                    {
                        // 司机取消订单
                        BtsDialogHelper.showConfirm( activity, R.string.bts_driver_cancel_order_notice,
                                R.string.bts_driver_cancel_order_yes, R.string.bts_passenger_cancel_order_no,
                                new DialogHelperListener() {
                                    @Override
                                    public void cancel() {
                                        super.cancel();
                                        if ( Utils.isFastDoubleClick() ) {
                                            return;
                                        }
                                        BtsDialogHelper.closeConfirm();
                                    }

                                    @Override
                                    public void submit() {
                                        super.submit();
                                        LogUtil.d( "phoneIcon=" + phoneIcon );
                                        // A null or disabled phoneIcon makes submit do nothing
                                        // more than the base call and the log line.
                                        if ( phoneIcon != null ) {
                                            if ( phoneIcon.isEnabled() ) {
                                                phoneIcon.performClick();
                                            }
                                        }
                                    }
                                } );
                    }
                }
            }
        };
    }

    /**
     * 获取投诉点击事件
     * 
     * @param role 身份信息（乘客、司机）
     */
    public static OnClickListener getComplainListener(final Activity activity,
            final String oid, final int requestCode, final int role) {
        // Passenger and driver open different complaint pages for the same order id; requestCode
        // is accepted but not passed on.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                if (role == BtsCommonDefine.BTS_ROLE_PASSENGER) // 乘客投诉司机
                {
                    BtsH5Utils.startH5PassangerComplain(activity, oid);
                } else if (role == BtsCommonDefine.BTS_ROLE_DRIVER) // 司机投诉乘客
                {
                    BtsH5Utils.startH5DriverComplain(activity, oid);
                }
            }
        };
    }

    /**
     * 获取费用明细点击事件
     * 
     * @param role
     *            身份信息（乘客、司机）
     */
    public static OnClickListener getPriceDetailListener(
            final Activity activity, final String orderId,
            final String productId, final int requestCode, final int role) {
        // The URL is built once, when the listener is created, so later taps reuse it even if
        // orderId-related state changes elsewhere.
        final String url = BtsRequest.getPriceDetailUrl(orderId, productId);
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                // Both roles open the same URL with the same requestCode; the role check only
                // keeps other role values from opening anything.
                if (role == BtsCommonDefine.BTS_ROLE_PASSENGER) // 乘客进入费用明细
                {
                    BtsH5Utils.startSimpleWeb(activity, url, requestCode);
                } else if (role == BtsCommonDefine.BTS_ROLE_DRIVER) // 司机进入费用明细
                {
                    BtsH5Utils.startSimpleWeb(activity, url, requestCode);
                }
            }
        };
    }

    /**
     * 获取分享点击事件
     * 
     * @param activity
     *            Activity对象
     * @param isPassenger
     *            是否为乘客
     */
    public static OnClickListener getShareListener(
            final Activity activity, final View parentView, final int shareFrom, final BtsShareMode shareMode,
            final boolean isPassenger, final boolean isShare) {
        // A null shareMode yields null instead of a listener, so no listener is built around a
        // missing share mode.
        if (shareMode == null) {
            return null;
        }
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                // Each tap logs two TraceLog tags: the first depends only on isShare, the second
                // on both isPassenger and isShare. The share call below then runs in every case.
                if (isPassenger) {
                    if (isShare) {
                        TraceLog.addLog("pxxendtrip01_ck");
                        TraceLog.addLog("pbpwcomment02_ck");
                    } else {
                        TraceLog.addLog("pxxendtrip02_ck");
                        TraceLog.addLog("pbpwcomment03_ck");
                    }
                } else {
                    if (isShare) {
                        TraceLog.addLog("pxxendtrip01_ck");
                        TraceLog.addLog("pbdwcomment02_ck");
                    } else {
                        TraceLog.addLog("pxxendtrip02_ck");
                        TraceLog.addLog("pbdwcomment03_ck");
                    }
                }
                BtsShareUtil.share(activity, parentView, shareFrom, shareMode);
            }
        };
    }

    /**
     * The body is empty, so calling this has no effect.
     */
    public static void clearAllListeners() {
    }
}
