/*
 * Fills a bubble with a pushed distance and a travel time, each with its unit label. updateInfo
 * stores both values, and setDefaultInfo formats the distance and sets what is visible. The time
 * and its unit are hidden when the time is empty, and there is no pressed-state view.
 */
package com.didi.map.marker.adapter;

import android.view.View;
import android.widget.TextView;

import com.didi.common.base.BaseApplication;
import com.didi.common.util.TextUtil;
import com.didi.common.util.Utils;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;

public class PushDistanceMarkerAdapter extends BaseInfoAdapter {

    private String time = "";
    private String distance = "";

    public PushDistanceMarkerAdapter() {
        setLayout(R.layout.push_pop_orignal);
    }

    @Override
    public View getInfoWindowPressState(Marker arg0) {
        return null;
    }

    @Override
    protected void setDefaultInfo() {

        ((TextView) mWindow.findViewById(R.id.tvLeft_3)).setText(BaseApplication.getAppContext().getString(
                R.string.meter));

        TextView timeUnit = (TextView) mWindow.findViewById(R.id.tvRight_3);
        timeUnit.setText(BaseApplication.getAppContext().getString(R.string.minutes));

        TextView pushData = (TextView) mWindow.findViewById(R.id.push_data);
        if (!TextUtil.isEmpty(distance)) {
            // The formatted string is written back into the field, replacing the raw value passed
            // to updateInfo.
            distance = Utils.getFormattedDistance(distance);
        }
        pushData.setText(distance);

        TextView pushTime = (TextView) mWindow.findViewById(R.id.push_time);
        // With no time, both the number and its minutes label are hidden rather than shown blank.
        if (TextUtil.isEmpty(time)) {
            timeUnit.setVisibility(View.GONE);
            pushTime.setVisibility(View.GONE);
        } else {
            timeUnit.setVisibility(View.VISIBLE);
            pushTime.setVisibility(View.VISIBLE);
            pushTime.setText(time);

        }
    }

    public void updateInfo(String distance, String time) {

        this.distance = distance;
        this.time = time;

        // a zero travel time is shown as one minute
        if (!TextUtil.isEmpty(time) && ("0".equals(time) || "0.0".equals(time))) {
            this.time = "1";
        }
    }
}
