/*
 * Scrolls the children of a FrameLayout vertically along two paths that share the view's scrollY.
 * In the drag path, onInterceptTouchEvent claims a vertical move past touch slop, onTouchEvent
 * follows the finger, and on release the view either flings or ends at once. In the programmatic
 * path, smoothScrollBy starts the Scroller and computeScroll applies each step. Drags and flings
 * stay within [0, getMaxScrollY()], and computeScroll clamps each animated step to the same range.
 * mScrollingByScroller makes sure that a Scroller run reports its end exactly once.
 */
package com.didi.common.ui.component.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * 可竖直滚动内容的FrameLayout。smoothScrollTo/smoothScrollBy的坐标为内容的偏移量：
 * 偏移为负表示内容上移。手指拖动和惯性滑动限制在内容范围内，每次滚动停止时回调ScrollListener
 */
public class ScrollableFrameLayout extends FrameLayout {

    public interface ScrollListener {
        void onScrollEnd(View v);
    }

    /**
     * 滚动状态：拖动中或动画未结束时需要继续滚动
     */
    protected class ScrollState {
        /**
         * Set when onInterceptTouchEvent claims a gesture and cleared on up or cancel; subclasses
         * read it through shouldScroll.
         */
        boolean dragging = false;

        public boolean shouldScroll() {
            return dragging || !mScroller.isFinished();
        }
    }

    protected ScrollState mScrollState = new ScrollState();

    private Scroller mScroller;
    private ScrollListener mScrollListener;
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private int mMinFlingVelocity;
    private float mLastY;
    private float mDownY;
    /**
     * True from the start of a smoothScrollBy or fling until computeScroll sees the Scroller
     * finished; it is then cleared so onScrollEnd fires once per run.
     */
    private boolean mScrollingByScroller = false;

    public ScrollableFrameLayout(Context context) {
        super(context);
        init(context);
    }

    public ScrollableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setScrollListener(ScrollListener listener) {
        mScrollListener = listener;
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
        // A running animation is stopped so the new one starts from the current scroll position
        // instead of competing with it.
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        // The deltas are negated because a negative content offset means the content moves up,
        // while a positive scrollY moves it up. For example, dy = -100 moves scrollY by +100, so
        // the content rises 100px.
        mScroller.startScroll(getScrollX(), getScrollY(), -dx, -dy, duration);
        mScrollingByScroller = true;
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // Only y is clamped; x passes through unchanged.
            scrollTo(mScroller.getCurrX(), clamp(mScroller.getCurrY()));
            postInvalidate();
        } else if (mScrollingByScroller) {
            mScrollingByScroller = false;
            notifyScrollEnd();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = ev.getY();
            mLastY = mDownY;
            break;
        case MotionEvent.ACTION_MOVE:
            // The gesture is claimed only after the finger has moved more than touch slop from the
            // down point, and only when the content is taller than the view.
            if (Math.abs(ev.getY() - mDownY) > mTouchSlop && getMaxScrollY() > 0) {
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mScrollState.dragging = true;
                // mLastY is reset to the current point so the first drag step does not jump by the
                // whole slop distance.
                mLastY = ev.getY();
                return true;
            }
            break;
        default:
            break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // 只处理从子View上开始、经onInterceptTouchEvent截获的拖动，空白处的触摸交给下层
            return super.onTouchEvent(ev);
        case MotionEvent.ACTION_MOVE:
            // Moving the finger up gives a positive delta that raises scrollY. For example, with
            // last 500 and now 480, delta is 20, so the content rises 20px.
            int delta = (int) (mLastY - ev.getY());
            mLastY = ev.getY();
            scrollTo(getScrollX(), clamp(getScrollY() + delta));
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mScrollState.dragging = false;
            // A unit of 1000 gives the velocity in pixels per second.
            mVelocityTracker.computeCurrentVelocity(1000);
            int velocity = (int) mVelocityTracker.getYVelocity();
            // Recycled and nulled so the next gesture obtains a fresh tracker.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
            if (Math.abs(velocity) > mMinFlingVelocity && getMaxScrollY() > 0) {
                // An upward swipe has a negative velocity, so it is negated to increase scrollY.
                // Both x bounds are 0, and y is bounded to 0..max.
                mScroller.fling(getScrollX(), getScrollY(), 0, -velocity, 0, 0, 0, getMaxScrollY());
                mScrollingByScroller = true;
                invalidate();
            } else {
                // A slow release ends the scroll immediately, with no animation to wait for.
                notifyScrollEnd();
            }
            return true;
        default:
            break;
        }
        return super.onTouchEvent(ev);
    }

    private int getMaxScrollY() {
        int bottom = 0;
        for (int i = 0; i < getChildCount(); i++) {
            bottom = Math.max(bottom, getChildAt(i).getBottom());
        }
        // The lowest child bottom plus bottom padding, minus the view height, floored at 0. For
        // example, children ending at 1200 with padding 20 and height 800 give 420.
        return Math.max(0, bottom + getPaddingBottom() - getHeight());
    }

    private int clamp(int scrollY) {
        return Math.max(0, Math.min(scrollY, getMaxScrollY()));
    }

    private void notifyScrollEnd() {
        if (mScrollListener != null) {
            mScrollListener.onScrollEnd(this);
        }
    }
}
