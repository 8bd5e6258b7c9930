/*
 * Runs the control panel pin for the order remark: its trigger shows a title and whether the
 * current order has a remark, and a click opens the remark page. getInstance prefers the operator
 * of the current control panel and falls back to the last one built. The trigger is refreshed by
 * initRemark, by checkRemark, and by RemarkHelper change events while listeners are registered
 * between registerListeners and unregisterListeners.
 */
package com.didi.frame.remark;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.didi.common.helper.RemarkHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.ui.remark.RemarkActivity;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.controlpanel.ControlPanel;
import com.didi.frame.controlpanel.ControlPanelHelper;
import com.didi.frame.controlpanel.PinOperator;
import com.garvidor.didi.psnger.R;

/**
 * 备注操作: the trigger shows whether the order has a remark and opens the remark page.
 */
public class RemarkOperator extends PinOperator {

    /**
     * Last operator built; each constructor overwrites it.
     */
    private static RemarkOperator sInstance;

    /**
     * Any change refreshes the trigger; the old and new text are not used, as updateTrigger reads
     * the remark again.
     */
    private final RemarkListener mRemarkListener = new RemarkListener() {
        @Override
        public void onRemarkChange(String oldRemark, String newRemark) {
            updateTrigger();
        }
    };

    public RemarkOperator() {
        sInstance = this;
    }

    /**
     * The operator of the current control panel; before any panel is set, the last one created.
     */
    public static RemarkOperator getInstance() {
        ControlPanel panel = ControlPanelHelper.get();
        if (panel != null) {
            return panel.getOperationArea().getRemarkOperator();
        }
        return sInstance;
    }

    /**
     * 订单备注被改动后刷新
     */
    public static void initRemark() {
        RemarkOperator operator = getInstance();
        if (operator != null) {
            operator.updateTrigger();
        }
    }

    @Override
    protected void updateTrigger() {
        // Nothing is drawn before the trigger exists.
        if (mTrigger == null) {
            return;
        }
        String remark = OrderHelper.getRemark();
        mTrigger.showAboveText();
        mTrigger.setAboveText(ResourcesHelper.getString(R.string.pin_remark_title));
        // An empty or null remark shows the none text, any other text the has-remark text.
        mTrigger.setBelowText(ResourcesHelper.getString(TextUtils.isEmpty(remark) ? R.string.pin_remark_none
                : R.string.pin_remark_has));
    }

    public void checkRemark() {
        updateTrigger();
    }

    /**
     * The remark is written on its own page.
     */
    @Override
    protected void onTriggerClick() {
        // The operation area's context is cast to Activity to start the remark page and set its
        // slide transition.
        Activity activity = (Activity) getOperationArea().getContext();
        activity.startActivity(new Intent(activity, RemarkActivity.class));
        activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    public void registerListeners() {
        // Pair with unregisterListeners so RemarkHelper drops this listener.
        RemarkHelper.addRemarkListener(mRemarkListener);
    }

    @Override
    public void unregisterListeners() {
        RemarkHelper.removeRemarkListener(mRemarkListener);
    }
}
