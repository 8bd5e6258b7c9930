/*
 * Builds a full-size placeholder view for empty content: an icon centered horizontally 50dp from
 * the top and a gray 17sp label centered 15dp below it. The Builder only gathers the icon and
 * label resource ids and hands them to createGeneralEmptyView; an id that is never set stays 0.
 */
package com.didi.common.ui.component;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.didi.common.util.WindowUtil;
import com.garvidor.didi.psnger.R;

import x.RelativeLayout;

public class EmptyView {

	public static class Builder {

		Context mContext;

		int mImageId;

		int mTextId;

		public Builder(Context context) {
			mContext = context;
		}

		public View build() {
			return createGeneralEmptyView(mContext, mImageId, mTextId);
		}

		public Builder setIcon(int imageId) {
			mImageId = imageId;
			return this;
		}

		public Builder setLabel(int text) {
			mTextId = text;
			return this;
		}

	}

	public static Builder obtainBuilder(Context context) {
		return new Builder(context);
	}

	/**
	 * Lays out the two children in code; both ids are resource ids, passed straight to
	 * setImageResource and setText.
	 */
	public static RelativeLayout createGeneralEmptyView(Context context, int emptyIconId, int emptyLabelId) {

		Resources resources = context.getResources();

		RelativeLayout frame = new RelativeLayout(context);
		frame.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		ImageView image = new x.ImageView(context);
		// A fixed id lets the label's BELOW rule refer to the image; it only needs to be unique
		// within this frame.
		image.setId(1);
		image.setImageResource(emptyIconId);
		// The icon is square, sized from one dimension resource used for both width and height.
		int imageSize = resources.getDimensionPixelSize(R.dimen.icon_empty_view_size);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageSize, imageSize);
		layoutParams.setMargins(0, WindowUtil.dip2px(50), 0, 0);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		image.setLayoutParams(layoutParams);
		frame.addView(image);

		TextView text = new TextView(context);
		text.setText(emptyLabelId);
		text.setTextSize(17);
		text.setTextColor(resources.getColor(R.color.light_s_gray));
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, WindowUtil.dip2px(15), 0, 0);
		layoutParams.addRule(RelativeLayout.BELOW, image.getId());
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		text.setLayoutParams(layoutParams);
		frame.addView(text);

		return frame;

	}

}
