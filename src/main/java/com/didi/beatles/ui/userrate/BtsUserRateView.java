/*
 * One rating row: a gray label on the left and a BtsUserRateChoiceView filling the rest. setItem
 * passes the BtsUserRate's name to the label and the whole object to the choice panel.
 */
package com.didi.beatles.ui.userrate;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.didi.beatles.model.order.BtsUserRate;
import com.garvidor.didi.psnger.R;

/**
 * 按照主题进行评分
 *
 */
public class BtsUserRateView extends LinearLayout {

    private BtsUserRateChoiceView mChoiceView;
    private TextView              mTextView;

    public BtsUserRateView(Context context) {
        this(context, null);
    }

    public BtsUserRateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources resource = context.getResources();
        setBackgroundColor(resource.getColor(R.color.bts_transparent));
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        mTextView = new TextView(context);
        mTextView.setTextSize(12);
        mTextView.setTextColor(resource.getColor(R.color.gray));
        mChoiceView = new BtsUserRateChoiceView(context);
        // Weight 0 keeps the label at its text width, and the right margin separates it from the
        // choice panel.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0);
        layoutParams.rightMargin = resource.getDimensionPixelSize(R.dimen.bts_user_rate_item_left_padding);
        addView(mTextView, layoutParams);
        // Weight 1 lets the choice panel take all the remaining width.
        LayoutParams choiceViewLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
        addView(mChoiceView, choiceViewLayoutParam);
    }

    public void setItem(BtsUserRate userRate) {
        // Cleared first so a null rate leaves an empty label; in that case the choice panel is not
        // updated and keeps its earlier cells.
        mTextView.setText("");
        if (userRate == null) {
            return;
        }
        mTextView.setText(userRate.mRateName);
        mChoiceView.setItem(userRate);
    }
}
