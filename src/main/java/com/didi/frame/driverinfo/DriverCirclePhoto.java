/*
 * Image view that clips its drawing to a circle centred in the view, with a radius of half the
 * shorter side.
 */
package com.didi.frame.driverinfo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像: the image is drawn inside the largest circle that fits the view.
 */
public class DriverCirclePhoto extends ImageView {

    private final Path mClipPath = new Path();

    public DriverCirclePhoto(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // A view with no size has no circle to clip to, so it draws normally.
        if (width <= 0 || height <= 0) {
            super.onDraw(canvas);
            return;
        }
        mClipPath.reset();
        // Example: a view of 200 by 100 gives a circle centred at (100, 50) with radius 50.
        mClipPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        // Restoring to the saved count keeps the clip out of any later drawing on the canvas.
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
