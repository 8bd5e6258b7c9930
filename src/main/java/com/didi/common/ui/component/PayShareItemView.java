/*
 * Row in the pay screen's share panel. It inflates pay_share_item through the base layout hooks
 * and lets the caller fill in an icon and a label.
 */
package com.didi.common.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.didi.common.base.BaseLayout;
import com.garvidor.didi.psnger.R;

import x.ImageView;

/**
 * 支付界面分享布局
 *
 */
public class PayShareItemView extends BaseLayout {

	public PayShareItemView(Context context) {
		super(context);
	}
	public PayShareItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public PayShareItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	protected void onInit() {
	}
	@Override
	protected int onInitLayoutResId() {
		return R.layout.pay_share_item;
	}
	
	public void setInfo(int icon, String name) {
		// Views are looked up on each call rather than cached, and the label color is reset to
		// light_gray every time.
		ImageView imgView = (ImageView) findViewById(R.id.pay_share_item_icon);
		imgView.setImageResource(icon);
		TextView textView = (TextView) findViewById(R.id.pay_share_item_name);
		textView.setText(name);
		textView.setTextColor(getResources().getColor(R.color.light_gray));
	}
}
