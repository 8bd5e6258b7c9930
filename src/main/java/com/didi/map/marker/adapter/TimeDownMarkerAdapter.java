/*
 * Shows a countdown of hours and minutes in a marker bubble, with no pressed-state view.
 * updateTime looks up the two text views again before writing, so it works without an earlier
 * setDefaultInfo call as long as the window view exists.
 */
package com.didi.map.marker.adapter;

import android.view.View;
import android.widget.TextView;

import com.didi.common.util.LogUtil;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;

public class TimeDownMarkerAdapter extends BaseInfoAdapter {

    private TextView hours;
    private TextView minutes;


    public TimeDownMarkerAdapter() {
        setLayout(R.layout.map_time_down_poup);
    }

    @Override
    public View getInfoWindowPressState(Marker relockMarker) {
        return null;
    }

    @Override
    protected void setDefaultInfo() {
        hours = (TextView) mWindow.findViewById(R.id.time_hours);
        minutes = (TextView) mWindow.findViewById(R.id.time_minutes);
    }


    /**
     * Values are shown as plain integers with no zero padding, so 1 and 5 become "1" and "5".
     */
    public void updateTime(int timeDownHours, int timeDownMinutes) {
        LogUtil.d("TimeDownHours=" + timeDownHours);
        LogUtil.d("TimeDownMinutes=" + timeDownMinutes);
        setDefaultInfo();
        hours.setText(String.valueOf(timeDownHours));
        minutes.setText(String.valueOf(timeDownMinutes));
    }

}
