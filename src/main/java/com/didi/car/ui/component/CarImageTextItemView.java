/*
 * An icon-and-label row: each constructor inflates car_image_text_item into this layout and keeps
 * both children, which fillData sets from a drawable resource id and a string, and setTextStyle
 * restyles the label.
 */
package com.didi.car.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvidor.didi.psnger.R;

public class CarImageTextItemView extends RelativeLayout {
    private ImageView carItemImage;
    private TextView carItemLabel;

    public CarImageTextItemView(Context context) {
        super(context);
        init();
    }
    
    public CarImageTextItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public CarImageTextItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With this as the root, the inflated children attach directly to this view.
        View v = inflater.inflate(R.layout.car_image_text_item, this);
        carItemImage = (ImageView) v.findViewById(R.id.car_item_image);
        carItemLabel = (TextView) v.findViewById(R.id.car_item_label);
    }
    
    public void fillData(int imageId, String text) {
        carItemImage.setImageResource(imageId);
        carItemLabel.setText(text);
    }
    
    public void setTextStyle() {
        // Only the text appearance changes, not the text, so this works before or after fillData.
        carItemLabel.setTextAppearance(getContext(),R.style.TextView_LightGray_Small);
    }
}
