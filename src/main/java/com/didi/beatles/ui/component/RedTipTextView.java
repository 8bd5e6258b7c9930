/*
 * Keeps a red-dot flag alongside normal TextView visibility. setVisibility maps the value 1 to
 * VISIBLE with the flag set, and onDraw paints a small circle at the top-right corner while the
 * flag holds.
 */
package com.didi.beatles.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 右上角可带未读红点的按钮。setVisibility(1) 显示并带红点，VISIBLE 显示不带红点；
 * setTextViewVisibility 只改显示与否，保留红点状态。
 */
public class RedTipTextView extends TextView {

    /** setVisibility 的取值：显示并带红点 */
    public static final int RED_TIP_VISIBLE = 1;

    private boolean mShowTip;
    private final Paint mTipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mTipRadius;

    public RedTipTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTipPaint.setColor(0xFFFF3B30);
        mTipRadius = 4 * getResources().getDisplayMetrics().density;
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == RED_TIP_VISIBLE) {
            mShowTip = true;
            super.setVisibility(View.VISIBLE);
        } else {
            // Hiding leaves the flag set, so a later setTextViewVisibility(VISIBLE) shows the dot
            // again; only a plain VISIBLE clears it.
            if (visibility == View.VISIBLE) {
                mShowTip = false;
            }
            super.setVisibility(visibility);
        }
        invalidate();
    }

    public void setTextViewVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShowTip) {
            // The circle touches the top and right edges; with a 4 dp radius at density 2, its
            // centre is 8 px in from each.
            canvas.drawCircle(getWidth() - mTipRadius, mTipRadius, mTipRadius, mTipPaint);
        }
    }
}
