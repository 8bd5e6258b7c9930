/*
 * Shows one selectable cancel reason row: an icon, a title, an optional mark text and a check
 * image. The check image's visibility is the row's only selection state. A click on the row is
 * passed to the ReasonItemListener given in setTitle, and that listener decides whether to call
 * check(); the row never toggles itself.
 */
package com.didi.car.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.didi.common.helper.ImageFetcher;
import com.garvidor.didi.psnger.R;

import com.didi.common.util.TextUtil;

import x.ImageView;

public class CancelTripReasonView extends RelativeLayout
{

    private TextView title;
    private TextView txtMark;
    private ImageView check;
    private ImageView icon;
    private CarCancelTripView.ReasonItemListener listener;

    /**
     * Forwards to the listener stored by setTitle, so setTitle has to run before the row takes
     * clicks.
     */
    private OnClickListener mClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            listener.onSelect();
        }
    };

    public CancelTripReasonView(Context context)
    {
        super(context);
        init();
    }

    public CancelTripReasonView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public CancelTripReasonView(Context context, AttributeSet attr, int defStyle)
    {
        super(context, attr, defStyle);
        init();
    }

    private void init()
    {
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View mLayout = mInflater.inflate(R.layout.car_cancel_trip_reason_item, this);
        icon = (ImageView) mLayout.findViewById(R.id.cancel_trip_item_icon);
        title = (TextView) mLayout.findViewById(R.id.cancel_trip_reason_title);
        check = (ImageView) mLayout.findViewById(R.id.cancel_trip_select_icon);
        txtMark = (TextView) mLayout.findViewById(R.id.cancel_trip_reason_mark);
        setOnClickListener(mClickListener);
    }


    /**
     * Flips selection by toggling the check image between VISIBLE and GONE; the parent's listener
     * calls this for both the old row and the new row.
     */
    public void check()
    {
        if (check.getVisibility() == VISIBLE)
        {
            check.setVisibility(GONE);
        }
        else
        {
            check.setVisibility(VISIBLE);
        }
    }

    public String getTitle()
    {
        return title.getText().toString();
    }

    /**
     * Any visibility other than VISIBLE, including INVISIBLE, reads as not selected.
     */
    public boolean isCheck()
    {
        if (check.getVisibility() == VISIBLE)
        {
            return true;
        }
        return false;
    }

    /**
     * An empty url skips the fetch, so the icon keeps whatever the inflated layout gave it.
     */
    public void setImgIcon(String url)
    {
        if (!TextUtil.isEmpty(url))
        {
            ImageFetcher.fetch(url, new ImageFetcher.ImageloadCallback()
            {
                @Override
                public void onSuccess(Bitmap bitmap)
                {
                    // fall back to the default icon when the fetched image is missing or empty
                    if (bitmap == null || bitmap.getHeight() <= 0)
                    {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.complain_icn_fire);
                    }
                    icon.setImageBitmap(bitmap);
                }
            });
        }
    }

    /**
     * Text containing "|" is split into title and mark. "Late|driver far" gives title "Late" and
     * mark "driver far", and parts after the second are dropped. split also drops trailing empty
     * strings, so "Late|" yields one part and neither view is set. "|x" yields an empty title and
     * mark "x".
     */
    public void setTitle(String t, CarCancelTripView.ReasonItemListener l)
    {
        if (t.indexOf("|") != -1)
        {
            String[] strAry = t.split("\\|");
            if (strAry.length >= 2)
            {
                title.setText(strAry[0]);
                txtMark.setText(strAry[1]);
            }
        }
        else
        {
            title.setText(t);
        }
        listener = l;
    }


}
