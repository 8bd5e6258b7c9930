/*
 * Vertical list of rating rows. setDatas discards the current children and adds one
 * BtsUserRateView per BtsUserRate, with a transparent spacer of the divider height between
 * neighbours.
 */
package com.didi.beatles.ui.userrate;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.didi.beatles.model.order.BtsUserRate;
import com.garvidor.didi.psnger.R;

/**
 * 用户评分面板
 */
public class BtsUserRateContainerView extends LinearLayout {

    private final Context mContext;

    private final int mTransparentColor;
    private final int mDividerHeight;

    private BtsUserRate[] mUserRates;

    public BtsUserRateContainerView(Context context) {
        this(context, null);
    }

    public BtsUserRateContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        final Resources resources = mContext.getResources();
        mTransparentColor = resources.getColor(R.color.bts_transparent);
        setBackgroundColor(mTransparentColor);
        setOrientation(LinearLayout.VERTICAL);
        mDividerHeight = resources.getDimensionPixelSize(R.dimen.bts_user_rate_item_divider_height);
    }

    /**
     * 将评价详细数据设置到评价面板
     */
    public void setDatas(BtsUserRate[] _datas) {
        mUserRates = _datas;
        removeAllViews();
        // Null leaves the list empty after removeAllViews; an empty array does the same because
        // the loop runs zero times.
        if (mUserRates == null) {
            return;
        }
        for (int i = 0; i < mUserRates.length; i++) {
            BtsUserRateView view = new BtsUserRateView(mContext);
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // Null entries are allowed; that row then shows a blank label.
            view.setItem(mUserRates[i]);

            // Spacers go only between rows, so n rows get n - 1 spacers; 3 rates yield rate,
            // spacer, rate, spacer, rate.
            if (i < mUserRates.length - 1) {
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, mDividerHeight);
                View divider = new View(mContext);
                divider.setBackgroundColor(mTransparentColor);
                addView(divider, layoutParams);
            }
        }
    }
}
