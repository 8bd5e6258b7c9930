/*
 * Shows start and end names plus one fare line, taken from the MarkerFare stored by updateFare.
 * The fare line prefers estimateFare, parsed as HTML, then estimateDefault. Until a fare object is
 * stored it shows the in-progress string instead. getInfoWindow sets the plain bubble background
 * on every request, and the arrow methods act on both the normal and the pressed views.
 */
package com.didi.map.marker.adapter;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.didi.common.helper.ResourcesHelper;
import com.didi.common.model.MarkerFare;
import com.didi.frame.business.OrderHelper;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;

public class TextSimpleFareMarkerAdapter extends BaseInfoAdapter {

    /**
     * Null until updateFare stores a value; passing null brings back the in-progress text.
     */
    private MarkerFare mFare;

    public TextSimpleFareMarkerAdapter() {
        setLayout(R.layout.map_text_simple_fare);
    }

    @Override
    public View getInfoWindow(Marker marker) {

        mWindow.setBackgroundResource(R.drawable.map_bg_bubble_normal);

        return super.getInfoWindow(marker);
    }

    /**
     * 隐藏弹框小箭头
     */
    public void hideArrow() {
        ((ImageView) mWindow.findViewById(R.id.fare_arrow)).setVisibility(View.INVISIBLE);
        ((ImageView) mPress.findViewById(R.id.fare_arrow)).setVisibility(View.INVISIBLE);
    }

    @Override
    public void setInfo(View root) {

        TextView fromPos = (TextView) root.findViewById(R.id.from_pos);
        // A null place leaves the earlier text in the view.
        if (OrderHelper.getStartPlace() != null) {
            fromPos.setText(OrderHelper.getStartPlace().getDisplayName());
        }

        TextView toPos = (TextView) root.findViewById(R.id.to_pos);
        if (OrderHelper.getEndPlace() != null) {
            toPos.setText(OrderHelper.getEndPlace().getDisplayName());
        }

        TextView fareTipTxt = (TextView) root.findViewById(R.id.fare_tip_txt);
        if (mFare != null) {
            if(!TextUtils.isEmpty(mFare.estimateFare)){//有价格先显示价格
                Spanned span = Html.fromHtml(mFare.estimateFare);
                fareTipTxt.setText(span);
            }else{
                // estimateDefault is used as given, so if it is also empty the line is cleared.
                fareTipTxt.setText(mFare.estimateDefault);
            }
        }else{
            // No estimate yet: the in-progress text is shown.
            fareTipTxt.setText(ResourcesHelper.getString(R.string.ddrive_estimate_price_doing));
        }

    }

    public void showArrow() {
        ((ImageView) mWindow.findViewById(R.id.fare_arrow)).setVisibility(View.VISIBLE);
        ((ImageView) mPress.findViewById(R.id.fare_arrow)).setVisibility(View.VISIBLE);
    }

    public void updateFare(MarkerFare fare) {

        mFare = fare;
    }
}
