/*
 * Static entry point for the carpool trip type, which is stored in TaxiPreferences; each change
 * refreshes the current CarPoolOperator's trigger. Only onCarPoolTypeChosen, which the operator
 * calls after a user click, also notifies the registered CarPoolListeners, while
 * setCurrentCarPoolType only stores and redraws. The other methods pass enabling, type locking and
 * click interception to the operator when one exists and do nothing when none does.
 */
package com.didi.frame.carpool;

import com.didi.common.config.TaxiPreferences;

import java.util.ArrayList;

/**
 * 拼车类型: the type is kept in TaxiPreferences (0 不拼车, 1 愿意拼车, 2 只拼车); the carpool
 * operator shows it.
 */
public class CarPoolHelper {

    private static final ArrayList<CarPoolListener> sListeners = new ArrayList<CarPoolListener>();

    public static int getCarPoolType() {
        return TaxiPreferences.getInstance().getCarPoolType();
    }

    /**
     * 设置拼车类型, without telling the listeners
     */
    public static void setCurrentCarPoolType(int type) {
        TaxiPreferences.getInstance().setCarPoolType(type);
        // The operator may not exist yet; its next updateTrigger then reads the stored type.
        CarPoolOperator operator = CarPoolOperator.getInstance();
        if (operator != null) {
            operator.updateTrigger();
        }
    }

    /**
     * 用户选择了拼车类型
     */
    static void onCarPoolTypeChosen(int type) {
        setCurrentCarPoolType(type);
        // Listeners are told after the type is stored, so getCarPoolType already returns the new
        // value; a copy is walked so listeners may unregister during the call.
        for (CarPoolListener listener : new ArrayList<CarPoolListener>(sListeners)) {
            listener.onCarPoolChanged(type);
        }
    }

    /**
     * Registers a carpool listener at most once and ignores null.
     */
    public static void addCarModelListener(CarPoolListener listener) {
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static void removeCarModelListener(CarPoolListener listener) {
        sListeners.remove(listener);
    }

    public static void enableTrigger(boolean enable) {
        CarPoolOperator operator = CarPoolOperator.getInstance();
        if (operator != null) {
            operator.enableTrigger(enable);
        }
    }

    /**
     * 哪些拼车类型可选: 不拼车, 愿意拼车, 只拼车
     */
    public static void lockCarPoolType(boolean noCarPool, boolean canCarPool, boolean onlyCarPool) {
        CarPoolOperator operator = CarPoolOperator.getInstance();
        if (operator != null) {
            // A locked type keeps its pin, which is shown disabled and ignored when clicked.
            operator.setTypesEnabled(noCarPool, canCarPool, onlyCarPool);
        }
    }

    public static void setTriggerInterceptListener(CarPoolTriggerView.CarPoolTriggerInterceptedListener listener) {
        CarPoolOperator operator = CarPoolOperator.getInstance();
        if (operator != null) {
            operator.getTrigger().setInterceptedListener(listener);
        }
    }
}
