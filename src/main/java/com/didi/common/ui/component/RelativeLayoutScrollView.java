/*
 * Scrollable RelativeLayout that can bring any descendant view to its top edge or return to the
 * origin, using its base class's smooth-scroll calls.
 */
package com.didi.common.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.didi.common.ui.component.scroll.ScrollableRelativeLayout;

/**
 * 可滚动的RelativeLayout 
 * 能够将任意子CHILD滚动至顶部
 *
 */
public class RelativeLayoutScrollView extends ScrollableRelativeLayout {
	
	public RelativeLayoutScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public RelativeLayoutScrollView(Context context) {
		super(context);
	}

	public RelativeLayoutScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Sums getTop along the parent chain up to this layout; for example, a view at top 40 inside a
	 * child at top 100 gives 140. The target must be a descendant, since the loop only stops on
	 * reaching this.
	 */
	private int getChildTop(View target) {
		int top = 0;
		View child = target;
		while(true) {
			top += child.getTop();
			View parent = (View) child.getParent();
			if(parent == this) {
				break;
			}
			child = parent;
		}
		
		return top;
	}
	
	/**
	 * 回滚到初始位置
	 */
	public void moveBack() {
		smoothScrollTo(0, 0, 1000);
	}
	
	/**
	 * 将某个子CHILD移动至顶部<br>
	 * 如果该CHILD已经位于顶部 则不移动
	 * @param id child的id
	 */
	public void moveChildToTop(int id) {
		View target = findViewById(id);
		int top = getChildTop(target); 
		if(top > 0) {
			smoothScrollBy(0, -top, 1000);
		}
	}
}
