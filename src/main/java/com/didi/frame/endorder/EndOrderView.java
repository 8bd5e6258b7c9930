/*
 * Shows three EndSlideView items stacked in one column, with at most one item open at a time to
 * show its edit area. Tapping an item's title reaches that item's TitleListener here, which stores
 * the matching entry of the code array, the item's title and the item itself, then animates the
 * other items so the column makes or closes the gap. While any animation runs, all three titles
 * are unclickable. The confirm button calls the ViewListener, whose handler can then read the
 * stored code, title and text. setCode and setViewListener must be called before a title is tapped
 * or confirm pressed, because the listeners read both directly.
 */
package com.didi.frame.endorder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.didi.frame.MainActivity;
import com.didi.frame.titlebar.TitleBar;
import com.garvidor.didi.psnger.R;

import x.Button;

public class EndOrderView extends RelativeLayout {
	public interface ViewListener {
		public void onConfirm();
	}

	/**
	 * Holds the entry of code for the open item, or "" once an item closes; it is null until an
	 * item first opens.
	 */
	private String currentCode;
	/**
	 * Not cleared when an item closes, so it keeps the title of the last item opened.
	 */
	private String title;
	/** The item opened last; its text is read when the reason is sent. */
	private EndSlideView contentItem;
	/**
	 * Index 0, 1 and 2 belong to mArgreement, mComplaint and mAccident in that order, so the array
	 * needs at least three entries.
	 */
	private String[] code;
	private TitleBar titleBar;
	private Button confirmBtn;
	private TextView noticeView;
	private EndSlideView mArgreement;
	private EndSlideView mComplaint;
	private EndSlideView mAccident;
	private ViewListener viewListener;

	/**
	 * First item, above the other two. The rule kept by all three listeners is that every item
	 * below the open one is shifted down one step.
	 */
	private EndSlideView.TitleListener mArgreeListener = new EndSlideView.TitleListener() {
		@Override
		public void onHideAnimate() {
			// An empty code marks that no item is selected; the two items below move back up into
			// the gap.
			currentCode = "";
			mComplaint.moveLayoutAnimation();
			mAccident.moveLayoutAnimation();
			mArgreement.hideEditAnimation();
		}

		@Override
		public void onShowAnimate() {
			currentCode = code[0];
			title = mArgreement.getReasonTitle();
			contentItem = mArgreement;
			mArgreement.showEditAnimation();
			mComplaint.downLayoutAnimation();
			// If mComplaint was open, mAccident is already one step down, so only mComplaint
			// moves. If mAccident was open, nothing was shifted, so it closes and moves down.
			if (mComplaint.isEditShow()) {
				mComplaint.hideEditAnimation();
			} else if (mAccident.isEditShow()) {
				mAccident.hideEditAnimation();
				mAccident.downLayoutAnimation();
			} else {
				mAccident.downLayoutAnimation();
			}
		}

		@Override
		public void onStartAnimate() {
			// Blocks taps on all titles until the animation ends, so a second tap cannot start
			// overlapping moves.
			setLayoutClickable(false);
		}

		@Override
		public void onEndAnimate() {
			setLayoutClickable(true);
		}
	};

	private EndSlideView.TitleListener mComplaintListener = new EndSlideView.TitleListener() {
		@Override
		public void onHideAnimate() {
			currentCode = "";
			mAccident.moveLayoutAnimation();
			mComplaint.hideEditAnimation();
		}

		@Override
		public void onShowAnimate() {
			currentCode = code[1];
			title = mComplaint.getReasonTitle();
			contentItem = mComplaint;
			// If mArgreement was open, this item is already shifted and moves back up while
			// mAccident stays down. Otherwise mAccident must move down one step, closing first if
			// it was open.
			if (mArgreement.isEditShow()) {
				mComplaint.moveLayoutAnimation();// 上面Item出现编辑，所以向上移
				mArgreement.hideEditAnimation();
			} else if (mAccident.isEditShow()) {
				mAccident.hideEditAnimation();
				mAccident.downLayoutAnimation();
			} else {
				mAccident.downLayoutAnimation();
			}
			mComplaint.showEditAnimation();
		}

		@Override
		public void onStartAnimate() {
			setLayoutClickable(false);
		}

		@Override
		public void onEndAnimate() {
			setLayoutClickable(true);
		}
	};

	private EndSlideView.TitleListener mAccidentListener = new EndSlideView.TitleListener() {
		@Override
		public void onHideAnimate() {
			// Last item in the column, so no item below it needs to move.
			currentCode = "";
			mAccident.hideEditAnimation();
		}

		@Override
		public void onShowAnimate() {
			currentCode = code[2];
			title = mAccident.getReasonTitle();
			contentItem = mAccident;
			mAccident.showEditAnimation();
			// mComplaint open means mAccident alone was shifted, so it moves back up. mArgreement
			// open means both items below it were shifted, so both move up.
			if (mComplaint.isEditShow()) {
				mComplaint.hideEditAnimation();
				mAccident.moveLayoutAnimation();
			} else if (mArgreement.isEditShow()) {
				mArgreement.hideEditAnimation();
				mComplaint.moveLayoutAnimation();
				mAccident.moveLayoutAnimation();
			}
		}

		@Override
		public void onStartAnimate() {
			setLayoutClickable(false);
		}

		@Override
		public void onEndAnimate() {
			setLayoutClickable(true);
		}
	};

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			viewListener.onConfirm();// 点击确认后响应
		}
	};

	public EndOrderView(Context context) {
		super(context);
		init();
	}

	public EndOrderView(Context context, AttributeSet set) {
		super(context, set);
		init();
	}

	public EndOrderView(Context context, AttributeSet set, int defStyle) {
		super(context, set, defStyle);
		init();
	}

	/**
	 * Inflates the layout with this view as the root and gives each item its listener, default
	 * title and resources. The final step registers this instance with EndOrderViewHelper, so the
	 * helper uses the most recently built view.
	 */
	private void init() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.endorder_view, this);
		
		titleBar = (TitleBar) view.findViewById(R.id.endorder_layout_bar);
		noticeView = (TextView) view.findViewById(R.id.endorder_notice_tv);
		
		mArgreement = (EndSlideView) view.findViewById(R.id.end_order_item_argreement);
		mArgreement.setTitleListener(mArgreeListener);
		mArgreement.setTitleContent(getContext().getString(R.string.endorder_agreement_txt));
		mArgreement.setTitleResource(R.drawable.complain_icn_message, R.color.light_gray,
				R.drawable.common_bg_area_normal);
		
		mComplaint = (EndSlideView) view.findViewById(R.id.end_order_item_complaint);
		mComplaint.setTitleListener(mComplaintListener);
		mComplaint.setTitleContent(getContext().getString(R.string.endorder_complaint_txt));
		mComplaint.setTitleResource(R.drawable.complain_icn_fire, R.color.light_gray, R.drawable.common_bg_area_normal);
		
		mAccident = (EndSlideView) view.findViewById(R.id.end_order_item_accident);
		mAccident.setTitleListener(mAccidentListener);
		mAccident.setTitleContent(getContext().getString(R.string.endorder_accident_txt));
		mAccident.setTitleResource(R.drawable.complain_icn_door, R.color.light_gray, R.drawable.common_bg_area_normal);
		
		confirmBtn = (Button) view.findViewById(R.id.endorder_confirm);
		confirmBtn.setOnClickListener(clickListener);
		
		EndOrderViewHelper.setEndOrderView(this);
	}

	private void setLayoutClickable(boolean clickable) {
		mArgreement.setTitleClickable(clickable);
		mComplaint.setTitleClickable(clickable);
		mAccident.setTitleClickable(clickable);
	}

	public String getCode() {
		return currentCode;
	}

	/**
	 * Null before any item has opened; after an item closes it still returns that item's edit
	 * text, because contentItem is not cleared.
	 */
	public String getReasonContent() {
		return contentItem == null ? null : contentItem.getReasonContent();
	}

	public String getReasonTitle() {
		return title;
	}

	public TitleBar getTitleBar() {
		return titleBar;
	}

	/**
	 * Any view in this window supplies a valid token. HIDE_NOT_ALWAYS leaves the keyboard up if it
	 * was shown with SHOW_FORCED.
	 */
	public void hideInputMethod() {
		InputMethodManager mi = (InputMethodManager) MainActivity.getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		mi.hideSoftInputFromWindow(noticeView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void setCode(String[] str) {
		code = str;
	}

	public void setNoticeText(String msg) {
		noticeView.setText(msg);
	}

	/**
	 * Replaces the default titles set in init, using the same index order as code; it needs at
	 * least three entries.
	 */
	public void setReason(String[] reason) {
		mArgreement.setTitleContent(reason[0]);
		mComplaint.setTitleContent(reason[1]);
		mAccident.setTitleContent(reason[2]);
	}

	public void setViewListener(ViewListener listener) {
		viewListener = listener;
	}

	public void showInputMethod() {
		InputMethodManager mi = (InputMethodManager) MainActivity.getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		mi.showSoftInput(noticeView, InputMethodManager.SHOW_IMPLICIT);
	}
}
