/*
 * Builds the fare-estimate bubble for a route: start and end names, then a fare line, an optional
 * time line and a list of price tags, all from the MarkerFare stored by updateFare. setInfo alone
 * decides what is visible, checking in order for an unavailable product, then Taxi (names only),
 * then the fare data. getInfoWindow sets the plain bubble background on each request, and setInfo
 * may replace it with a background matched to the tag count. hideArrow and showArrow change both
 * the normal and the pressed views, so both must exist.
 */
package com.didi.map.marker.adapter;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.didi.car.helper.CarDynamicPriceHelper;
import com.didi.common.base.BaseApplication;
import com.didi.common.config.Preferences;
import com.didi.common.database.CityListHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.model.MarkerFare;
import com.didi.common.richtextview.RichTextView;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;

import com.didi.common.util.TextUtil;

public class TextFareMarkerAdapter extends BaseInfoAdapter {

    /**
     * Latest estimate; while it is null the failure tip is shown instead of a fare.
     */
    private MarkerFare mFare;

    public TextFareMarkerAdapter() {
        setLayout(R.layout.map_text_fare);
    }

    @Override
    public View getInfoWindow(Marker marker) {

        // Sets the plain bubble on every request; setInfo may swap it for a tag-count background.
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

        LinearLayout layoutMap = (LinearLayout) root.findViewById(R.id.layout_map);
        TextView txtProductNotAvailable = (TextView) root.findViewById(R.id.txt_product_not_available);

        TextView fromPos = (TextView) root.findViewById(R.id.from_pos);
        // A null start or end place leaves whatever text the view already held.
        if (OrderHelper.getStartPlace() != null) {
            fromPos.setText(OrderHelper.getStartPlace().getDisplayName());
        }

        TextView toPos = (TextView) root.findViewById(R.id.to_pos);
        if (OrderHelper.getEndPlace() != null) {
            toPos.setText(OrderHelper.getEndPlace().getDisplayName());
        }

        View lineDivision=root.findViewById(R.id.line_division);

        LinearLayout fareLayout = (LinearLayout) root.findViewById(R.id.fare_layout);
        TextView fare = (TextView) root.findViewById(R.id.fare_txt);
        View verticalLine = root.findViewById(R.id.view_vertical_line);
        TextView time = (TextView) root.findViewById(R.id.time_txt);

        TextView fareTipTxt = (TextView) root.findViewById(R.id.fare_tip_txt);

        LinearLayout layoutContainer = (LinearLayout) root.findViewById(R.id.layout_tag);
        LinearLayout layoutTagContent = (LinearLayout) root.findViewById(R.id.layout_tag_content);

        // An unavailable product hides the whole map layout and shows only the reason text.
        if ((Business.Car == OrderHelper.getBusiness() && !CityListHelper.isCarAvailable())
                || (Business.Flier == OrderHelper.getBusiness() && !Preferences.getInstance().isFlierAbility())) {
            layoutMap.setVisibility(View.GONE);
            txtProductNotAvailable.setVisibility(View.VISIBLE);
            if (Business.Car == OrderHelper.getBusiness()) {
                txtProductNotAvailable.setText(R.string.car_not_available);
            } else if (Business.Flier == OrderHelper.getBusiness()) {
                txtProductNotAvailable.setText(Preferences.getInstance().getFlierMsg());
            }
            return;
        } else if (Business.Taxi == OrderHelper.getBusiness()){
            layoutMap.setVisibility(View.VISIBLE);
            txtProductNotAvailable.setVisibility(View.GONE);
            lineDivision.setVisibility(View.GONE);
            fareLayout.setVisibility(View.GONE);
            layoutContainer.setVisibility(View.GONE);
            fareTipTxt.setVisibility(View.GONE);
            return;
        }else{
            layoutMap.setVisibility(View.VISIBLE);
            txtProductNotAvailable.setVisibility(View.GONE);
            lineDivision.setVisibility(View.VISIBLE);
        }

        // Old tag rows are cleared before refilling, so the list matches the current fare.
        layoutTagContent.removeAllViews();
        if (mFare != null) {
            // A non-empty estimateDefault takes precedence: only that tip text is shown, with no
            // fare, time or tags.
            if(!TextUtils.isEmpty(mFare.estimateDefault)){

                fareTipTxt.setVisibility(View.VISIBLE);
                fareLayout.setVisibility(View.GONE);
                layoutContainer.setVisibility(View.GONE);
                fareTipTxt.setText(mFare.estimateDefault);

            }else {
                fareTipTxt.setVisibility(View.GONE);
                fareLayout.setVisibility(View.VISIBLE);
                layoutContainer.setVisibility(View.VISIBLE);

                if (mFare.estimateTagList != null && mFare.estimateTagList.size() > 0) {

                    // One to four tags each pick a matching bubble background; any other count
                    // leaves the background as it was.
                    int tagNum = mFare.estimateTagList.size();
                    if(tagNum == 1){
                        mWindow.setBackgroundResource(R.drawable.map_bg_bubble_normal_type_a);
                    } else if(tagNum == 2){
                        mWindow.setBackgroundResource(R.drawable.map_bg_bubble_normal_type_b);
                    } else if(tagNum == 3){
                        mWindow.setBackgroundResource(R.drawable.map_bg_bubble_normal_type_c);
                    } else if(tagNum == 4) {
                        mWindow.setBackgroundResource(R.drawable.map_bg_bubble_normal_type_d);
                    }

                    // Tag rows are built only when an application context is available to inflate
                    // them.
                    if (BaseApplication.getAppContext() != null) {
                        int length = mFare.estimateTagList.size();
                        // One LayoutParams instance is shared by every tag row. Margins here are
                        // in pixels, so rows are 4 px apart.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.topMargin = 4;
                        LayoutInflater inflater = LayoutInflater.from(BaseApplication.getAppContext());
                        for (int i = 0; i < length; i++) {
                            View tagChild = inflater.inflate(R.layout.map_fare_tag, null);

                            ImageView imgTagTips = (ImageView) tagChild.findViewById(R.id.img_tag_tips);
                            RichTextView txtTagDesc = (RichTextView) tagChild.findViewById(R.id.txt_tag_desc);
                            imgTagTips.setBackgroundResource(CarDynamicPriceHelper.getResIdByTagId(mFare.estimateTagList.get(i).priceTagId));
                            txtTagDesc.setText(mFare.estimateTagList.get(i).priceTagDesc);

                            View viewTagQuestion=tagChild.findViewById(R.id.view_tag_question);
                            // Only tag id 1 shows the question view.
                            if(1 == mFare.estimateTagList.get(i).priceTagId){
                                viewTagQuestion.setVisibility(View.VISIBLE);
                            }else{
                                viewTagQuestion.setVisibility(View.GONE);
                            }

                            layoutTagContent.addView(tagChild, params);
                        }
                    }
                } else {
                    layoutContainer.setVisibility(View.GONE);
                }

                if (!TextUtil.isEmpty(mFare.estimateFare)) {

                    // The text between the first pair of braces is enlarged. For "ab{12}c", start
                    // is 2 and end is 5 - 1 = 4. Stripping the braces gives "ab12c", and the span
                    // [2,4) covers "12". Subtracting 1 makes up for the removed opening brace.
                    int startIndex = mFare.estimateFare.indexOf("{");
                    int endIndex = mFare.estimateFare.indexOf("}") - 1;

                    // Both braces must be present with at least one character between them. "{}"
                    // gives start equal to end and falls back to the raw text. An end of -2 means
                    // no closing brace was found.
                    if (startIndex < endIndex && startIndex != -1 && endIndex != -2) {

                        // Every brace is removed, but only the contents of the first pair are
                        // enlarged.
                        String fareStr = mFare.estimateFare.replaceAll("\\{", "").replaceAll("\\}", "");
                        SpannableString spanFareStr = new SpannableString(fareStr);
                        RelativeSizeSpan span = new RelativeSizeSpan(1.5f);
                        spanFareStr.setSpan(span, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        fare.setText(spanFareStr);

                    } else {
                        fare.setText(mFare.estimateFare);
                    }


                } else {
                    // With no fare text, the fare row is replaced by the failure tip.
                    fareLayout.setVisibility(View.GONE);

                    fareTipTxt.setVisibility(View.VISIBLE);
                    fareTipTxt.setText(ResourcesHelper.getString(R.string.estimate_price_cartype_fail));
                }

                if (!TextUtil.isEmpty(mFare.estimateTime)) {

                    // Same brace rule as the fare, but with a larger 1.8 scale and the link_gray
                    // colour over the same range.
                    int startIndex = mFare.estimateTime.indexOf("{");
                    int endIndex = mFare.estimateTime.indexOf("}") - 1;

                    if (startIndex < endIndex && startIndex != -1 && endIndex != -2) {

                        String timeStr = mFare.estimateTime.replaceAll("\\{", "").replaceAll("\\}", "");

                        SpannableString spanTimeStr = new SpannableString(timeStr);
                        RelativeSizeSpan span = new RelativeSizeSpan(1.8f);
                        spanTimeStr.setSpan(span, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ResourcesHelper.getColor(R.color.link_gray));
                        spanTimeStr.setSpan(colorSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        time.setText(spanTimeStr);

                    } else {
                        time.setText(mFare.estimateTime);
                    }
                    // The vertical divider appears only together with the time, so a fare shown
                    // alone has no separator after it.
                    verticalLine.setVisibility(View.VISIBLE);
                    time.setVisibility(View.VISIBLE);
                } else {
                    verticalLine.setVisibility(View.GONE);
                    time.setVisibility(View.GONE);
                }

                // Without tags the fare row gets a 10 px bottom margin; with tags it sits flush
                // above them.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fareLayout.getLayoutParams();
                if (mFare.estimateTagList != null && mFare.estimateTagList.size() > 0) {
                    params.bottomMargin = 0;
                } else {
                    params.bottomMargin = 10;
                }
                fareLayout.setLayoutParams(params);
            }
        }else{
            // No estimate object yet: only the failure tip is shown.
            fareTipTxt.setVisibility(View.VISIBLE);
            fareLayout.setVisibility(View.GONE);
            layoutContainer.setVisibility(View.GONE);
            fareTipTxt.setText(ResourcesHelper.getString(R.string.estimate_price_cartype_fail));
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
