/*
 * Keeps a static list of car model listeners, with no nulls and no duplicates, and tells each of
 * them when a car model is checked or unchecked.
 */
package com.didi.frame.carmodel;

import com.didi.car.model.CarModel;

import java.util.ArrayList;

/**
 * 车型选择变化的监听集合
 */
public class CarModelHelper {

    private static final ArrayList<CarModelListener> sListeners = new ArrayList<CarModelListener>();

    public static void addCarModelListener(CarModelListener listener) {
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static void removeCarModelListener(CarModelListener listener) {
        sListeners.remove(listener);
    }

    public static void notifyCarModelChange(CarModel carModel, boolean isChecked) {
        // A copy is walked, so a listener may add or remove listeners during its callback without
        // breaking the loop.
        for (CarModelListener listener : new ArrayList<CarModelListener>(sListeners)) {
            listener.onCarModelChange(carModel, isChecked);
        }
    }
}
