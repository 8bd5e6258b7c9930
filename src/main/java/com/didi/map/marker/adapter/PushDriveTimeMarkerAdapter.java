/*
 * Shows a pushed-order bubble with a single rich text line and no progress bar. getInfoWindow runs
 * both setInfo variants, writes the text stored by updateCarTime and returns the window view;
 * there is no pressed view. The two background methods switch between the bubble drawable and no
 * background.
 */
package com.didi.map.marker.adapter;

import android.view.View;

import com.didi.common.richtextview.RichTextView;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;

public class PushDriveTimeMarkerAdapter extends BaseInfoAdapter {

    /**
     * Text stored by updateCarTime; it shows only when getInfoWindow next runs.
     */
    private String content = "";

    public PushDriveTimeMarkerAdapter() {
        setLayout(R.layout.push_drive_pop);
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
        }
    }

    @Override
    protected void setDefaultInfo() {
        ((RichTextView) mWindow.findViewById(R.id.tvLeft_1)).setText(content);
    }

    public void setProgressBackground() {

        if (mWindow != null) {
            mWindow.setBackgroundDrawable(null);
        }
    }

    public void updateCarTime(String text) {

        content = text;
    }
}
