/*
 * Scrollable frame that can bring a descendant view up to its top edge or scroll back to the
 * origin, using the smooth-scroll helpers inherited from ScrollableFrameLayout.
 */
package com.didi.taxi.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.didi.common.ui.component.scroll.ScrollableFrameLayout;

public class TaxiWaitForScrollView extends ScrollableFrameLayout {
    public TaxiWaitForScrollView(Context context) {
        super(context);
    }

    public TaxiWaitForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TaxiWaitForScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Sums the child's top offsets up to this view.
    private int getChildTop(View child) {
        View view = child;
        int top = 0;
        // The child must be a descendant of this view, because the loop stops only on reaching it.
        do {
            top += view.getTop();
            view = (View) view.getParent();
        } while (view != TaxiWaitForScrollView.this);
        return top;
    }

    public boolean isScrolling() {
        return mScrollState.shouldScroll();
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        super.measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
    }

    public void moveBack() {
        // Returns to offset 0,0 over 400 ms.
        smoothScrollTo(0, 0, 400);
    }

    public void moveChildToTop(int childId) {
        moveChildToTop(childId, 300);
    }

    public void moveChildToTop(int childId, int duration) {
        View child = findViewById(childId);
        int top = getChildTop(child);
        // Only a positive offset scrolls, by its negative over duration ms; a child with top at or
        // below zero leaves the scroll unchanged.
        if (top > 0) {
            smoothScrollBy(0, -top, duration);
        }
    }
}
