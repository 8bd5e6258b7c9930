/*
 * Renders a fixed-size circular pin with a line of text above, an icon that can replace that text,
 * and a line of text below. The pin switches between enabled, disabled, selected and unselected
 * looks by swapping background drawables, text colours and the icon. Its own `selected` flag is
 * changed only by `setSelected`, `setUnSelected` and `toggleSelected`, so `enable` and `disable`
 * leave it untouched. Child views are looked up in `onInit`, so the text and icon setters depend
 * on that having run first.
 */
package com.didi.frame.controlpanel.pin;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.didi.common.base.BaseLayout;
import com.didi.common.util.TextUtil;
import com.didi.common.util.WindowUtil;
import com.garvidor.didi.psnger.R;

public class PinBaseView extends BaseLayout {

	/**
	 * Computed once, when the class is loaded, and shared by every pin. `onMeasure` forces it as
	 * both width and height, and `getSize` exposes it to callers.
	 */
	private static int viewSize;

	static {
		viewSize = (int) WindowUtil.computeScaledDimenByBalancedRatio(R.dimen.price_reamrk_pin_size);
	}

	private TextView mTxtAbove;

	private TextView mTxtBelow;

	private ImageView mIcon;

	/**
	 * Tracks the selection set by the no-argument `setSelected` overload and `setUnSelected`. It
	 * is separate from the standard View selected state.
	 */
	private boolean selected;

	/**
	 * Holds the last resource id passed to `setIcon(int)`. `setIcon(BitmapDrawable)`, `enable` and
	 * `disable` change the image without updating it.
	 */
	private int mIconBmpId;

	public PinBaseView(Context context) {
		super(context);
	}

	public PinBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinBaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// ==================================================================//
	// *********************The static function************************//
	// ==================================================================//

	public static int getSize() {
		return viewSize;
	}

	// ==================================================================//
	// *********************The private function***********************//
	// ==================================================================//

	private void initViews() {
		// The ids looked up here must exist in the layout returned by `onInitLayoutResId`.
		mIcon = (ImageView) findViewById(R.id.common_pin_img);
		mTxtAbove = (TextView) findViewById(R.id.common_pin_txt_above);
		mTxtBelow = (TextView) findViewById(R.id.common_pin_txt_below);
	}
	// ==================================================================//
	// *********************The public function************************//
	// ==================================================================//

	public void disable() {
		TextUtil.setTextColor(mTxtAbove, R.color.light_s_gray);
		TextUtil.setTextColor(mTxtBelow, R.color.light_s_gray);
		setBackgroundResource(R.drawable.common_bg_circle_disable);
		mIcon.setImageResource(R.drawable.common_ic_wait_close_disable);
		// With clicks turned off, the greyed look also stops click handling until `enable` runs.
		setClickable(false);
	}

	public void enable() {
		setBackgroundResource(R.drawable.common_bg_circle_selector);
		TextUtil.setTextColorList(mTxtAbove, R.color.common_pin_above_text_color_selector);
		TextUtil.setTextColorList(mTxtBelow, R.color.common_pin_below_text_color_selector);
		// Replaces any icon set through `setIcon` with the fixed selector image.
		mIcon.setImageResource(R.drawable.common_pin_ic_wait_cancel_selector);
		setClickable(true);
	}

	public String getBelowText() {
		return mTxtBelow.getText().toString();
	}

	/**
	 * 返回root下的imageIcon
	 */
	public ImageView getIcon() {
		return mIcon;
	}

	public int getIconId() {
		return mIconBmpId;
	}

	/**
	 * Returns this class's own flag rather than the View selected state, so the two can disagree.
	 */
	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	protected void onInit() {
		// Looks up the child views before the base initialisation runs, then applies the default
		// circle background.
		initViews();
		super.onInit();
		setBackgroundResource(R.drawable.common_bg_circle_selector);
	}

	@Override
	protected int onInitLayoutResId() {
		return R.layout.common_pin_layout;
	}

	/**
	 * Keeps each measure mode from the parent but replaces both sizes with `viewSize`. For
	 * example, if `viewSize` were 120 and the parent passed AT_MOST 500, the view is measured with
	 * AT_MOST 120 for both width and height.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(
				View.MeasureSpec.makeMeasureSpec(viewSize, View.MeasureSpec.getMode(widthMeasureSpec)), 
				View.MeasureSpec.makeMeasureSpec(viewSize, View.MeasureSpec.getMode(heightMeasureSpec)));
	}

	public void setAboveText(int resId) {
		mTxtAbove.setText(resId);
	}

	public void setAboveText(String text) {
		mTxtAbove.setText(text);
	}

	public void setBelowText(int resId) {
		mTxtBelow.setText(resId);
	}

	public void setBelowText(String text) {
		mTxtBelow.setText(text);
	}

	public void setBelowTextColor(int color) {
		mTxtBelow.setTextColor(color);
	}

	public void setBelowTextColorList(int textColorId) {
		TextUtil.setTextColorList(mTxtBelow, textColorId);
	}

	public void setIcon(int iconId) {
		mIconBmpId = iconId;
		mIcon.setImageResource(iconId);
	}

	public void setIcon(BitmapDrawable bitmapDrawable) {
		mIcon.setImageBitmap(bitmapDrawable.getBitmap());
	}

	/**
	 * Sets the flag and applies the orange look. It does not touch clickability or the icon.
	 */
	public void setSelected() {
		selected = true;
		TextUtil.setTextColor(mTxtAbove, R.color.orange);
		TextUtil.setTextColor(mTxtBelow, R.color.orange);
		setBackgroundResource(R.drawable.common_bg_orange_circle);
	}

	/**
	 * Restores the same selectors that `enable` uses, but leaves the icon and clickability as they
	 * are.
	 */
	public void setUnSelected() {
		setBackgroundResource(R.drawable.common_bg_circle_selector);
		TextUtil.setTextColorList(mTxtAbove, R.color.common_pin_above_text_color_selector);
		TextUtil.setTextColorList(mTxtBelow, R.color.common_pin_below_text_color_selector);
		selected = false;
	}

	/**
	 * `showAboveIcon` and `showAboveText` swap which of the icon and the above text is visible.
	 */
	public void showAboveIcon() {
		invisible(mTxtAbove);
		show(mIcon);
	}

	public void showAboveText() {
		invisible(mIcon);
		show(mTxtAbove);
	}

	/**
	 * Flips between the two `setSelected`/`setUnSelected` paths, based only on the local flag.
	 */
	public void toggleSelected() {
		if (selected) {
			setUnSelected();
		} else {
			setSelected();
		}
	}
}
