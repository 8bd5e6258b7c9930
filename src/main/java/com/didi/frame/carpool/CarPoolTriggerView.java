package com.didi.frame.carpool;

import android.content.Context;
import android.view.View;

import com.didi.frame.controlpanel.pin.OperatorTriggerView;

/**
 * 拼车按钮. A page may intercept its clicks (e.g. voice orders can't change the trip type).
 */
public class CarPoolTriggerView extends OperatorTriggerView {

    public interface CarPoolTriggerInterceptedListener {
        /**
         * @return true when the page handled the click and the choices must not open
         */
        boolean onCarPoolTriggerIntercepted();
    }

    private CarPoolTriggerInterceptedListener mInterceptedListener;

    public CarPoolTriggerView(Context context) {
        super(context);
    }

    public void setInterceptedListener(CarPoolTriggerInterceptedListener listener) {
        mInterceptedListener = listener;
    }

    @Override
    protected void dispatchClick(View v) {
        if (mInterceptedListener != null && mInterceptedListener.onCarPoolTriggerIntercepted()) {
            return;
        }
        super.dispatchClick(v);
    }
}
