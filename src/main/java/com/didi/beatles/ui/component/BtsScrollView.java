/*
 * A ScrollView that also feeds every touch event to a GestureDetector. It reports mainly vertical
 * flings faster than 1000 pixels per second, and single taps, to one registered listener, while
 * scrolling works as usual.
 */
package com.didi.beatles.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 可识别上滑、下滑手势和单击的 ScrollView
 */
public class BtsScrollView extends ScrollView {

    public interface OnGestureListener {
        /** 手指快速上滑 */
        void onUpFling();

        /** 手指快速下滑 */
        void onDownFling();

        /** 单击 */
        void onOneTopClick();
    }

    private static final int FLING_MIN_VELOCITY = 1000;

    private OnGestureListener mListener;
    private final GestureDetector mDetector;

    public BtsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings that are more horizontal than vertical are ignored. A velocityY of -1500
                // with a velocityX of 200 counts as an up fling, while -800 triggers nothing.
                if (mListener == null || Math.abs(velocityY) < Math.abs(velocityX)) {
                    return false;
                }
                if (velocityY < -FLING_MIN_VELOCITY) {
                    mListener.onUpFling();
                } else if (velocityY > FLING_MIN_VELOCITY) {
                    mListener.onDownFling();
                }
                return false;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mListener != null) {
                    mListener.onOneTopClick();
                }
                return false;
            }
        });
    }

    public void setOnGestureListener(OnGestureListener listener) {
        mListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees each event before the scroll view, and its result is discarded, so
        // gesture detection never stops scrolling.
        mDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
