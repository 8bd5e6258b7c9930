/*
 * Callback that receives a car model and whether it is now checked.
 */
package com.didi.frame.carmodel;

import com.didi.car.model.CarModel;

/**
 * 车型选择变化监听
 */
public interface CarModelListener {
    void onCarModelChange(CarModel carModel, boolean isChecked);
}
