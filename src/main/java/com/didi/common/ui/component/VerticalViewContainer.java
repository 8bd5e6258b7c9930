/*
 * Stacks child views top to bottom, each tagged with an int. appendView stores the tag on the
 * child and wires a click handler that forwards the tag to whatever OnSonItemClickListener is set
 * at click time. getChildByTag finds a child again by that same tag.
 */
package com.didi.common.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 竖直排列的一组条目，每个条目以一个int标记添加，点击时回调该标记
 */
public class VerticalViewContainer extends LinearLayout {

    /**
     * Read when a click happens, not when a child is appended, so a listener set after appendView
     * still gets the clicks; while it is null, clicks are dropped.
     */
    private OnSonItemClickListener mOnSonItemClickListener;

    public interface OnSonItemClickListener {
        void onItemClick(VerticalViewContainer father, View view, int tag);
    }

    public VerticalViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * 追加一个条目，tag用于点击回调和getChildByTag查找
     */
    public void appendView(View child, final int tag) {
        // Boxed to an Integer here, which is what getChildByTag tests for; with duplicate tags,
        // getChildByTag returns the first child added.
        child.setTag(tag);
        // The handler captures the tag value, so the callback reports it even if the view's tag is
        // later replaced.
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSonItemClickListener != null) {
                    mOnSonItemClickListener.onItemClick(VerticalViewContainer.this, v, tag);
                }
            }
        });
        // Each row takes the full width of the container and its own natural height.
        addView(child, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 按appendView时的标记查找条目，没有时返回null
     */
    public View getChildByTag(int tag) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Object childTag = child.getTag();
            // Children added through addView directly, untagged or with a non-Integer tag, are
            // skipped rather than failing the cast.
            if (childTag instanceof Integer && (Integer) childTag == tag) {
                return child;
            }
        }
        return null;
    }

    public void setOnSonItemClickListener(OnSonItemClickListener listener) {
        mOnSonItemClickListener = listener;
    }
}
