/*
 * A BaseLayout holding the confirm button and an OperationArea. Lifecycle calls (activate,
 * deactivate, clear, reset) pass straight through to the operation area. On init the panel pads
 * its bottom and hands itself to ControlPanelHelper, which makes it current and activates its
 * operators. Confirm clicks go to a listener, and the listener can stop the content pins from
 * hiding by setting the view's tag.
 */
package com.didi.frame.controlpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.didi.common.base.BaseLayout;
import com.didi.common.util.ViewUtil;
import com.didi.common.util.WindowUtil;
import com.didi.frame.carpool.CarPoolOperator;
import com.didi.frame.price.PriceOperator;
import com.didi.frame.wait.WaitOperator;
import com.garvidor.didi.psnger.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class ControlPanel extends BaseLayout {
	/**
	 * The afinal ViewInject annotation binds this field by id and sends its clicks to the method
	 * named in click, so renaming confirm(View) breaks the button.
	 */
	@ViewInject(click = "confirm", id = R.id.confirm)
	private TextView mTxtConfirm;
	@ViewInject(id = R.id.operation_area)
	private OperationArea operationArea;
	private OnClickListener mOnConfirmClickListener;
	/**
	 * Static, so it is computed once per process from the dimension resource;
	 * getHeightWithoutConfirm subtracts it from the panel height.
	 */
	private static int confirmHeightWithMarginBottom = (int) WindowUtil
			.computeScaledDimenByVerticalRatio(R.dimen.price_reamrk_btn_confirm_height_with_margin);

	public ControlPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ControlPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ControlPanel(Context context) {
		super(context);
	}

	public void activate() {
		operationArea.activate();
	}

	@Override
	public void clear() {
		operationArea.clear();
	}

	/**
	 * The tag is preset to false before the listener runs. If the listener leaves a tag whose
	 * string is "true" (any case), the pins stay. Otherwise the price, wait and car-pool content
	 * pins hide. The tag must not be null afterward, since toString is called on it.
	 */
	public void confirm(View v) {
		if (mOnConfirmClickListener != null) {
			v.setTag(false);
			// 防止多次点击
			ViewUtil.setViewClickableTemply(false, 2 * 1000, mTxtConfirm);
			mOnConfirmClickListener.onClick(v);
			boolean result = Boolean.valueOf(v.getTag().toString());
			if (!result) {
				PriceOperator.getInstance().hideContentPins();
				WaitOperator.getInstance().hideContentPins();
				CarPoolOperator.getInstance().hideContentPins();
			}
		}
	}

	public void deactivate() {
		operationArea.deactivate();
	}

	public void enableConfirm(boolean isEnable) {
		enable(mTxtConfirm, isEnable);
	}

	/**
	 * 获取确认按钮
	 */
	public TextView getConfirmText() {
		return mTxtConfirm;
	}

	/**
	 * 获取入场动画所需要的高度
	 */
	public int getHeightWithoutConfirm() {
		// Example: a height of 400 and a confirm height of 120 give 280, the content height the
		// switcher animates to when the confirm area flips down.
		return getHeight() - confirmHeightWithMarginBottom;
	}

	/**
	 * 获取操作区
	 */
	public OperationArea getOperationArea() {
		return operationArea;
	}

	@Override
	public void hide() {
		super.hide();
	}

	/**
	 * 隐藏确认按钮
	 */
	public void hideConfirm() {
		invisible(mTxtConfirm);
	}

	@Override
	public void invisible() {
		super.invisible();
	}

	@Override
	protected void onInit() {
		super.onInit();

		WindowUtil.setPaddingBottom(this,
				WindowUtil.computeScaledSize(30));
		// Registering from onInit means that building a second panel makes it current and
		// deactivates the previous panel's operators.
		ControlPanelHelper.set(this);
	}

	@Override
	protected int onInitLayoutResId() {
		return R.layout.control_panel_layout;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void reset() {
		operationArea.reset();
	}

	public void setConfirmText(int resId) {
		mTxtConfirm.setText(resId);
	}

	public void setOnConfirmClickListener(OnClickListener onConfirmClickListener) {
		mOnConfirmClickListener = onConfirmClickListener;
	}

	@Override
	public void show() {
		super.show();
	}

	/**
	 * 显示确认按钮
	 */
	public void showConfirm() {
		show(mTxtConfirm);
	}
}
