/*
 * Container view that inflates the realtime layout into itself and exposes the BtsBottomBar inside
 * it, found by id, through getBottomView.
 */
package com.didi.beatles.ui.fragment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.garvidor.didi.psnger.R;

public class BtsRealtimeView extends RelativeLayout {

    private BtsBottomBar bottom;

    public BtsRealtimeView(Context context) {
        super(context);
        // Each constructor calls init directly instead of chaining, so every construction path
        // inflates the layout once.
        init();
    }

    public BtsRealtimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BtsRealtimeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.bts_realtime_layout, this);
        bottom = (BtsBottomBar) view.findViewById(R.id.bts_bottom_bar);
    }

    public View getBottomView() {
        // Returned as a plain View; callers cast it to reach the bar's methods.
        return bottom;
    }
}
