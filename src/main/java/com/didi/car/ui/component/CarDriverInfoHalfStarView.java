/*
 * Same half-star rating row as the driver bar view, but inflated from
 * car_driver_info_star_selector and using the driver-page star images. Every child of
 * selector_layout must be an ImageView.
 */
package com.didi.car.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.garvidor.didi.psnger.R;

import x.ImageView;

public class CarDriverInfoHalfStarView extends RelativeLayout{
	
	private RelativeLayout mLayout;

    private int	mSelectStarImage	= R.drawable.driverpage_star_light;

    private int	mHalfStarImage		= R.drawable.driverpage_star_light_gray;

    private int	mUnSelectStarImage	= R.drawable.driverpage_star_gray;
	
	public CarDriverInfoHalfStarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.car_driver_info_star_selector, this);
		mLayout = (RelativeLayout) this.findViewById(R.id.selector_layout);
	}
	/**
	 * Example with 5 stars and level 2.3: count is 2, hasHalf is true, and count becomes 3. Stars
	 * 0–1 are lit, star 2 is a half star, and stars 3–4 are grey. A whole level such as 4.0 has no
	 * fractional part, so it gives 4 lit stars and no half.
	 */
	public void setLevel(float level) {

        int count = (int) level;
        // 有小数部分且未超出星星数时，最后一颗显示半星
        boolean hasHalf = (count + 1 <= mLayout.getChildCount() ? (level % 1 > 0 ? true : false) : false);
        // 半星多一个
        count = (hasHalf ? count + 1 : count);

		for (int index = 0; index < mLayout.getChildCount(); index++) {
			if (index < count) {
				((ImageView) mLayout.getChildAt(index)).setImageResource(mSelectStarImage);
			} else {
				((ImageView) mLayout.getChildAt(index)).setImageResource(mUnSelectStarImage);
			}
			// Runs after the full or grey choice, replacing the image of the last counted star.
			if (hasHalf && index == (count - 1)) {
				((ImageView) mLayout.getChildAt(index)).setImageResource(mHalfStarImage);
			}
		}
	}

}
