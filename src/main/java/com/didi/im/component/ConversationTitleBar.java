/*
 * A white title bar built in code, with a single-line title centered in the bar and an image
 * button on the right edge. The button stays hidden until setRightDrawable gives it an image and a
 * click listener, which also makes it visible.
 */
package com.didi.im.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.didi.common.util.WindowUtil;

/**
 * 聊天页标题栏: 中间标题, 右边一个图标按钮(关闭)
 */
public class ConversationTitleBar extends RelativeLayout {

	private TextView mTitle;

	private ImageView mRightButton;

	public ConversationTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setBackgroundColor(Color.WHITE);

		mTitle = new TextView(context);
		mTitle.setTextColor(Color.parseColor("#333333"));
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mTitle.setGravity(Gravity.CENTER);
		// A single line keeps a long name from growing the bar's height.
		mTitle.setSingleLine(true);
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		titleParams.addRule(CENTER_IN_PARENT);
		addView(mTitle, titleParams);

		mRightButton = new ImageView(context);
		mRightButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		int padding = WindowUtil.dip2px(12);
		// The padding enlarges the touch area around the icon.
		mRightButton.setPadding(padding, padding, padding, padding);
		mRightButton.setVisibility(View.GONE);
		LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		rightParams.addRule(ALIGN_PARENT_RIGHT);
		addView(mRightButton, rightParams);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setRightDrawable(int resId, OnClickListener listener) {
		mRightButton.setImageResource(resId);
		mRightButton.setOnClickListener(listener);
		mRightButton.setVisibility(View.VISIBLE);
	}
}
