/*
 * Fills the voice-order fare bubble with the start and end names from OrderHelper, the estimate
 * text and the speaker image. updateFare only stores the fare, and setInfo renders it on whichever
 * of the two inflated bubbles is being drawn. hideArrow, showArrow and setPlayImage change both
 * views at once, so they take effect without waiting for a redraw. Because the same two views are
 * reused, any text that setInfo skips keeps its previous value.
 */
package com.didi.map.marker.adapter;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.didi.common.helper.ResourcesHelper;
import com.didi.common.model.MarkerFare;
import com.didi.frame.business.OrderHelper;
import com.garvidor.didi.psnger.R;

/**
 * 语音订单的预估价气泡：起终点、预估价和喇叭图标
 */
public class VoiceFareMarkerAdapter extends BaseInfoAdapter {

    /**
     * Stays null until the first updateFare, and setInfo shows the "estimating" string while it is
     * null.
     */
    private MarkerFare mFare;
    /**
     * Kept so that setInfo applies the latest frame on every redraw, not only the one set directly
     * on the views.
     */
    private int mPlayImage = R.drawable.confirm_icn_speechsound3;

    public VoiceFareMarkerAdapter() {
        setLayout(R.layout.map_voice_fare_poup);
    }

    /**
     * 隐藏弹框小箭头
     */
    public void hideArrow() {
        ((ImageView) mWindow.findViewById(R.id.fare_arrow)).setVisibility(View.INVISIBLE);
        ((ImageView) mPress.findViewById(R.id.fare_arrow)).setVisibility(View.INVISIBLE);
    }

    /**
     * Undoes hideArrow on both bubbles.
     */
    public void showArrow() {
        ((ImageView) mWindow.findViewById(R.id.fare_arrow)).setVisibility(View.VISIBLE);
        ((ImageView) mPress.findViewById(R.id.fare_arrow)).setVisibility(View.VISIBLE);
    }

    /**
     * Applied to both views at once and stored for later setInfo calls.
     */
    public void setPlayImage(int res) {
        mPlayImage = res;
        ((ImageView) mWindow.findViewById(R.id.replay_speaker)).setImageResource(res);
        ((ImageView) mPress.findViewById(R.id.replay_speaker)).setImageResource(res);
    }

    /**
     * Only stores the fare; it is rendered on the next setInfo.
     */
    public void updateFare(MarkerFare fare) {
        mFare = fare;
    }

    @Override
    protected void setInfo(View root) {
        TextView fromPos = (TextView) root.findViewById(R.id.from_pos);
        // If there is no start place, the view keeps whatever name it showed last.
        if (OrderHelper.getStartPlace() != null) {
            fromPos.setText(OrderHelper.getStartPlace().getDisplayName());
        }
        TextView toPos = (TextView) root.findViewById(R.id.to_pos);
        // The same rule applies to the end place.
        if (OrderHelper.getEndPlace() != null) {
            toPos.setText(OrderHelper.getEndPlace().getDisplayName());
        }
        TextView fareTipTxt = (TextView) root.findViewById(R.id.fare_tip_txt);
        // 有价格先显示价格，没有预估结果时显示估价中
        if (mFare == null) {
            fareTipTxt.setText(ResourcesHelper.getString(R.string.ddrive_estimate_price_doing));
        } else if (!TextUtils.isEmpty(mFare.estimateFare)) {
            // estimateFare is treated as HTML markup. For example, a fare with an empty
            // estimateFare falls through to the plain estimateDefault.
            fareTipTxt.setText(Html.fromHtml(mFare.estimateFare));
        } else {
            fareTipTxt.setText(mFare.estimateDefault);
        }
        ((ImageView) root.findViewById(R.id.replay_speaker)).setImageResource(mPlayImage);
    }
}
