/*
 * Builds the departure bubble by letting MyMarkAdapter fill it in first and then replacing the
 * title. The title becomes the guide text if one is set, otherwise the departure address name, and
 * it is left alone when the around line is hidden.
 */
package com.didi.map.marker.adapter;

import android.view.View;
import android.widget.TextView;

import com.didi.common.model.Address;
import com.didi.common.util.TextUtil;
import com.didi.frame.departure.DepartureHelper;
import com.garvidor.didi.psnger.R;

/**
 * 出发点气泡：与当前位置气泡相同，标题为出发点名称；有首次引导时标题为引导文字
 */
public class DepartureMarkerAdapter extends MyMarkAdapter {

    /**
     * Null means no guide. hasGuide tests only for null, so setGuide("") counts as a guide there,
     * while setInfo skips the empty text and shows the departure name instead.
     */
    private String mGuide;

    public void setGuide(String guide) {
        mGuide = guide;
    }

    public boolean hasGuide() {
        return mGuide != null;
    }

    @Override
    protected void setInfo(View root) {
        super.setInfo(root);
        // The around line is gone only when the business is unavailable; the message title stays.
        if (root.findViewById(R.id.around_tv).getVisibility() != View.VISIBLE) {
            // Keeps the title that super.setInfo wrote.
            return;
        }
        TextView title = (TextView) root.findViewById(R.id.content_location_name);
        // The guide wins over the departure name.
        if (!TextUtil.isEmpty(mGuide)) {
            title.setText(mGuide);
            return;
        }
        // If there is no departure or its name is empty, the title keeps what super.setInfo set.
        Address depart = DepartureHelper.getDepart();
        if (depart != null && !TextUtil.isEmpty(depart.getDisplayName())) {
            title.setText(depart.getDisplayName());
        }
    }
}
