/*
 * Drives the wait-time pin of the control panel. checkTimeList loads the city's choices from the
 * business's WaitAdapter into mTimes and shows them as content pins. A pin click writes the chosen
 * minutes into the order, and WaitHelper then tells the registered listeners. This operator's own
 * listener, added in registerListeners, redraws the trigger, so the trigger text follows the
 * order's wait time. mTimes and the shown pins share indices, so checkTimeList must run before a
 * click is handled.
 */
package com.didi.frame.wait;

import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.controlpanel.ControlPanel;
import com.didi.frame.controlpanel.ControlPanelHelper;
import com.didi.frame.controlpanel.PinOperator;
import com.didi.frame.controlpanel.pin.PinBaseView;
import com.garvidor.didi.psnger.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 等待时间操作: only realtime taxi orders can say how long they wait (OrderHelper
 * .shouldEnableWaitTime); the choices come from the business's WaitAdapter for the city.
 */
public class WaitOperator extends PinOperator {

    /**
     * Set by every constructor call, so it holds the most recently created operator.
     */
    private static WaitOperator sInstance;

    /**
     * Choices in minutes, in the adapter's order; entry i matches the i-th content pin.
     */
    private final ArrayList<Integer> mTimes = new ArrayList<Integer>();

    private final WaitListener mWaitListener = new WaitListener() {
        @Override
        public void onWaitTimeChange(int oldWaitTime, int newWaitTime) {
            updateTrigger();
        }
    };

    public WaitOperator() {
        sInstance = this;
    }

    /**
     * The operator of the current control panel; before any panel is set, the last one created.
     */
    public static WaitOperator getInstance() {
        ControlPanel panel = ControlPanelHelper.get();
        if (panel != null) {
            return panel.getOperationArea().getWaitOperator();
        }
        return sInstance;
    }

    public static boolean isOpen() {
        WaitOperator operator = getInstance();
        // True only when an operator exists and its choice pins are currently shown.
        return operator != null && operator.isContentShown();
    }

    /**
     * 订单等待时间被改动后刷新
     */
    public static void initTime() {
        WaitOperator operator = getInstance();
        if (operator != null) {
            operator.updateTrigger();
        }
    }

    private static String getTimeText(int minutes) {
        // Zero or a negative value shows the no-wait text; 5, for example, goes through the value
        // format with 5 as its argument.
        if (minutes <= 0) {
            return ResourcesHelper.getString(R.string.pin_wait_none);
        }
        return ResourcesHelper.getString(R.string.pin_wait_value, minutes);
    }

    @Override
    protected void updateTrigger() {
        // Nothing can be drawn before the trigger view exists.
        if (mTrigger == null) {
            return;
        }
        mTrigger.showAboveText();
        mTrigger.setAboveText(ResourcesHelper.getString(R.string.pin_wait_title));
        mTrigger.setBelowText(getTimeText(OrderHelper.getWaitTime()));
    }

    /**
     * 按城市读取等待时间选项
     */
    public void checkTimeList() {
        mTimes.clear();
        // If the order cannot take a wait time, or there is no adapter or list, mTimes stays
        // empty: no pins are shown and the trigger is disabled.
        if (OrderHelper.shouldEnableWaitTime()) {
            WaitAdapter adapter = WaitAdapter.getAdapter(OrderHelper.getBusiness());
            ArrayList<Integer> times = adapter == null ? null : adapter.getWaitList(LocationHelper.getOrderCityId());
            if (times != null) {
                mTimes.addAll(times);
            }
        }
        List<String> above = new ArrayList<String>();
        for (Integer time : mTimes) {
            above.add(getTimeText(time));
        }
        // The pins carry only the upper text; the lower text is null.
        setContentPins(above, null);
        enableTrigger(!mTimes.isEmpty());
    }

    @Override
    protected void onContentPinClick(int index, PinBaseView pin) {
        int oldTime = OrderHelper.getWaitTime();
        int newTime = mTimes.get(index);
        hideContentPins();
        // Picking the current value, or having no sendable order, just closes the pins without
        // changing the order or notifying anyone.
        if (oldTime == newTime || OrderHelper.getSendable() == null) {
            return;
        }
        OrderHelper.setWaitTime(newTime);
        // Listeners, this operator's own included, run after the order already holds newTime, so
        // OrderHelper.getWaitTime reads the new value.
        WaitHelper.notifyWaitTimeChange(oldTime, newTime);
    }

    @Override
    public void registerListeners() {
        WaitHelper.add(mWaitListener);
    }

    @Override
    public void unregisterListeners() {
        WaitHelper.remove(mWaitListener);
    }
}
