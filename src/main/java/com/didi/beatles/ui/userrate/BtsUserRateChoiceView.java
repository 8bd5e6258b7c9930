/*
 * Single-choice rating row. setItem builds one equal-width cell per rate detail, each a
 * RelativeLayout tagged with its index and holding an icon-and-text TextView. A click stores the
 * index in the shared BtsUserRate's mChoice and starts a Scroller that slides a rounded orange
 * highlight, a third of the width wide, from the previous choice to the new one. dispatchDraw
 * paints that highlight under the children and keeps invalidating until the Scroller finishes,
 * when mLastChoice catches up with mChoice. onSizeChanged re-places the resting highlight once the
 * real width is known.
 */
package com.didi.beatles.ui.userrate;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.didi.beatles.model.order.BtsUserRate;
import com.garvidor.didi.psnger.R;

/**
 * 评价选项面板
 *
 */
public class BtsUserRateChoiceView extends LinearLayout implements View.OnClickListener {

    private final RectF   mSelectRectF;
    private final Paint   mSelectPaint;
    /**
     * Icons for the first three cells; cells from index 3 onward reuse the last one.
     */
    private final Drawable[] mDrawables;
    private final Scroller mScroller;

    private final Context mContext;

    private final int mTransparentColor;
    private final int mRoundDimen;
    private final int mHeight;
    private final int mDrawablePadding;

    /**
     * Index where the highlight rests; updated only once a slide finishes.
     */
    private int mLastChoice;
    /**
     * Shared with the caller; clicks write the chosen index into its mChoice.
     */
    private BtsUserRate mUserRate;

    private TextView[] mTextViews;

    public BtsUserRateChoiceView(Context context) {
        this(context, null);
    }

    public BtsUserRateChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mSelectRectF = new RectF();
        mSelectPaint = new Paint();
        mScroller = new Scroller(mContext);

        setBackgroundResource(R.drawable.bts_detail_user_rate_choice_bg);

        // init
        final Resources resources = mContext.getResources();
        mSelectPaint.setColor(resources.getColor(R.color.orange));
        mSelectPaint.setAntiAlias(true);
        mDrawables = new Drawable[3];
        mDrawables[0] = resources.getDrawable(R.drawable.bts_evaluate_happy);
        mDrawables[1] = resources.getDrawable(R.drawable.bts_evaluate_general);
        mDrawables[2] = resources.getDrawable(R.drawable.bts_evaluate_unhappy);
        mTransparentColor = resources.getColor(R.color.bts_transparent);
        mRoundDimen = resources.getDimensionPixelSize(R.dimen.bts_user_rate_item_select_round);
        mHeight = resources.getDimensionPixelSize(R.dimen.bts_user_rate_item_height);
        mDrawablePadding = resources.getDimensionPixelSize(R.dimen.bts_user_rate_item_drawable_padding);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The highlight spans a third of the width from the scroller's current x; for example,
        // width 300 with x 200 gives 200 to 300. It is drawn before super.dispatchDraw so the
        // cells paint over it.
        mSelectRectF.set(mScroller.getCurrX(), 0, mScroller.getCurrX() + getWidth() / 3, getHeight());
        canvas.drawRoundRect(mSelectRectF, mRoundDimen, mRoundDimen, mSelectPaint);
        // Advances the slide and requests another frame until it ends; the position computed here
        // is drawn on the next pass.
        if (!mScroller.isFinished()) {
            mScroller.computeScrollOffset();
            invalidate();
        } else if (mUserRate != null) {
            // The resting index moves only after the slide ends, so the next slide starts from
            // here.
            mLastChoice = mUserRate.mChoice;
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Skipped mid-slide so a running animation is not cut. Otherwise the highlight jumps to
        // the resting cell for the new width; for example, choice 1 at width 300 puts it at 100.
        if (mScroller.isFinished()) {
            mScroller.setFinalX(mLastChoice * w / 3);
            mScroller.abortAnimation();
        }
    }

    @Override
    public void onClick(View v) {
        // Ignored with no data or while a slide runs, so each slide goes from one resting cell to
        // the next.
        if (mUserRate == null || !mScroller.isFinished()) {
            return;
        }
        for (int i = 0; i < mTextViews.length; i++) {
            mTextViews[i].setSelected(false);
        }
        // v is the tapped cell wrapper, whose tag is its Integer index.
        mUserRate.mChoice = (Integer) v.getTag();
        mTextViews[mUserRate.mChoice].setSelected(true);
        // Slides from the old cell to the new one over 400 ms; at width 300, moving from 0 to 2
        // starts at x 0 and moves 200.
        mScroller.startScroll(mLastChoice * getWidth() / 3, 0, (mUserRate.mChoice - mLastChoice) * getWidth() / 3, 0, 400);
        invalidate();
    }

    /**
     * 设置单选框
     */
    public void setItem(BtsUserRate userRate) {
        mUserRate = userRate;
        removeAllViews();
        // Null data or no details leaves the panel empty, since removeAllViews above has already
        // dropped the old cells.
        if (mUserRate == null || mUserRate.mRateDetails == null || mUserRate.mRateDetails.length == 0) {
            return;
        }
        mTextViews = new TextView[mUserRate.mRateDetails.length];
        for (int i = 0; i < mUserRate.mRateDetails.length; i++) {

            ColorStateList colorStateList = mContext.getResources().getColorStateList(R.color.bts_detail_user_rate_btn_text);

            // Relativeout 布局
            RelativeLayout linearLayout = new RelativeLayout(mContext);
            linearLayout.setGravity(Gravity.CENTER);

            // textview
            mTextViews[i] = new TextView(mContext);
            mTextViews[i].setTextSize(12);
            mTextViews[i].setCompoundDrawablePadding(mDrawablePadding);
            mTextViews[i].setTextColor(colorStateList);
            mTextViews[i].setText(mUserRate.mRateDetails[i]);
            mTextViews[i].setGravity(Gravity.CENTER);
            if (i >= 3) {
                mTextViews[i].setCompoundDrawablesWithIntrinsicBounds(mDrawables[2], null, null, null);
            } else {
                mTextViews[i].setCompoundDrawablesWithIntrinsicBounds(mDrawables[i], null, null, null);
            }

            linearLayout.setTag(i);
            linearLayout.setOnClickListener(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            linearLayout.addView(mTextViews[i], params);
            // Weight 1 with equal params gives every cell the same share of the width.
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, mHeight, 1);
            addView(linearLayout, layoutParams);
        }
        mLastChoice = mUserRate.mChoice;
        // getWidth may still be 0 before layout; onSizeChanged repositions the highlight once a
        // size is set. abortAnimation snaps the scroller to the final x.
        mScroller.setFinalX(mLastChoice * getWidth() / 3);
        mScroller.abortAnimation();
        // mChoice must be a valid index into mRateDetails, or this throws
        // ArrayIndexOutOfBoundsException.
        mTextViews[mUserRate.mChoice].setSelected(true);
        invalidate();
    }
}
