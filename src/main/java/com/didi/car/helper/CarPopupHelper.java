/*
 * Shows a full-screen dynamic-price confirmation popup and routes its two buttons to a
 * DynamicUpdatePriceListener. Callers get a fresh helper from getDialogHelper, set the texts with
 * initData and the listener with setListeners, then call showPopupWindow. Any text left empty
 * hides its view. Each helper holds at most one popup, and disMissPopupWindow both hides it and
 * drops the reference.
 */
package com.didi.car.helper;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.didi.car.listener.DynamicUpdatePriceListener;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.garvidor.didi.psnger.R;

/**
 * 动态调价确认浮层：标题、说明、调价标签、价格提示，确认后才发单
 */
public class CarPopupHelper {

	private PopupWindow mPopupWindow;
	private DynamicUpdatePriceListener mListener;

	private String mTitle;
	private String mDesc;
	private String mTag;
	private String mPriceTip;

	/**
	 * Each call makes a new helper, so popups from different helpers are not tracked together.
	 */
	public static CarPopupHelper getDialogHelper(Context context) {
		return new CarPopupHelper(context);
	}

	private CarPopupHelper(Context context) {
	}

	public void initData(String title, String desc, String dynamicTag, String priceTip) {
		mTitle = title;
		mDesc = desc;
		mTag = dynamicTag;
		mPriceTip = priceTip;
	}

	public void setListeners(DynamicUpdatePriceListener listener) {
		mListener = listener;
	}

	public void showPopupWindow(View anchor) {
		// Without a window token the anchor is not attached to a window, so nothing is shown.
		if (anchor == null || anchor.getWindowToken() == null) {
			return;
		}
		// Closes any popup this helper already shows, so a second call does not stack windows.
		disMissPopupWindow();
		View view = LayoutInflater.from(anchor.getContext()).inflate(R.layout.car_confirm_popup, null);
		setText((TextView) view.findViewById(R.id.car_confirm_popup_title), mTitle);
		setText((TextView) view.findViewById(R.id.car_confirm_popup_desc), mDesc);
		setText((TextView) view.findViewById(R.id.car_confirm_popup_tag), mTag);
		setText((TextView) view.findViewById(R.id.car_confirm_popup_price_tip), mPriceTip);
		Button confirm = (Button) view.findViewById(R.id.car_confirm_popup_btn_confirm);
		Button cancel = (Button) view.findViewById(R.id.car_confirm_popup_btn_cancel);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses before the callback, so the popup is gone by the time confirmCall
				// runs; the cancel button does the same for cancelCall.
				disMissPopupWindow();
				if (mListener != null) {
					mListener.confirmCall();
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disMissPopupWindow();
				if (mListener != null) {
					mListener.cancelCall();
				}
			}
		});
		// The last argument makes the popup focusable, so it takes key input away from the page
		// below while shown.
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		// A semi-transparent black background dims the page behind the popup.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x80000000));
		try {
			mPopupWindow.showAtLocation(anchor.getRootView(), Gravity.CENTER, 0, 0);
		} catch (RuntimeException e) {
			LogUtil.d("CarPopupHelper show failed:" + e);
			mPopupWindow = null;
		}
	}

	private static void setText(TextView view, String text) {
		if (TextUtil.isEmpty(text)) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
			view.setText(text);
		}
	}

	public void disMissPopupWindow() {
		if (mPopupWindow != null) {
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			mPopupWindow = null;
		}
	}
}
