/*
 * ListView that grows to the full height of its rows instead of scrolling them.
 */
package com.didi.common.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView禁止滚动
 *
 */
public class NoScrollListview extends ListView {

	public NoScrollListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
		int heightSpec;  
		// The size is shifted right two bits because a MeasureSpec keeps its mode there. This huge
		// AT_MOST bound lets the list report its whole content height.
		heightSpec = MeasureSpec.makeMeasureSpec(  
		        Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);  
		super.onMeasure(widthMeasureSpec, heightSpec);  
	}
}
