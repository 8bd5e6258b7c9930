/*
 * One selectable row in the cancel-trip reason list: a title, an optional mark, a hidden icon and
 * a check icon whose visibility is the row's selected state. A click on the row goes to the
 * ReasonItemListener that setTitle stores; that listener decides the selection and calls check to
 * flip the icon. setImgIcon loads an icon bitmap from a url, falling back to a bundled drawable
 * when the result is null or has no height.
 */
package com.didi.ddrive.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.didi.common.helper.ImageFetcher;
import com.didi.common.util.LogUtil;
import com.garvidor.didi.psnger.R;

import com.didi.common.util.TextUtil;

import x.ImageView;

public class DDriveCancelTripReasonView extends RelativeLayout {

    private ImageView icon;
    private ImageView check;
    private TextView title;
    private TextView txtMark;
    /**
     * Set by setTitle and called on every row click, so setTitle must run before the row is
     * clicked.
     */
    private DDriveCancelTripView.ReasonItemListener listener;
    
    private OnClickListener clickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            listener.onSelect();
        }
    };

    public DDriveCancelTripReasonView(Context context) {
        super(context);
        init();
    }

    public DDriveCancelTripReasonView(Context context, AttributeSet attrs) {
        super(context,attrs);
        init();
    }

    public DDriveCancelTripReasonView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context,attrs,defStyle);
        init();
    }
    
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.ddrive_car_cancel_trip_reason_item, this);
        icon = (ImageView) view.findViewById(R.id.cancel_trip_item_icon);
        title = (TextView) view.findViewById(R.id.cancel_trip_reason_title);
        check = (ImageView) view.findViewById(R.id.cancel_trip_select_icon);
        txtMark = (TextView) view.findViewById(R.id.cancel_trip_reason_mark);

        icon.setVisibility(View.GONE);
        setOnClickListener(clickListener);
    }

    /**
     * Does nothing for a null or empty url; otherwise ImageFetcher hands the bitmap to onSuccess,
     * which puts it on the icon.
     */
    public void setImgIcon(String url) {
        if (TextUtil.isEmpty(url) == false) {
            ImageFetcher.fetch(url, new ImageFetcher.ImageloadCallback() {

                @Override
                public void onSuccess(Bitmap bitmap) {
                	// Fall back to the default icon when the download gives no usable bitmap
                	Bitmap bitmapNew = bitmap;
                    if(bitmap !=null && bitmap.getHeight()<= 0){ 
                    	bitmapNew = BitmapFactory.decodeResource(getResources(),R.drawable.complain_icn_fire);
                    }else if (bitmap == null) {
                    	bitmapNew = BitmapFactory.decodeResource(getResources(),R.drawable.complain_icn_fire);
                    }
                    icon.setImageBitmap(bitmapNew);
                }
            });
        }
    }

    /**
     * Splits "title|mark" on '|'. For example, "Late|fee" puts "Late" in the title and "fee" in
     * the mark. Pieces after the second are dropped. A trailing '|' such as "Late|" gives an empty
     * mark. str must not be null.
     */
    public void setTitle(String str, DDriveCancelTripView.ReasonItemListener listener) {
    	// "title|mark": the part after '|' goes to the mark view
    	if (str.indexOf("|") != -1) {
            String[] temp = str.split("\\|", -1);
            if (temp != null && temp.length >= 2) {
                title.setText(temp[0]);
                txtMark.setText(temp[1]);
            }
        } else {
            title.setText(str);
        }
        // The listener is stored whether or not str contains '|', so every titled row reacts to
        // clicks.
        this.listener = listener;
    }

    public String getTitle() {
        // Returns only the text before '|', never the mark.
        return title.getText().toString();
    }

    /**
     * Toggles rather than sets: a checked row becomes unchecked and an unchecked one checked, so
     * callers must call it exactly once per change of state.
     */
    public void check(){
    	LogUtil.d("morning", "check is  called");
        boolean isChecked = isCheck();
        if(isChecked) {
            check.setVisibility(View.GONE);
        } else {
            check.setVisibility(View.VISIBLE);
        }
    }
    
    public boolean isCheck() {
        // The check icon's visibility is the only record of selection in this row.
        return check.getVisibility() == View.VISIBLE ? true : false;
    }
}
