/*
 * Fills the current-location marker's info window from shared order and location state. setInfo
 * first picks the label resource for the business. It then shows either just an unavailable
 * message, when the car or flier product is off, or the current address title and detail with an
 * optional estimate line. updateEstimateTime only stores the estimate text, so the text appears on
 * the next setInfo pass, not at once.
 */
package com.didi.map.marker.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.didi.common.config.Preferences;
import com.didi.common.database.CityListHelper;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.richtextview.RichTextView;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;

public class MyMarkAdapter extends BaseInfoAdapter {

    private TextView mTitle;
    private TextView mAddress;
    private RichTextView mEstimateTime;
    /**
     * Label resource for the around text, chosen again on every setInfo call: the DDrive variant
     * for that business, the plain one for all others.
     */
    private int last_target = R.string.depart_get_on_target;

    /**
     * Estimate text used only for Car and Flier; when it is empty the estimate view is hidden
     * rather than left blank.
     */
    private String mTxtEstimate = "";

    public MyMarkAdapter() {
        setLayout(R.layout.map_overlay_current_address_layout);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return super.getInfoWindow(marker);
    }

    @Override
    protected void setInfo(View root) {
        LogUtil.d("setInfo");

        mTitle = (TextView) root.findViewById(R.id.content_location_name);
        mAddress = (TextView) root.findViewById(R.id.content_location_address);
        mEstimateTime = (RichTextView) root.findViewById(R.id.view_estimate_time);

        // 区分目标
        if (OrderHelper.getBusiness() == Business.DDrive) {
            last_target = R.string.depart_get_on_target_ddrive;
        } else {
            last_target = R.string.depart_get_on_target;
        }
        TextView aroundTv = ((TextView) root.findViewById(R.id.around_tv));
        aroundTv.setText(last_target);

        TextView contentLocationNameTarget = (TextView) root.findViewById(R.id.content_location_name_target);

        ImageView arrow = (ImageView) root.findViewById(R.id.arrow);

        // All four views are reset to visible first because an earlier unavailable pass may have
        // hidden them on this same root; without the reset they would stay gone after the product
        // becomes available.
        mAddress.setVisibility(View.VISIBLE);
        aroundTv.setVisibility(View.VISIBLE);
        contentLocationNameTarget.setVisibility(View.VISIBLE);
        arrow.setVisibility(View.VISIBLE);

        // Unavailable case: Car while the city has no car service, or Flier while the flier
        // ability preference is off. Only the title stays, and it holds the reason.
        if ((OrderHelper.getBusiness() == Business.Car && !CityListHelper.isCarAvailable())
                || (OrderHelper.getBusiness() == Business.Flier && !Preferences.getInstance().isFlierAbility())) {

            mTitle.setText("");
            if (Business.Car == OrderHelper.getBusiness()) {
                mTitle.setText(ResourcesHelper.getString(R.string.car_not_available));
            } else if (Business.Flier == OrderHelper.getBusiness()) {
                mTitle.setText(Preferences.getInstance().getFlierMsg());
            }
            mAddress.setVisibility(View.GONE);
            aroundTv.setVisibility(View.GONE);
            contentLocationNameTarget.setVisibility(View.GONE);
            arrow.setVisibility(View.GONE);
            mEstimateTime.setVisibility(View.GONE);
            return;
        }


        String curAddr = LocationHelper.getCurrentAddressTitle();
        // Falls back to a fixed label when no address title is known.
        if (TextUtil.isEmpty(curAddr)) {
            curAddr = ResourcesHelper.getString(R.string.my_location_name_target);
        }
        mTitle.setText(curAddr);

        mAddress.setText(LocationHelper.getCurrentAddressDetail());

        // For Car and Flier the estimate line takes the detail line's place. With an empty
        // estimate both are hidden, so only the title is left.
        if (OrderHelper.getBusiness() == Business.Car || OrderHelper.getBusiness() == Business.Flier) {

            mAddress.setVisibility(View.GONE);

            mEstimateTime.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(mTxtEstimate)) {
                mEstimateTime.setText(mTxtEstimate);
            }else{
                mEstimateTime.setVisibility(View.GONE);
            }
        }else{
            mEstimateTime.setVisibility(View.GONE);
        }
    }

    public void updateEstimateTime(String txtEstimate) {

        mTxtEstimate = txtEstimate;
    }
}
