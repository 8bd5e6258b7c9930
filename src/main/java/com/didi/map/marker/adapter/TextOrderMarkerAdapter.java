/*
 * Shows the order's start and end place names in a marker bubble; setInfo reads them from
 * OrderHelper each time it fills a root view. hideArrow and showArrow toggle the pointer in both
 * the normal and the pressed views. They use INVISIBLE rather than GONE, so the layout keeps the
 * arrow's space.
 */
package com.didi.map.marker.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.didi.frame.business.OrderHelper;
import com.garvidor.didi.psnger.R;

public class TextOrderMarkerAdapter extends BaseInfoAdapter {

    public TextOrderMarkerAdapter() {
        setLayout(R.layout.map_overlay_start_end_address_layout);
    }

    /**
     * 隐藏弹框小箭头
     */
    public void hideArrow() {
        ((ImageView) mWindow.findViewById(R.id.arrow)).setVisibility(View.INVISIBLE);
        ((ImageView) mPress.findViewById(R.id.arrow)).setVisibility(View.INVISIBLE);
    }

    @Override
    public void setInfo(View root) {

        TextView fromPos = (TextView) root.findViewById(R.id.from_pos);
        // A missing place leaves the previous text unchanged.
        if (OrderHelper.getStartPlace() != null) {
            fromPos.setText(OrderHelper.getStartPlace().getDisplayName());
        }
        TextView toPos = (TextView) root.findViewById(R.id.to_pos);
        if (OrderHelper.getEndPlace() != null) {
            toPos.setText(OrderHelper.getEndPlace().getDisplayName());
        }
    }

    public void showArrow() {
        ((ImageView) mWindow.findViewById(R.id.arrow)).setVisibility(View.VISIBLE);
        ((ImageView) mPress.findViewById(R.id.arrow)).setVisibility(View.VISIBLE);
    }
}
