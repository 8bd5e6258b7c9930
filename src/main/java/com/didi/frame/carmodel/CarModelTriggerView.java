package com.didi.frame.carmodel;

import android.content.Context;
import android.util.AttributeSet;

import com.didi.frame.controlpanel.pin.OperatorTriggerView;

/**
 * 车型按钮; its default listener opens the car models.
 */
public class CarModelTriggerView extends OperatorTriggerView {

    public CarModelTriggerView(Context context) {
        super(context);
    }

    public CarModelTriggerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
