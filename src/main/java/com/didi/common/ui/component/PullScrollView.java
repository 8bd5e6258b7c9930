/*
 * Adds two pull gestures to a ScrollView. Pulling down while scrolled to the top grows the header
 * set by setHeader, and releasing restores it. Pulling up at the bottom past a threshold calls
 * onTurn once; releasing after that calls onStart, then onRefresh. mDownY, the pulling flags and
 * mTurned hold the state of one gesture and are reset on up or cancel.
 */
package com.didi.common.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * 顶部下拉时拉伸头部图片，底部上拉超过一定距离松手后回调加载更多
 */
public class PullScrollView extends ScrollView {

    /** 阻尼：手指移动距离与拉伸距离之比 */
    private static final float DAMPING = 2f;

    /** 底部上拉触发加载的距离 */
    private static final int REFRESH_DISTANCE_DP = 60;

    private View mHeader;
    private int mHeaderHeight = -1;
    private int mHeaderLayoutHeight;
    private float mDownY;
    private boolean mPullingHeader = false;
    private boolean mPullingFooter = false;
    private boolean mTurned = false;
    private OnRefreshLisener mOnRefreshLisener;

    public interface OnRefreshLisener {
        /** 开始加载 */
        void onStart();

        /** 上拉超过加载距离 */
        void onTurn();

        /** 加载更多 */
        void onRefresh();
    }

    public PullScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeader(View header) {
        mHeader = header;
    }

    public void setOnRefreshListener(OnRefreshLisener listener) {
        mOnRefreshLisener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // A child may consume ACTION_DOWN, and then this view's onTouchEvent never sees it.
            // Recording the start here keeps later move deltas measured from the real touch-down.
            mDownY = ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            // Finger travel is halved: a 100 px move down gives a delta of 50, and a delta below 1
            // truncates to 0, which restores the header.
            float delta = (ev.getY() - mDownY) / DAMPING;
            if (delta > 0 && getScrollY() == 0 && mHeader != null) {
                mPullingHeader = true;
                stretchHeader((int) delta);
                // Returning without calling super keeps the ScrollView from scrolling while the
                // header stretches.
                return true;
            }
            if (delta < 0 && isAtBottom()) {
                mPullingFooter = true;
                // At density 3 the threshold is a delta of 180 px, which means more than 360 px of
                // finger travel. mTurned limits onTurn to once per gesture.
                if (!mTurned && -delta > getRefreshDistance()) {
                    mTurned = true;
                    if (mOnRefreshLisener != null) {
                        mOnRefreshLisener.onTurn();
                    }
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mPullingHeader) {
                stretchHeader(0);
            }
            if (mPullingFooter && mTurned && mOnRefreshLisener != null) {
                mOnRefreshLisener.onStart();
                mOnRefreshLisener.onRefresh();
            }
            mPullingHeader = false;
            mPullingFooter = false;
            mTurned = false;
            break;
        default:
            break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isAtBottom() {
        View child = getChildAt(0);
        // The view counts as at the bottom when the visible bottom edge reaches the child's
        // measured height, for example scrollY 700 plus height 300 against a 1000 px child.
        return child != null && getScrollY() + getHeight() >= child.getMeasuredHeight();
    }

    private int getRefreshDistance() {
        return (int) (REFRESH_DISTANCE_DP * getResources().getDisplayMetrics().density);
    }

    /**
     * 头部在原高度上增加extra，extra为0时还原
     */
    private void stretchHeader(int extra) {
        ViewGroup.LayoutParams params = mHeader.getLayoutParams();
        if (params == null) {
            return;
        }
        // The header's height and layout height are captured only on the first stretch. Later
        // stretches add to that height, e.g. 200 + 40 = 240. An extra of 0 restores the original
        // layout value, such as WRAP_CONTENT.
        if (mHeaderHeight < 0) {
            mHeaderHeight = mHeader.getHeight();
            mHeaderLayoutHeight = params.height;
        }
        params.height = extra == 0 ? mHeaderLayoutHeight : mHeaderHeight + extra;
        mHeader.setLayoutParams(params);
    }
}
