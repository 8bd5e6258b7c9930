/*
 * Offers the three carpool trip types as content pins whose index equals the stored type value, so
 * TYPE_NAMES, mTypesEnabled and the pins share indexes 0 to 2. updateTrigger puts the stored type
 * on the trigger and sets each pin's enabled and selected state from mTypesEnabled and that type.
 * A click on an enabled pin other than the current type goes to CarPoolHelper.onCarPoolTypeChosen,
 * which stores it and calls updateTrigger again.
 */
package com.didi.frame.carpool;

import android.content.Context;

import com.didi.common.config.TaxiPreferences;
import com.didi.common.helper.ResourcesHelper;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.controlpanel.ControlPanel;
import com.didi.frame.controlpanel.ControlPanelHelper;
import com.didi.frame.controlpanel.PinOperator;
import com.didi.frame.controlpanel.pin.OperatorTriggerView;
import com.didi.frame.controlpanel.pin.PinBaseView;
import com.garvidor.didi.psnger.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼车操作(出租车实时单): three choices, 不拼车, 愿意拼车 and 只拼车; the page decides which of
 * them may be chosen.
 */
public class CarPoolOperator extends PinOperator {

    private static final int[] TYPE_NAMES = {
            R.string.pin_carpool_none, R.string.pin_carpool_can, R.string.pin_carpool_only
    };

    private static CarPoolOperator sInstance;

    /**
     * Which types may be chosen, all of them by default; CarPoolHelper.lockCarPoolType changes it
     * through setTypesEnabled.
     */
    private final boolean[] mTypesEnabled = {
            true, true, true
    };

    public CarPoolOperator() {
        sInstance = this;
    }

    /**
     * The operator of the current control panel; before any panel is set, the last one created.
     */
    public static CarPoolOperator getInstance() {
        ControlPanel panel = ControlPanelHelper.get();
        if (panel != null) {
            return panel.getOperationArea().getCarPoolOperator();
        }
        return sInstance;
    }

    public static boolean isOpen() {
        CarPoolOperator operator = getInstance();
        return operator != null && operator.isContentShown();
    }

    @Override
    protected OperatorTriggerView createTrigger(Context context) {
        return new CarPoolTriggerView(context);
    }

    @Override
    public CarPoolTriggerView getTrigger() {
        return (CarPoolTriggerView) mTrigger;
    }

    @Override
    public void init() {
        // super.init creates mTrigger, which setContentPins and updateTrigger need.
        super.init();
        List<String> names = new ArrayList<String>();
        for (int name : TYPE_NAMES) {
            names.add(ResourcesHelper.getString(name));
        }
        // No below texts are passed, so each pin gets empty below text.
        setContentPins(names, null);
        updateTrigger();
    }

    @Override
    protected void updateTrigger() {
        if (mTrigger == null) {
            return;
        }
        int type = CarPoolHelper.getCarPoolType();
        // An out-of-range stored value falls back to 0; e.g. 5 or -1 shows the first name and
        // selects the first pin.
        if (type < 0 || type >= TYPE_NAMES.length) {
            type = 0;
        }
        mTrigger.showAboveText();
        mTrigger.setAboveText(ResourcesHelper.getString(R.string.pin_carpool_title));
        mTrigger.setBelowText(ResourcesHelper.getString(TYPE_NAMES[type]));
        List<PinBaseView> pins = getContentPinList();
        for (int i = 0; i < pins.size(); i++) {
            if (mTypesEnabled[i]) {
                pins.get(i).enable();
            } else {
                pins.get(i).disable();
            }
            if (i == type) {
                pins.get(i).setSelected();
            } else {
                pins.get(i).setUnSelected();
            }
        }
    }

    void setTypesEnabled(boolean noCarPool, boolean canCarPool, boolean onlyCarPool) {
        mTypesEnabled[0] = noCarPool;
        mTypesEnabled[1] = canCarPool;
        mTypesEnabled[2] = onlyCarPool;
        updateTrigger();
    }

    /**
     * Only realtime taxi orders in cities with carpooling get the trigger.
     */
    public void checkCarPool() {
        // Only realtime taxi orders with the share-trip switch on qualify; for example a booking
        // taxi order hides the trigger and closes the row.
        boolean enabled = OrderHelper.getBusiness() == Business.Taxi && !OrderHelper.isBooking()
                && TaxiPreferences.getInstance().isOpenShareTrip();
        if (!enabled) {
            hideContentPins();
        }
        enableTrigger(enabled);
    }

    @Override
    protected void onContentPinClick(int index, PinBaseView pin) {
        // The row closes on every click, even on a disabled type or the type already chosen.
        hideContentPins();
        if (!mTypesEnabled[index] || index == CarPoolHelper.getCarPoolType()) {
            return;
        }
        CarPoolHelper.onCarPoolTypeChosen(index);
    }

    @Override
    public void registerListeners() {
        // There is nothing to subscribe to: registering brings the trigger back in line with the
        // stored type, and unregistering closes the row.
        updateTrigger();
    }

    @Override
    public void unregisterListeners() {
        hideContentPins();
    }
}
