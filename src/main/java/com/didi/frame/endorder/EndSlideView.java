/*
 * Builds one collapsible item: a clickable title row with an icon and a check mark, and an edit
 * area beneath it. A tap on the title calls the TitleListener's hide or show method, depending on
 * whether the edit area is visible; the listener then picks which animations run on this item and
 * its siblings. showEditAnimation and hideEditAnimation slide the edit field and report
 * onStartAnimate and onEndAnimate. downLayoutAnimation and moveLayoutAnimation shift the whole
 * item by one step, and when the move ends remargin makes the offset part of the layout.
 * setTitleListener must be called before any tap or animation, because the callbacks call
 * mListener directly.
 */
package com.didi.frame.endorder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.didi.common.util.WindowUtil;
import com.garvidor.didi.psnger.R;

public class EndSlideView extends RelativeLayout {
	public interface TitleListener {
		public void onHideAnimate();

		public void onShowAnimate();

		public void onStartAnimate();

		public void onEndAnimate();
	}

	/**
	 * Ends an upward move by shifting the item's layout and margin up one step.
	 */
	private Animation.AnimationListener hideLastItemListener;

	private Animation.AnimationListener hideListener;

	/**
	 * Ends a downward move by shifting the item's layout and margin down one step.
	 */
	private Animation.AnimationListener showLastItemListener;

	private Animation.AnimationListener showListener;

	/**
	 * In milliseconds; all four animations share it, so items shift and edit fields slide in step.
	 */
	private static final int ANIMATE_DURATION = 250;
	private EditText mEditView;
	private ImageView mCheck;
	private LinearLayout mEditLayout;
	private x.RelativeLayout mTitleLayout;
	private ImageView mIcon;
	private TextView mTitleContent;
	private TitleListener mListener;
	/**
	 * The decision rests on edit-area visibility. That becomes VISIBLE when the show animation
	 * starts and GONE only when the hide animation ends.
	 */
	private OnClickListener titleListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (isEditShow()) {
				mListener.onHideAnimate();
			} else {
				mListener.onShowAnimate();
			}
		}
	};

	public EndSlideView(Context context) {
		super(context);
		init();
	}

	public EndSlideView(Context context, AttributeSet set) {
		super(context, set);
		init();
	}

	public EndSlideView(Context context, AttributeSet set, int defStyle) {
		super(context, set, defStyle);
		init();
	}

	private void init() {
		View view = inflate(getContext(), R.layout.end_slide_view, this);
		mEditLayout = (LinearLayout) view.findViewById(R.id.end_order_layout_edit);
		mTitleLayout = (x.RelativeLayout) view.findViewById(R.id.end_order_layout_reason);
		mTitleLayout.setOnClickListener(titleListener);
		mEditView = (EditText) view.findViewById(R.id.end_order_content_edit);// 编辑区域
		mIcon = (ImageView) view.findViewById(R.id.endorder_item_icon);
		mTitleContent = (TextView) view.findViewById(R.id.endorder_reason_title);
		mCheck = (ImageView) view.findViewById(R.id.endorder_select_icon);
		showListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mEditLayout.setVisibility(View.VISIBLE);// 开始显示Item 出现编辑框
				mListener.onStartAnimate();// 开启动画
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mListener.onEndAnimate();// 结束动画

			}
		};

		// The edit area stays visible while it slides out and is removed only at the end, so
		// isEditShow stays true until then.
		hideListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mListener.onStartAnimate();// 开启动画
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mEditLayout.setBackgroundResource(R.drawable.common_bg_input_normal);// 编辑区域背景恢复为正常显示
				mEditLayout.setVisibility(View.GONE);// 隐藏编辑区域
				mListener.onEndAnimate();// 结束动画
			}
		};

		showLastItemListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// A TranslateAnimation moves only the drawing, so without this step the item would
				// jump back to its old place when the animation is cleared.
				remargin(EndSlideView.this, (int) WindowUtil
						.computeScaledDimenByVerticalRatio(R.dimen.end_order_title_animate_y));
			}
		};

		hideLastItemListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				remargin(EndSlideView.this, -(int) WindowUtil
						.computeScaledDimenByVerticalRatio(R.dimen.end_order_title_animate_y));

			}
		};
	}

	/**
	 * Clearing the animation first stops the finished translation from adding to the new position.
	 * layout() moves the bounds at once, and the top-margin change keeps them on the next layout
	 * pass. Example: top 100 and size 30 give top 130 and topMargin raised by 30. If the params
	 * are not MarginLayoutParams or are null, only the immediate move is applied.
	 */
	public static void remargin(View view, int size) {
		view.clearAnimation();
		view.layout(view.getLeft(), view.getTop() + size, view.getRight(), view.getBottom() + size);
		MarginLayoutParams params;
		try {
			params = (MarginLayoutParams) view.getLayoutParams();
		} catch (ClassCastException e) {
			return;
		}
		if (params == null) {
			return;
		}
		params.setMargins(params.leftMargin, params.topMargin + size, params.rightMargin, params.bottomMargin);
		view.setLayoutParams(params);
	}
	
	/**
	 * Slides the whole item down from 0 to one scaled step.
	 */
	public void downLayoutAnimation() {
		// Item下移动画
		TranslateAnimation ta = new TranslateAnimation(mEditLayout.getLeft(), mEditLayout.getLeft(), 0,
				WindowUtil.computeScaledDimenByVerticalRatio(R.dimen.end_order_title_animate_y));
		ta.setDuration(ANIMATE_DURATION);// 动画时间设置
		ta.setAnimationListener(showLastItemListener);// 动画结束后调整位置
		this.startAnimation(ta);

	}

	public String getReasonContent() {
		return mEditView.getText().toString();
	}

	public String getReasonTitle() {
		return mTitleContent.getText().toString();
	}

	/**
	 * The check mark goes at once, while the edit field slides up one step from 0; its container
	 * is hidden by hideListener only when the slide ends.
	 */
	public void hideEditAnimation() {
		mTitleLayout.setXBackgroundResource(R.drawable.common_bg_area_selector);// 设置背景为未选中状态
		mCheck.setVisibility(View.GONE);// 取消勾勾显示
		TranslateAnimation ta = new TranslateAnimation(mEditLayout.getLeft(), mEditLayout.getLeft(), 0, -WindowUtil
				.computeScaledDimenByVerticalRatio(R.dimen.end_order_title_animate_y));// 动画
		ta.setDuration(ANIMATE_DURATION);// 动画时间设置
		ta.setAnimationListener(hideListener);// 动画设置
		mEditView.startAnimation(ta);
	}

	/**
	 * True from the start of a show until the end of a hide.
	 */
	public boolean isEditShow() {
		if (mEditLayout.getVisibility() == View.VISIBLE) {
			return true;
		}
		return false;
	}

	/**
	 * Mirror of downLayoutAnimation: slides up one step, then hideLastItemListener moves the
	 * layout up by the same amount.
	 */
	public void moveLayoutAnimation() {
		// Item上移动画
		TranslateAnimation ta = new TranslateAnimation(mEditLayout.getLeft(), mEditLayout.getLeft(), 0, -WindowUtil
				.computeScaledDimenByVerticalRatio(R.dimen.end_order_title_animate_y));
		ta.setDuration(ANIMATE_DURATION);// 动画时间设置
		ta.setAnimationListener(hideLastItemListener);// 动画结束后调整位置
		this.startAnimation(ta);
	}

	public void setTitleClickable(boolean clickable) {
		mTitleLayout.setClickable(clickable);
	}

	public void setTitleContent(String word) {
		mTitleContent.setText(word);
	}

	public void setTitleListener(TitleListener listener) {
		mListener = listener;
	}

	/**
	 * color is a resource id, which is resolved to a value before being applied to the title text.
	 */
	public void setTitleResource(int drawable, int color, int bgDrawable) {
		mIcon.setImageResource(drawable);
		mTitleContent.setTextColor(getContext().getResources().getColor(color));
		mTitleLayout.setXBackgroundResource(bgDrawable);
	}

	/**
	 * The edit area is made visible before the animation, so the field can be seen sliding down
	 * from one step above into place.
	 */
	public void showEditAnimation() {
		mTitleLayout.setXBackgroundResource(R.drawable.common_bg_top_pressed);// 设置背景为选中状态
		mCheck.setVisibility(View.VISIBLE);// 显示勾勾
		mEditLayout.setVisibility(View.VISIBLE);// 显示编辑区域
		mEditLayout.setBackgroundResource(R.drawable.common_bg_input_pressed);// 编辑区域背景设置为按下状态

		TranslateAnimation ta = new TranslateAnimation(mEditLayout.getLeft(), mEditLayout.getLeft(), -WindowUtil
				.computeScaledDimenByVerticalRatio(R.dimen.end_order_title_animate_y), 0);// 动画
		ta.setDuration(ANIMATE_DURATION);// 动画时间设置
		ta.setAnimationListener(showListener);// 动画设置
		mEditView.startAnimation(ta);
	}
}
