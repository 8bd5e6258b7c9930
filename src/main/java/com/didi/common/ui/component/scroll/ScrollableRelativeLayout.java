/*
 * Animates the RelativeLayout's scroll offset. smoothScrollBy starts a Scroller from the current
 * scroll position, and computeScroll, called by the framework during drawing, applies each step
 * and asks for another frame until the Scroller finishes. There is no clamping and no touch
 * handling, so the requested offset is reached even if it lies past the content.
 */
package com.didi.common.ui.component.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.Scroller;

/**
 * 可平滑滚动内容的RelativeLayout。坐标为内容的偏移量：偏移为负表示内容上移
 */
public class ScrollableRelativeLayout extends RelativeLayout {

    private Scroller mScroller;

    public ScrollableRelativeLayout(Context context) {
        super(context);
        mScroller = new Scroller(context);
    }

    public ScrollableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
    }

    public ScrollableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context);
    }

    /**
     * 将内容平滑移动到偏移(x, y)
     */
    public void smoothScrollTo(int x, int y, int duration) {
        smoothScrollBy(x + getScrollX(), y + getScrollY(), duration);
    }

    /**
     * 将内容平滑移动(dx, dy)，dy为负时内容上移
     */
    public void smoothScrollBy(int dx, int dy, int duration) {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        // Negated so a negative dy raises scrollY. For example, dy = -50 moves the content up
        // 50px.
        mScroller.startScroll(getScrollX(), getScrollY(), -dx, -dy, duration);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            // This keeps frames coming; the loop stops once computeScrollOffset returns false.
            postInvalidate();
        }
    }
}
