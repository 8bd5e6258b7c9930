package com.didi.frame.carmodel;

import android.content.Context;

import com.didi.frame.controlpanel.pin.OperatorTriggerView;

/**
 * 车型按钮; its default listener opens the car models.
 */
public class CarModelTriggerView extends OperatorTriggerView {

    public CarModelTriggerView(Context context) {
        super(context);
    }
}
