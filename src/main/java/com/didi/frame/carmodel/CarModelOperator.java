/*
 * Drives the car model choice in the control panel for car and flier orders. checkCarModel reads
 * the estimate from the current order, loads its car models into the shared CarModelAdapter and
 * rebuilds one content pin per model with its name and price. It then marks the pins from the
 * estimate's selection flags and shows the trigger only when there is more than one model.
 * Clicking a pin toggles it and broadcasts the change through CarModelHelper, and the listener
 * added in registerListeners refreshes the selected count on the trigger.
 */
package com.didi.frame.carmodel;

import android.content.Context;

import com.didi.car.model.CarEstimatePrice;
import com.didi.car.model.CarModel;
import com.didi.car.model.CarOrder;
import com.didi.common.helper.ResourcesHelper;
import com.didi.frame.Sendable;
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
 * 车型操作(专车、快车): the choices are the car models of the estimate, several may be
 * chosen; the trigger shows how many are.
 */
public class CarModelOperator extends PinOperator {

    private static CarModelOperator sInstance;

    /**
     * Added to CarModelHelper in registerListeners, so any car model change, including one from
     * this operator's own pins, refreshes the trigger count.
     */
    private final CarModelListener mCarModelListener = new CarModelListener() {
        @Override
        public void onCarModelChange(CarModel carModel, boolean isChecked) {
            updateTrigger();
        }
    };

    public CarModelOperator() {
        // Keeps the latest instance for getInstance to use when no control panel exists yet.
        sInstance = this;
    }

    /**
     * The operator of the current control panel; before any panel is set, the last one created.
     */
    public static CarModelOperator getInstance() {
        ControlPanel panel = ControlPanelHelper.get();
        if (panel != null) {
            // The panel's operator takes precedence over sInstance, which can be a different
            // instance.
            return panel.getOperationArea().getCarModelOperator();
        }
        return sInstance;
    }

    public static boolean isOpen() {
        CarModelOperator operator = getInstance();
        return operator != null && operator.isContentShown();
    }

    @Override
    protected OperatorTriggerView createTrigger(Context context) {
        return new CarModelTriggerView(context);
    }

    @Override
    public CarModelTriggerView getTrigger() {
        return (CarModelTriggerView) mTrigger;
    }

    /**
     * Returns null unless the business is Car or Flier and the current sendable is a CarOrder, so
     * every caller must handle a missing estimate.
     */
    private static CarEstimatePrice getEstimatePrice() {
        Business business = OrderHelper.getBusiness();
        if (business != Business.Car && business != Business.Flier) {
            return null;
        }
        Sendable sendable = OrderHelper.getSendable();
        if (!(sendable instanceof CarOrder)) {
            return null;
        }
        return ((CarOrder) sendable).carEstimatePrice;
    }

    private int getSelectedCount() {
        CarEstimatePrice estimate = getEstimatePrice();
        if (estimate == null || estimate.currentSelectedIndexArray == null) {
            return 0;
        }
        return estimate.countSelectedNum(estimate.currentSelectedIndexArray);
    }

    @Override
    protected void updateTrigger() {
        if (mTrigger == null) {
            return;
        }
        mTrigger.showAboveText();
        mTrigger.setAboveText(ResourcesHelper.getString(R.string.pin_car_model_title));
        // The selected count is formatted into the below text; it is 0 when there is no estimate
        // or no selection array.
        mTrigger.setBelowText(ResourcesHelper.getString(R.string.pin_car_model_value, getSelectedCount()));
    }

    /**
     * 按当前订单的估价刷新车型: the trigger works for car and flier orders with more than one
     * car model.
     */
    public void checkCarModel() {
        CarEstimatePrice estimate = getEstimatePrice();
        List<CarModel> models = estimate == null ? null : estimate.carModelList;
        // The pins are rebuilt before their selection is applied, because
        // updateCarModelPinViewSelect walks the pins that exist at that moment.
        updateContentPin(models);
        updateCarModelPinViewSelect();
        // With zero or one model there is nothing to choose, so the open row is closed and the
        // trigger hidden; e.g. a list of one model disables it.
        boolean enabled = models != null && models.size() > 1;
        if (!enabled) {
            hideContentPins();
        }
        enableTrigger(enabled);
    }

    /**
     * 车型按钮是否可用(城市是否开通)
     */
    public void setTriggerAvailable(boolean available) {
        if (available) {
            // mTrigger is only set in init, so this must not be called before init.
            mTrigger.enable();
        } else {
            mTrigger.disable();
        }
    }

    public void setIsOpen(boolean open) {
        if (open) {
            showContentPins();
        } else {
            hideContentPins();
        }
    }

    public void updateContentPin(List<CarModel> list) {
        CarModelAdapter adapter = CarModelAdapter.getInstance();
        // The adapter is shared, and pin i matches adapter item i, which onContentPinClick relies
        // on.
        adapter.setCarModels(list);
        List<String> names = new ArrayList<String>();
        List<String> prices = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(adapter.getName(i));
            prices.add(adapter.getPrice(i));
        }
        // getPrice turns a null price into empty text, so both lists have the same length.
        setContentPins(names, prices);
        updateTrigger();
    }

    /**
     * 按估价中的选择标记选中车型
     */
    public void updateCarModelPinViewSelect() {
        CarEstimatePrice estimate = getEstimatePrice();
        int[] selected = estimate == null ? null : estimate.currentSelectedIndexArray;
        List<PinBaseView> pins = getContentPinList();
        for (int i = 0; i < pins.size(); i++) {
            // Pins past the end of the selection array, or with no array at all, are unselected;
            // e.g. {1, 0} with three pins selects only the first.
            if (selected != null && i < selected.length && selected[i] == 1) {
                pins.get(i).setSelected();
            } else {
                pins.get(i).setUnSelected();
            }
        }
        updateTrigger();
    }

    /**
     * Several models may be chosen, so the choices stay open.
     */
    @Override
    protected void onContentPinClick(int index, PinBaseView pin) {
        CarModelAdapter adapter = CarModelAdapter.getInstance();
        // Stops a click on a pin with no matching adapter item, for which getItem would throw.
        if (index >= adapter.getCount()) {
            return;
        }
        // Unlike the base behaviour the row is not hidden, so several models can be toggled in one
        // visit.
        pin.toggleSelected();
        CarModelHelper.notifyCarModelChange(adapter.getItem(index), pin.isSelected());
        updateTrigger(); // the count once the page has taken the change into its estimate
    }

    @Override
    public void registerListeners() {
        // Pairs with unregisterListeners; the helper ignores a second add of the same listener.
        CarModelHelper.addCarModelListener(mCarModelListener);
    }

    @Override
    public void unregisterListeners() {
        CarModelHelper.removeCarModelListener(mCarModelListener);
    }
}
