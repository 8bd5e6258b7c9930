/*
 * A singleton that holds the state of one guide offer: the fragment it appears on, the flag that
 * says where to guide, and the business the offer was raised from. Callers set the fragment and
 * the flag, then call showDialog. Confirming copies the current start and end places into the
 * target business's order, records the source business and redirects to the target's confirm step.
 * mLastBusiness stays set until resetFlag, and while it is set it drives getOrderSource and
 * getCarFlagLastBusiness.
 */
package com.didi.common.helper;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.didi.car.model.CarFlag;
import com.didi.common.model.Address;
import com.didi.common.util.LogUtil;
import com.didi.frame.Sendable;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.redirector.RedirectEngine;
import com.didi.frame.dialog.ImageDialog;

/**
 * 等待应答时引导用户换一条业务线：弹出引导框，确认后带着起终点去新业务的确认页。
 * 新业务下单成功、原来的订单取消后，调用处用 getCarFlagLastBusiness 提示原来的业务并 resetFlag
 */
public class BusinessSwitchIntroHelper {

    /** 经引导切换过来的订单，下单时带上这个来源 */
    private static final String ORDER_SOURCE_GUIDE = "guide";

    private static BusinessSwitchIntroHelper sInstance;

    private Fragment mFragment;

    private CarFlag mFlag;

    /** 弹出引导时所在的业务 */
    private Business mBusiness;

    /** 已经从哪个业务切换过来，没有为 null */
    private Business mLastBusiness;

    private ImageDialog mDialog;

    public static synchronized BusinessSwitchIntroHelper getInstance() {
        if (sInstance == null) {
            sInstance = new BusinessSwitchIntroHelper();
        }
        return sInstance;
    }

    public BusinessSwitchIntroHelper setFragment(Fragment fragment) {
        mFragment = fragment;
        return this;
    }

    /**
     * Also writes the business into the flag's lastBusiness, so the flag carries its origin. A
     * null flag is stored as it is and makes showDialog return without building a dialog.
     */
    public BusinessSwitchIntroHelper setFlagAndBusiness(CarFlag flag, Business business) {
        mFlag = flag;
        mBusiness = business;
        if (flag != null) {
            flag.lastBusiness = business;
        }
        return this;
    }

    /**
     * 所在页面还在时弹出引导框
     */
    public void showDialog() {
        // Returns when the fragment is detached or the activity is finishing, since a dialog built
        // on it would fail.
        Activity activity = mFragment == null ? null : mFragment.getActivity();
        if (activity == null || activity.isFinishing() || mFlag == null) {
            return;
        }
        // Closes any earlier dialog first, so only one is kept.
        closeDialog();
        mDialog = new ImageDialog(activity, mFlag);
        mDialog.setListener(new ImageDialog.ImgDialogListener() {
            @Override
            public void onConfirm() {
                switchToGuide();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Clears the reference even when the dialog is not showing, so the next showDialog starts
     * fresh.
     */
    public void closeDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }

    /**
     * 经引导切换过来的原业务，没有为 null
     */
    public Business getCarFlagLastBusiness() {
        return mLastBusiness;
    }

    /**
     * 经引导切换时下单的来源，否则为 null
     */
    public String getOrderSource() {
        // Non-null exactly while mLastBusiness is set, that is, after a confirmed switch and
        // before resetFlag.
        return mLastBusiness == null ? null : ORDER_SOURCE_GUIDE;
    }

    /**
     * Also clears mFlag, so showDialog does nothing until setFlagAndBusiness is called again.
     */
    public void resetFlag() {
        mLastBusiness = null;
        mFlag = null;
    }

    private void switchToGuide() {
        Business target = null;
        for (Business business : Business.values()) {
            // The last business with a matching int value wins. No match leaves target null.
            if (business.getIntValue() == mFlag.guideTo) {
                target = business;
            }
        }
        // Guiding to the business already in use would be a redirect to itself.
        if (target == null || target == mBusiness) {
            LogUtil.d("BusinessSwitchIntro", "no business to switch to: " + mFlag.guideTo);
            return;
        }
        // 起终点带到新业务的订单
        Address start = OrderHelper.getStartPlace();
        Address end = OrderHelper.getEndPlace();
        Sendable targetOrder = OrderHelper.getSendableByBusiness(target);
        // If the target has no order object, the places are not carried over, but the switch still
        // happens.
        if (targetOrder != null) {
            targetOrder.setStartPlace(start);
            targetOrder.setEndPlace(end);
        }
        // Recorded before the redirect, so any code reached through it sees the origin.
        mLastBusiness = mBusiness;
        RedirectEngine.switchForOut(mBusiness, target);
        RedirectEngine.confirm();
    }
}
