package com.didi.frame.controlpanel.pin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * 操作区的触发按钮: a click goes to every listener added to it, the operator's default listener
 * (which opens its choices) among them.
 */
public class OperatorTriggerView extends TriggerPinView {

    private View.OnClickListener mDefaultListener;

    public OperatorTriggerView(Context context) {
        super(context);
        init();
    }

    public OperatorTriggerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchClick(v);
            }
        });
    }

    /**
     * Listeners may remove themselves while they are told, so a copy is walked.
     */
    protected void dispatchClick(View v) {
        if (listeners == null) {
            return;
        }
        for (View.OnClickListener listener : new ArrayList<View.OnClickListener>(listeners)) {
            listener.onClick(v);
        }
    }

    public View.OnClickListener getDefaultListener() {
        return mDefaultListener;
    }

    public void setDefaultListener(View.OnClickListener defaultListener) {
        mDefaultListener = defaultListener;
    }
}
