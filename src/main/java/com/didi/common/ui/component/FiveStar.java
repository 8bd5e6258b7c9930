/*
 * Shows a read-only five-star rating by lighting the first level star images in the inflated stars
 * container and graying the rest.
 */
package com.didi.common.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garvidor.didi.psnger.R;

/**
 * 完成行程评论页面 五颗星级评分控件
 *
 */
public class FiveStar extends LinearLayout {

    private ViewGroup mParent;

    public FiveStar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.five_star, this);
        mParent = (ViewGroup) findViewById(R.id.stars);
    }

    /**
     * Clamps level to 0..5 first, so 7 lights all five and -2 grays all; level 3 lights children 0
     * to 2. Expects the container's first five children to be ImageViews.
     */
    public void setLevel(int level) {
        level = level < 0 ? 0 : level;
        level = level > 5 ? 5 : level;
        for (int i = 0;i < 5;i++) {
            ImageView star = (ImageView) mParent.getChildAt(i);
            if(i < level) {
                star.setImageResource(R.drawable.comment_star_light_icon);
            } else {
                star.setImageResource(R.drawable.comment_star_gray_icon);
            }

        }


    }


}
