/*
 * Lets the passenger rate a taxi order with stars and an optional comment, or shows the finished
 * rating. setOrder chooses between an editable zero-star state and a read-only display of the
 * stored score and content. Releasing a star notifies the listener after 200 ms, and the host then
 * calls showEditLayoutView. Confirming reports the text and star level to the listener, and the
 * host calls showEvaToEvaed to show the result and write mark, content and score into the order.
 * Both setListener and setOrder are needed before any touch, since the callbacks use mEvaListener
 * and mOrder without null checks.
 */
package com.didi.taxi.ui.component;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.didi.common.base.BaseApplication;
import com.didi.common.base.DidiApp;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.ui.component.StarView;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.frame.MainActivity;
import com.didi.taxi.model.TaxiOrder;
import com.garvidor.didi.psnger.R;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

import x.Button;
import x.RelativeLayout;

public class TaxiWaitForArrivalEvaluateView extends RelativeLayout implements
		View.OnClickListener {
	private TextView mEvaluateTip;
	private EditText mEvaluateEdit;
	private RelativeLayout mEvaluateLine;
	private StarView mStar;
	private Button mConfirmBtn;
	private LinearLayout mEditLayout;
	private TextView mEvaContent;
	private TaxiOrder mOrder;

	private EvaluateListener mEvaListener;

	public TaxiWaitForArrivalEvaluateView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TaxiWaitForArrivalEvaluateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TaxiWaitForArrivalEvaluateView(Context context) {
		super(context);
		init();
	}

	private StarView.StarListener mListener = new StarView.StarListener() {

		// Blocks further star-click notifications while one is still pending in its 200 ms delay.
		boolean mDuplicated;

		@Override
		public boolean onTouchUpListener() {
			// Ignored while the editor is already open or a notification is pending; the method
			// returns false on every path.
			if (mEditLayout.getVisibility() == VISIBLE || mDuplicated == true) {
				return false;
			}

			mDuplicated = true;
			UiThreadHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mEvaListener.onEvaulateStarClicked();
					mDuplicated = false;
				}
			}, 200);
			return false;
		}

		@Override
		public void onStarTxtListener(String msg) {
			mEvaluateTip.setText(msg);
		}

		@Override
		public boolean onTouchDownListener() {
			// Reports true once the order's evaluate mark is non-zero, and false while it is still
			// unrated.
			if (mOrder.getEvaluateMark() != 0) {
				return true;
			}
			return false;
		}

	};

	private void init() {

		// Inflated with the application context and attached directly to this view.
		LayoutInflater inflater = LayoutInflater
				.from(BaseApplication.getAppContext());

		View view = inflater.inflate(R.layout.taxi_wait_for_arrival_evaluate_bar,
				this);
		mEvaluateLine = (RelativeLayout) view.findViewById(R.id.line_layout);
		mStar = (StarView) view.findViewById(R.id.evaluate_star_layout);
		mEvaluateTip = (TextView) view.findViewById(R.id.evaluate_star_tip);
		mEditLayout = (LinearLayout) view.findViewById(R.id.evaluate_input_layout);
		mEvaluateEdit = (EditText) view.findViewById(R.id.evaluate_edit);
		mConfirmBtn = (Button) view.findViewById(R.id.evaluate_confirm_btn);
		mEvaContent = (TextView) view.findViewById(R.id.evaluate_finish_txt);
		// Lets long finished comment text scroll inside its view.
		mEvaContent.setMovementMethod(ScrollingMovementMethod.getInstance());

		mStar.setListener(mListener);

	}


	public void setCanTouch(boolean isCanTouch) {
		mStar.setIsCanTouch(isCanTouch);
	}

	/**
	 * Puts the stars back to touchable at level 0; the order argument is not read.
	 */
	private void setStarLayout(TaxiOrder order) {
		mStar.setIsCanTouch(true);
		mStar.setLevel(0);
	}

	/**
	 * Strips newlines so the comment stays on one line. For "ab\ncd", the text becomes "abcd" with
	 * the cursor at 4. The watcher detaches itself first so its own setText does not re-enter it.
	 */
	private TextWatcher contentWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			mEvaluateEdit.removeTextChangedListener(this);
			String content = s.toString();
			if (content.contains("\n")) {
				content = content.replaceAll("\n", "");
				mEvaluateEdit.setText(content);
			}

			if (content.length() > 0) {
				mEvaluateEdit.setSelection(content.length());
			}
			mEvaluateEdit.addTextChangedListener(this);
		}
	};

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			// Reports the comment and star level, then logs an analytics event "pay_comment_score"
			// with the score.
			case R.id.evaluate_confirm_btn:
				DidiApp.getInstance().playSound(R.raw.sfx_click);
				hideInputMethod();
				mEvaListener.onEvaluateSubmitBtnClicked(mEvaluateEdit.getText().toString(),
						mStar.getStarLevel());
				// 打点 评论分数
                Map<String,Object> params = new HashMap<String,Object>();
                params.put("score", mStar.getStarLevel());
                TCAgent.onEvent(MainActivity.getActivity(), "pay_comment_score", "", params);
				break;
		}
	}

	public void setListener(EvaluateListener mListener) {
		this.mEvaListener = mListener;
	}

	public interface EvaluateListener {
		void onEvaluateSubmitBtnClicked(String content, int grade);

		void onEvaulateStarClicked();

		void onEvaulateEditShown();

		void onEvaluateFinishShown();

		void onEvaluateEditHidden();
	}

	/**
	 * Locks the stars at the given grade and wraps non-empty content in curly quotes; empty
	 * content clears the text.
	 */
	private void showEvaluatedView(String content, int grade) {
		mEvaluateLine.setVisibility(View.VISIBLE);

		mEvaluateTip.setVisibility(View.INVISIBLE);
		mEditLayout.setVisibility(View.INVISIBLE);
		mEvaContent.setVisibility(View.VISIBLE);
		mStar.setIsCanTouch(false);
		mStar.setLevel(grade);
		if (!TextUtil.isEmpty(content)) {
			mEvaContent.setTextColor(ResourcesHelper.getColor(R.color.gray));
			mEvaContent.setText("\u201c" + content + "\u201d");
		} else {
			mEvaContent.setText("");
		}
		mEvaListener.onEvaluateFinishShown();
	}

	// 显示评价结果
	public void showEvaToEvaed() {
		hideInputMethod();
		showEvaluatedView(mEvaluateEdit.getText().toString(), mStar.getStarLevel());
		mEvaListener.onEvaluateEditHidden();

		// 更新TaxiOrder评价状态
		updateEva();

	}

	/**
	 * Removing before adding keeps the watcher registered only once when this is called
	 * repeatedly.
	 */
	public void showEditLayoutView() {
		mEditLayout.setVisibility(View.VISIBLE);
		mEvaluateEdit.removeTextChangedListener(this.contentWatcher);
		mEvaluateEdit.addTextChangedListener(this.contentWatcher);
		mConfirmBtn.setOnClickListener(this);

		mEvaContent.setVisibility(View.GONE);

		// 获取焦点
		mEvaluateEdit.setFocusableInTouchMode(true);
		LogUtil.d("mEditView.requestFocus() " + mEvaluateEdit.requestFocus());
		LogUtil.d("mEditView.isFocusable() " + mEvaluateEdit.isFocusable());
		LogUtil.d("mEditView.isFocusableInTouchMode() "
						+ mEvaluateEdit.isFocusableInTouchMode());

		mEvaListener.onEvaulateEditShown();
		showInputMethod();
	}

	/**
	 * Closes the editor without saving and resets the stars to 0. The guide hint is restored only
	 * while the order is unrated.
	 */
	public void hideEditLayoutView() {

		hideInputMethod();
		mEvaluateLine.setVisibility(View.VISIBLE);
		mEvaluateTip.setVisibility(View.INVISIBLE);
		mEditLayout.setVisibility(View.INVISIBLE);

		mEvaListener.onEvaluateEditHidden();
		mConfirmBtn.setOnClickListener(null);

		updateEvaluateHintText();
		mEvaContent.setVisibility(View.VISIBLE);
		mStar.setLevel(0);

	}

	/**
	 * Returns true when the editor is empty.
	 */
	public boolean getEditText() {
		if (TextUtil.isEmpty(mEvaluateEdit.getText().toString())) {
			return true;
		} else {
			return false;
		}

	}

	// 键盘弹起
	private void showInputMethod() {
		InputMethodManager imm = (InputMethodManager) BaseApplication
				.getAppContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mEvaluateEdit,
				InputMethodManager.SHOW_IMPLICIT);
	}

	public boolean hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) BaseApplication
				.getAppContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		// Returns whether the keyboard was actually hidden.
		return imm.hideSoftInputFromWindow(mEvaluateEdit.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
	// 清空输入
	public void clearEva() {
		mEvaluateEdit.setText("");
	}
	public void updateEvaluateHintText() {
		if (mOrder.getEvaluateMark() != 0)
			return;
	        
		// A coupon with isPay == 1 selects the second guide text.
		if (mOrder.getCoupon() != null && mOrder.getCoupon().isPay == 1) {
			mEvaContent.setText(R.string.evaluate_guide_tip_pre2);
		} else {
			mEvaContent.setText(R.string.evaluate_guide_tip_pre);
		}
	}

	/**
	 * Mark 1 makes a later setOrder show the read-only result instead of the editable stars.
	 */
	private void updateEva() {
		mOrder.setEvaluateMark(1);
		mOrder.setEvaluateContent(mEvaluateEdit.getText().toString());
		mOrder.setEvaluateScore(mStar.getStarLevel());
	}

	public void setOrder(TaxiOrder order) {
		this.mOrder = order;
		if (mOrder.getEvaluateMark() == 0) {
			// 进行评价
			setStarLayout(order);
			mEvaluateLine.setVisibility(View.VISIBLE);

			mEvaluateTip.setVisibility(View.INVISIBLE);
			mEditLayout.setVisibility(View.INVISIBLE);
		} else {
			// 显示评价结果
			showEvaluatedView(order.getEvaluateContent(), order.getEvaluateScore());
		}
	}

	/**
	 * True only while the comment editor is visible.
	 */
	public boolean isEvaing() {
		if (mEditLayout.getVisibility() == VISIBLE) {
			return true;
		} else {
			return false;
		}

	}
}
