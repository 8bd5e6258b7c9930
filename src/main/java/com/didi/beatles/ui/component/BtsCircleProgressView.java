/*
 * Draws a ring of fixed stroke width: first a full background circle, then an arc starting at the
 * top whose sweep is the stored progress as a share of 360 degrees. setProgress clamps the value
 * and requests a redraw, and onDraw recomputes the bounds from the current size on every pass.
 */
package com.didi.beatles.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.garvidor.didi.psnger.R;

/**
 * 圆环进度（0~100），从顶部顺时针画
 */
public class BtsCircleProgressView extends View {

    private int mProgress;
    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mStrokeWidth;

    public BtsCircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 4 dp converted to pixels; at density 3 it is 12 px.
        mStrokeWidth = 4 * getResources().getDisplayMetrics().density;
        mBgPaint.setStyle(Paint.Style.STROKE);
        mBgPaint.setStrokeWidth(mStrokeWidth);
        mBgPaint.setColor(getResources().getColor(R.color.light_gray));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(mStrokeWidth);
        mProgressPaint.setColor(getResources().getColor(R.color.orange));
    }

    /**
     * 超出 0~100 的值按边界处理
     */
    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by half the stroke because a stroke is centred on its path; with a 12
        // px stroke the oval spans 6 to width minus 6, so nothing is clipped.
        float half = mStrokeWidth / 2;
        mRect.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(mRect, 0, 360, false, mBgPaint);
        // For progress 25 the sweep is 360*25/100 = 90 degrees, from -90 (the top) to 0.
        canvas.drawArc(mRect, -90, 360f * mProgress / 100, false, mProgressPaint);
    }
}
