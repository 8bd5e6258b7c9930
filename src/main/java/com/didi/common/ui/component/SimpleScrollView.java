/*
 * Scroll container built on ScrollableFrameLayout that lets children be taller than itself. It can
 * smoothly scroll any descendant to its top edge or back to the origin. The measuring overrides
 * give children unlimited height while keeping their width bounded by the parent, and the
 * scrolling calls and scroll state come from the base class.
 */
package com.didi.common.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.didi.common.ui.component.scroll.ScrollableFrameLayout;

/**
 * 能够将任意子CHILD滚动至顶部
 *
 */
public class SimpleScrollView extends ScrollableFrameLayout {

	public SimpleScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SimpleScrollView(Context context) {
		super(context);
	}

	public SimpleScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Same offset sum as in RelativeLayoutScrollView: getTop values are added up the parent chain
	 * until this view, so the target must be a descendant.
	 */
	private int getChildTop(View target) {
		int top = 0;
		View child = target;
		while (true) {
			top += child.getTop();
			View parent = (View) child.getParent();
			if (parent == this) {
				break;
			}
			child = parent;
		}
		return top;
	}

	public boolean isScrolling() {
		return mScrollState.shouldScroll();
	}

	@Override
	protected void measureChild(View child, int parentWidthMeasureSpec,
			int parentHeightMeasureSpec) {
		final ViewGroup.LayoutParams lp = child.getLayoutParams();

		final int childWidthMeasureSpec = getChildMeasureSpec(
				parentWidthMeasureSpec, getPaddingLeft() + getPaddingRight(),
				lp.width);
		// UNSPECIFIED height lets a child measure to its full content height, which leaves room to
		// scroll. Width still respects padding and lp.width.
		final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);

		child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
	}

	@Override
	protected void measureChildWithMargins(View child,
			int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
		final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

		final int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec,
				getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin
				+ widthUsed, lp.width);
		// Margins are the only size passed, and UNSPECIFIED lets the child take any height. Width
		// subtracts padding, margins and widthUsed.
		final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
				lp.topMargin + lp.bottomMargin, MeasureSpec.UNSPECIFIED);

		child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
	}
	/**
	 * 回滚到初始位置
	 */
	public void moveBack() {
		smoothScrollTo(0, 0, 400);
	}

	/**
	 * 将某个子CHILD移动至顶部<br>
	 * 如果该CHILD已经位于顶部 则不移动
	 *
	 * @param id
	 *            child的id
	 */
	public void moveChildToTop(int id) {
		// Delegates with 300 as the scroll time.
		moveChildToTop(id, 300);
	}

	public void moveChildToTop(int id,int smoothScrollTime) {
		final View target = findViewById(id);
		int top = getChildTop(target);
		if (top > 0) {
			smoothScrollBy(0, -top, smoothScrollTime);
	}
}

@Override
protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
}
}
