/*
 * A selectable row for one car type in a price-estimate list, with a type icon, level name, price
 * or estimate text and a checkbox. init inflates the row and routes clicks on the row and on the
 * tip text to one shared handler. That handler calls the listener stored by setViewContent, so
 * setViewContent must run before the row can be clicked. setViewContent fills the texts and icon
 * and sets the selection state. check flips optionSelected between 0 and 1 and swaps the checkbox
 * and background drawables to match.
 */
package com.didi.car.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.didi.car.model.CarModel;
import com.didi.common.cache.ImageWorker;
import com.didi.common.helper.ImageFetcher;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.richtextview.RichTextView;
import com.didi.common.util.WindowUtil;
import com.garvidor.didi.psnger.R;

import com.didi.common.util.TextUtil;

import x.ImageView;
import x.TextView;

public class CarEstimateTypePriceView extends RelativeLayout {

    private TextView txtCarTypeInfo;
    private ImageView imgSelected;
    private ImageView imgCarType;
    private x.RelativeLayout layoutEstimateCarType;
    private CarTypeOptionItemListener listener;
    /**
     * 1 means checked and any other value means unchecked; isCheck and both drawable branches test
     * only for 1.
     */
    private int optionSelected = 0;
    /**
     * Result flags for setViewContent: success shows the estimate tips and fail shows the price.
     */
    public static final int FLAG_RESULT_ESTIMATE_SUCCESS = 1;
    public static final int FLAG_RESULT_ESTIMATE_FAIL = 0;
    private RichTextView richViewEstimate;

    public CarEstimateTypePriceView(Context context) {
        super(context);
        init();
    }
    public CarEstimateTypePriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public CarEstimateTypePriceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onSelect();
        }
    };

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.car_estimate_price_item, this);
        layoutEstimateCarType = (x.RelativeLayout) v.findViewById(R.id.car_estimate_layout_type);
        imgCarType = (ImageView) v.findViewById(R.id.car_estimate_image_type);
        txtCarTypeInfo = (TextView) v.findViewById(R.id.car_estimate_type_info);
        imgSelected = (ImageView) v.findViewById(R.id.car_select_image_type);
        richViewEstimate = (RichTextView) v.findViewById(R.id.car_estimate_price_tips);
        // The tip text gets the same listener so taps on it also select the row.
        richViewEstimate.setOnClickListener(clickListener);
        WindowUtil.resizeRecursively(v);
        this.setOnClickListener(clickListener);
    }

    public void check() {
        // Any value other than 1 counts as unchecked, so check() turns it into 1; for example, an
        // option of 2 from setViewContent becomes 1 after one check().
        if (optionSelected == 1) {
            optionSelected = 0;
            imgSelected.setImageResource(R.drawable.common_checkbox_unpressed);
            layoutEstimateCarType.setBackgroundResource(R.drawable.common_bg_input_normal);
        } else {
            optionSelected = 1;
            imgSelected.setImageResource(R.drawable.common_checkbox_pressed);
            layoutEstimateCarType.setBackgroundResource(R.drawable.common_bg_input_pressed);
        }
    }

    public boolean isCheck() {
        if (optionSelected == 1) {
            return true;
        }
        return false;
    }

    public void setImgIcon(CarModel carModel) {
        Bitmap bitmap = null;
        // The type name is compared with localized resource strings, and anything other than
        // luxury or business falls back to the comfort icon.
        if (ResourcesHelper.getString(R.string.car_model_luxury).equals(carModel.cTypeName)) {
            bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.car_luxury_small);
        } else if (ResourcesHelper.getString(R.string.car_model_business).equals(carModel.cTypeName)) {
            bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.car_business_small);
        } else {
            bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.car_comfort_small);
        }

        // The bundled bitmap is shown at once and stays if the logo URL is empty or the fetch
        // never succeeds.
        imgCarType.setImageBitmap(bitmap);

        if (!TextUtil.isEmpty(carModel.cLogo)) {
            // The fetch is asynchronous, and only onSuccess is handled, so a later success
            // replaces the bundled icon with the remote logo.
            ImageFetcher.fetchCallback(carModel.cLogo, new ImageWorker.ImageloadCallback() {

                @Override
                public void onSuccess(BitmapDrawable bd) {
                    if (imgCarType != null && bd != null) {
                        imgCarType.setImageDrawable(bd);
                    }
                }
            });
        }
    }

    public void setViewContent(int resultFlag, int option, CarModel carModel,CarTypeOptionItemListener listener) {
        // A resultFlag other than 0 or 1 leaves the tip text unchanged from before.
        if (FLAG_RESULT_ESTIMATE_SUCCESS == resultFlag) {
            richViewEstimate.setText(carModel.cEstimateTips);
        } else if (resultFlag == FLAG_RESULT_ESTIMATE_FAIL) {
            richViewEstimate.setText(carModel.cPrice);
        }

        txtCarTypeInfo.setText(carModel.cLevelName);

        setImgIcon(carModel);
        // The option value is stored as given, and the drawables below follow it in the same way
        // check() sets them.
        this.optionSelected = option;
        if (optionSelected == 1) {
            layoutEstimateCarType.setBackgroundResource(R.drawable.common_bg_input_pressed);
            imgSelected.setImageResource(R.drawable.common_checkbox_pressed);
        } else {
            layoutEstimateCarType.setBackgroundResource(R.drawable.common_bg_input_normal);
            imgSelected.setImageResource(R.drawable.common_checkbox_unpressed);
        }
        this.listener=listener;
    }

    public interface CarTypeOptionItemListener {
        public void onSelect();
    }
}
