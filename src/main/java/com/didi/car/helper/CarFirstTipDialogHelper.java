/*
 * Wraps a non-cancelable, one-button tip dialog and passes only its single-button press on to the
 * caller's listener. The other dialog callbacks are left empty, so those presses are ignored here.
 */
package com.didi.car.helper;

import android.content.Context;

import com.didi.car.ui.component.CarFirstTipDialog;

/**
 * 第一次坐专车的提示框
 */
public class CarFirstTipDialogHelper {

	public interface CarDialogHelperListener {
		void submitOnly();
	}

	private CarFirstTipDialog mDialog;
	private CarDialogHelperListener mListener;

	public CarFirstTipDialogHelper(Context context) {
		mDialog = new CarFirstTipDialog(context);
		mDialog.setCancelable(false);
		mDialog.setListener(new CarFirstTipDialog.CarCommonDialogListener() {
			@Override
			public void submitOnly() {
				// The listener is read when the button is pressed, so setListener may be called
				// after construction. Without a listener, the press is ignored here.
				if (mListener != null) {
					mListener.submitOnly();
				}
			}

			@Override
			public void submit() {
			}

			@Override
			public void cancel() {
			}

			@Override
			public void firstClick() {
			}

			@Override
			public void secondClick() {
			}

			@Override
			public void thirdClick() {
			}
		});
	}

	public void setTitleContent(String title, String[] contents) {
		mDialog.setTitleContent(title, contents);
	}

	public void setSubmitBtnText(String text) {
		mDialog.setSubmitBtnText(text);
	}

	public void setListener(CarDialogHelperListener listener) {
		mListener = listener;
	}

	/**
	 * Sets the button type on every show before displaying the dialog. Calling show or dismiss
	 * twice is harmless, because both check isShowing first.
	 */
	public void show() {
		if (!mDialog.isShowing()) {
			mDialog.setButtonType(CarFirstTipDialog.ButtonType.ONE);
			mDialog.show();
		}
	}

	public void dismiss() {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
