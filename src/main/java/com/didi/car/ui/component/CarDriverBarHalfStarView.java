/*
 * Draws a driver rating as a row of star images that supports half stars. The star row comes from
 * the car_driver_bar_star_selector layout, and its children must be ImageViews. setLevel repaints
 * every child each time it is called.
 */
package com.didi.car.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.garvidor.didi.psnger.R;

import x.ImageView;

public class CarDriverBarHalfStarView extends RelativeLayout{
	
	private RelativeLayout mLayout;

	private int	mSelectStarImage	= R.drawable.comment_star_light_icon;

    private int	mHalfStarImage		= R.drawable.comment_star_light_gray_icon;

	private int	mUnSelectStarImage	= R.drawable.comment_star_gray_icon;
	
	public CarDriverBarHalfStarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.car_driver_bar_star_selector, this);
		mLayout = (RelativeLayout) this.findViewById(R.id.selector_layout);
	}
	/**
	 * Example with 5 stars and level 3.5: count starts at 3. Since 4 ≤ 5 and 0.5 > 0, needHalfImg
	 * is true and count becomes 4. Indices 0–2 get the lit star, index 3 the half star, and index
	 * 4 the grey star. With level 5.5, 6 ≤ 5 fails, so there is no half star and all 5 are lit.
	 */
	public void setLevel(float level) {

        int count = (int)level;
        // 有小数部分且未超出星星数时，最后一颗显示半星
        boolean needHalfImg = (Math.floor(count + 1) <= mLayout.getChildCount()? (level % 1 > 0 ? true : false) : false);

        count = (needHalfImg ? count + 1 : count);

		for (int index = 0; index < mLayout.getChildCount(); index++) {
			if (index < count) {
				((ImageView) mLayout.getChildAt(index)).setImageResource(mSelectStarImage);
			} else {
				((ImageView) mLayout.getChildAt(index)).setImageResource(mUnSelectStarImage);
			}
			if (needHalfImg && index == (count - 1)) {
				((ImageView) mLayout.getChildAt(index)).setImageResource(mHalfStarImage);
			}
		}
	}

}
