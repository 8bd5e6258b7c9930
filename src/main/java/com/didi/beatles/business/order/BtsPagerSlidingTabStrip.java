/*
 * Draws a row of equal-width tabs for a ViewPager, using views supplied by the adapter, with an
 * indicator bar under the current tab. It installs its own page listener on the pager to track the
 * current tab, and it forwards every page event to one optional delegate. A second tap on the
 * current tab within 500 ms goes to the double-click listener instead of the pager.
 */
package com.didi.beatles.business.order;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.garvidor.didi.psnger.R;

/**
 * ViewPager 的页签条：页签等分宽度，当前页签下方画指示线；在当前页签上快速点击两次时通知
 * TabFastDoubleClickListener（用于刷新该页）。
 */
public class BtsPagerSlidingTabStrip extends LinearLayout {

    /**
     * 适配器实现它，页签使用它给出的 view
     */
    public interface ViewTabProvider {
        View getPageTabView(int position);
    }

    public interface TabFastDoubleClickListener {
        void onFastDoubleClick(int index);
    }

    /**
     * Milliseconds allowed between two taps on the current tab for them to count as a double
     * click.
     */
    private static final long DOUBLE_CLICK_INTERVAL = 500;

    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegatePageListener;
    private TabFastDoubleClickListener mFastDoubleClickListener;
    private int mCurrentPosition;
    private long mLastClickTime;
    /**
     * -1 means there is no pending first tap. It is reset after each double click, so a third
     * quick tap starts a new pair.
     */
    private int mLastClickPosition = -1;
    private final Paint mIndicatorPaint = new Paint();
    private final int mIndicatorHeight;

    public BtsPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw by default; this lets the indicator be drawn.
        setWillNotDraw(false);
        mIndicatorPaint.setColor(getResources().getColor(R.color.orange));
        // Three density-independent pixels, for example 6 px at density 2.0; the int cast
        // truncates, so density 1.5 gives 4 px.
        mIndicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        // This replaces any listener already on the pager, so other code must register through
        // setOnPageChangeListener here to keep getting page events.
        pager.setOnPageChangeListener(new PageListener());
        // The pager must already have an adapter that implements ViewTabProvider.
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    public void setOnTabFastDoubleClickListener(TabFastDoubleClickListener listener) {
        mFastDoubleClickListener = listener;
    }

    /**
     * 切到 position 页，并通知页面切换的监听（即使已在该页）
     */
    public void selectCurrentTab(int position) {
        if (mPager == null || position < 0 || position >= getChildCount()) {
            return;
        }
        // ViewPager reports no selection when the item is unchanged, so in that case the delegate
        // is told here.
        boolean samePage = mPager.getCurrentItem() == position;
        mPager.setCurrentItem(position);
        updateSelection(position);
        if (samePage && mDelegatePageListener != null) {
            mDelegatePageListener.onPageSelected(position);
        }
    }

    private void notifyDataSetChanged() {
        removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = ((ViewTabProvider) adapter).getPageTabView(i);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(position);
                }
            });
            // Zero width with weight 1 splits the strip equally among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        }
        updateSelection(mPager.getCurrentItem());
    }

    private void onTabClick(int position) {
        long now = SystemClock.elapsedRealtime();
        // Fires only when the tapped tab is current and was also the last one tapped. On tab 2,
        // taps at 1000 and 1300 ms fire, while two taps 600 ms apart only restart the timer.
        if (position == mCurrentPosition && position == mLastClickPosition
                && now - mLastClickTime < DOUBLE_CLICK_INTERVAL) {
            mLastClickPosition = -1;
            if (mFastDoubleClickListener != null) {
                mFastDoubleClickListener.onFastDoubleClick(position);
            }
            return;
        }
        mLastClickPosition = position;
        mLastClickTime = now;
        mPager.setCurrentItem(position);
    }

    private void updateSelection(int position) {
        mCurrentPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCurrentPosition < 0 || mCurrentPosition >= getChildCount()) {
            return;
        }
        View tab = getChildAt(mCurrentPosition);
        canvas.drawRect(tab.getLeft(), getHeight() - mIndicatorHeight, tab.getRight(), getHeight(), mIndicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Selection is updated before forwarding, so the delegate sees the strip already on
            // the new tab.
            updateSelection(position);
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
