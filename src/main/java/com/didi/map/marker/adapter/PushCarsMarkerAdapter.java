/*
 * Shows a pushed-order bubble with one text line and a progress bar that follows how many sends
 * the order looper has made. getInfoWindow fills the window view itself: it runs both setInfo
 * variants, then setDefaultInfo, and returns that view; there is no pressed view. The two
 * background methods switch between a bubble with the bar hidden and a bare window with the bar
 * visible. updateCarTime only stores the text, which is shown on the next getInfoWindow.
 */
package com.didi.map.marker.adapter;

import android.view.View;
import android.widget.ProgressBar;

import com.didi.common.richtextview.RichTextView;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.looper.OrderLooper;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;

public class PushCarsMarkerAdapter extends BaseInfoAdapter {

    /**
     * Text for the single line, set by updateCarTime and written in setDefaultInfo.
     */
    private String content = "";

    public PushCarsMarkerAdapter() {
        setLayout(R.layout.push_pop);
    }

    @Override
    public View getInfoWindow(Marker marker) {

        setInfo(marker);
        setInfo(mWindow);

        setDefaultInfo();
        return mWindow;
    }

    @Override
    public View getInfoWindowPressState(Marker arg0) {
        return null;
    }

    public void setDefaultBackground() {

        if (mWindow != null) {

            mWindow.setBackgroundResource(R.drawable.map_bg_bubble_sp_normal);
            mWindow.findViewById(R.id.map_mark_progress).setVisibility(View.GONE);
        }
    }

    @Override
    protected void setDefaultInfo() {

        ((RichTextView) mWindow.findViewById(R.id.tvLeft_1)).setText(content);

        ProgressBar bar = ((ProgressBar) mWindow.findViewById(R.id.map_mark_progress));
        int num = 0;
        // Progress stays at zero when no looper is running.
        if (OrderLooper.hasLooperRunning()) {
            num = OrderLooper.getInstance().getmSentCnt();
        }
        // Without a current sendable or its attributes the text is still set, but the bar keeps
        // its previous range and value.
        if (OrderLooper.getCurrentSendable() == null
                || OrderLooper.getCurrentSendable().getCommonAttri() == null) {
            return;
        }
        bar.setMax(OrderLooper.getCurrentSendable().getCommonAttri().countDownTime);
        // Progress equals the send count only when countDown is 1, otherwise 0. For example, 3
        // sends against a countDownTime of 10 fills the bar to 30 percent.
        bar.setProgress(OrderHelper.getSendable().getCommonAttri().countDown == 1 ? num : 0);
    }

    public void setProgressBackground() {

        if (mWindow != null) {
            mWindow.setBackgroundDrawable(null);
            mWindow.findViewById(R.id.map_mark_progress).setVisibility(View.VISIBLE);
        }
    }

    public void updateCarTime(String text) {

        content = text;
    }
}
