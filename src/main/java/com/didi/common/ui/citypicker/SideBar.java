/*
 * Vertical letter index that divides its height into 28 equal cells, one for each entry of
 * LETTERS. onDraw centres each entry in its cell and colours the touched one orange. onTouchEvent
 * maps the finger's y to a cell, redraws the bar and reports the letter whenever the cell changes.
 */
package com.didi.common.ui.citypicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 城市列表右侧的字母索引条，第一项"star"（显示为★）代表热门城市
 */
public class SideBar extends View {

    public static final String[] LETTERS = { "star", "A", "B", "C", "D", "E", "F", "G", "H",
            "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
            "Z", "#" };

    private OnTouchingLetterChangedListener mListener;
    private int mChoose = -1;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With height 560, each cell is 20 px and the text size is 14 px. The baseline of cell i
        // sits 4 px above the cell's bottom edge, so the star's baseline is at 16.
        int singleHeight = getHeight() / LETTERS.length;
        mPaint.setTextSize(singleHeight * 0.7f);
        for (int i = 0; i < LETTERS.length; i++) {
            String text = "star".equals(LETTERS[i]) ? "\u2605" : LETTERS[i];
            mPaint.setColor(i == mChoose ? Color.parseColor("#FF8A00") : Color.GRAY);
            float x = (getWidth() - mPaint.measureText(text)) / 2;
            float y = singleHeight * (i + 1) - singleHeight * 0.2f;
            canvas.drawText(text, x, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Maps y to a cell: with height 560, y 50 gives 50/560*28 = 2.5, which truncates to 2, the
        // cell for "B".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mChoose = -1;
            invalidate();
            break;
        default:
            // The listener fires only when the finger enters a different cell inside 0..27, so
            // moving within one letter does not repeat the callback. Indexes outside that range
            // are ignored.
            if (index != mChoose && index >= 0 && index < LETTERS.length) {
                mChoose = index;
                invalidate();
                if (mListener != null) {
                    mListener.onTouchingLetterChanged(LETTERS[index]);
                }
            }
            break;
        }
        // Always returning true keeps the whole gesture on this view, including later moves and
        // the final up.
        return true;
    }
}
