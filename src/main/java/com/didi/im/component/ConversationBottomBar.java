/*
 * Builds the chat input row in code and turns user input into ConversationBottomBarListener calls.
 * A mode button switches between a text field with a send button and a hold-to-talk button. The
 * two sets take turns being visible, so whichever weighted view is shown fills the free width.
 * Touches on the talk button drive the start, end and cancel callbacks; sliding up past a fixed
 * distance marks the recording for cancel. The mode is read from SharedPreferences when the bar is
 * built and written back only by saveInPutState.
 */
package com.didi.im.component;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.didi.common.util.TextUtil;
import com.didi.common.util.WindowUtil;
import com.garvidor.didi.psnger.R;

/**
 * 聊天页底部输入栏: 文字/语音切换, 输入框或按住说话, 常用语, 发送.
 * 按住说话时手指上滑超过一段距离松开则取消. 输入方式在 saveInPutState 时保存, 下次打开时恢复.
 */
public class ConversationBottomBar extends LinearLayout {

	/**
	 * The recording callbacks follow one finger gesture: start on press, slide up or back while
	 * moving, then end or cancel on release.
	 */
	public interface ConversationBottomBarListener {
		void onAudioRecordStart();

		void onAudioRecordEnd();

		void onAudioRecordCancel();

		void onSlideUpwards();

		void onSlideBack();

		void onTextMessageSend(String text);

		void onCommonMsgClicked();
	}

	private static final String PREFS_NAME = "im_input_state";

	private static final String KEY_VOICE_MODE = "voice_mode";

	/** 上滑多少距离算取消, dp */
	private static final int CANCEL_DISTANCE_DP = 60;

	private Button mModeButton;
	private EditText mInput;
	private Button mRecordButton;
	private Button mCommonButton;
	private Button mSendButton;

	private boolean mVoiceMode = false;

	/**
	 * True while the finger is above the cancel line. It is reset on each press, so an earlier
	 * gesture does not carry over.
	 */
	private boolean mSlidUp = false;

	private ConversationBottomBarListener mListener;

	/**
	 * This two-argument constructor is the one used when the bar is inflated from a layout.
	 */
	public ConversationBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int padding = WindowUtil.dip2px(6);
		setPadding(padding, padding, padding, padding);

		mModeButton = new Button(context);
		addView(mModeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mInput = new EditText(context);
		mInput.setHint(R.string.im_input_hint);
		mInput.setMaxLines(3);
		// Width 0 with weight 1 lets the input take all the space the buttons leave. The record
		// button has the same weight and replaces the input in voice mode.
		addView(mInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		mRecordButton = new Button(context);
		mRecordButton.setText(R.string.im_hold_to_talk);
		addView(mRecordButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		mCommonButton = new Button(context);
		mCommonButton.setText(R.string.im_common_message);
		addView(mCommonButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mSendButton = new Button(context);
		mSendButton.setText(R.string.im_send);
		addView(mSendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mModeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setVoiceMode(!mVoiceMode);
			}
		});
		mCommonButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onCommonMsgClicked();
				}
			}
		});
		mSendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leading and trailing spaces are dropped. Whitespace-only input sends nothing and
				// leaves the field unchanged.
				String text = mInput.getText().toString().trim();
				if (TextUtil.isEmpty(text)) {
					return;
				}
				// Clearing the field runs the text watcher, which disables the send button again.
				mInput.setText("");
				if (mListener != null) {
					mListener.onTextMessageSend(text);
				}
			}
		});
		mInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Send is enabled only when the text holds something besides whitespace: "  hi "
				// enables it and "   " does not.
				mSendButton.setEnabled(s.toString().trim().length() > 0);
			}
		});
		mRecordButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onRecordTouch(event);
				// Every event is consumed, so the button's own click handling never runs and the
				// whole gesture reaches onRecordTouch.
				return true;
			}
		});

		mSendButton.setEnabled(false);
		// The send button starts disabled because the field is empty. The saved mode, false by
		// default, then decides which controls show.
		setVoiceMode(getPrefs().getBoolean(KEY_VOICE_MODE, false));
	}

	private void onRecordTouch(MotionEvent event) {
		// Without a listener the gesture is ignored, and the button text does not change either.
		if (mListener == null) {
			return;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mSlidUp = false;
			mRecordButton.setText(R.string.im_release_to_send);
			mListener.onAudioRecordStart();
			break;
		case MotionEvent.ACTION_MOVE:
			// getY is relative to the button's top, so it turns negative above the button. If 60
			// dp is 120 px, a finger at y = -130 counts as slid up and y = -100 does not.
			boolean up = event.getY() < -WindowUtil.dip2px(CANCEL_DISTANCE_DP);
			// Callbacks fire only when the finger crosses the line, not on every move.
			if (up != mSlidUp) {
				mSlidUp = up;
				if (up) {
					mListener.onSlideUpwards();
				} else {
					mListener.onSlideBack();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			mRecordButton.setText(R.string.im_hold_to_talk);
			// A release above the line cancels; a release anywhere else ends the recording
			// normally.
			if (mSlidUp) {
				mListener.onAudioRecordCancel();
			} else {
				mListener.onAudioRecordEnd();
			}
			break;
		// A cancel from the system always cancels the recording, whatever the slide state.
		case MotionEvent.ACTION_CANCEL:
			mRecordButton.setText(R.string.im_hold_to_talk);
			mListener.onAudioRecordCancel();
			break;
		default:
			break;
		}
	}

	private void setVoiceMode(boolean voiceMode) {
		mVoiceMode = voiceMode;
		mModeButton.setText(voiceMode ? R.string.im_mode_keyboard : R.string.im_mode_voice);
		mRecordButton.setVisibility(voiceMode ? View.VISIBLE : View.GONE);
		mInput.setVisibility(voiceMode ? View.GONE : View.VISIBLE);
		mSendButton.setVisibility(voiceMode ? View.GONE : View.VISIBLE);
		// Voice mode has no text field on screen, so the keyboard is closed along with it.
		if (voiceMode) {
			hideSoftKeyBoard();
		}
	}

	private SharedPreferences getPrefs() {
		return getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public void setConversationBottomBarListener(ConversationBottomBarListener listener) {
		mListener = listener;
	}

	public String getInput() {
		return mInput.getText().toString();
	}

	public void setInput(String text) {
		mInput.setText(text);
		// Places the cursor after the restored text.
		mInput.setSelection(mInput.getText().length());
	}

	/**
	 * 保存当前输入方式(文字/语音)
	 */
	public void saveInPutState() {
		// commit writes synchronously, so the mode is stored before the call returns.
		getPrefs().edit().putBoolean(KEY_VOICE_MODE, mVoiceMode).commit();
	}

	public void hideSoftKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
		}
	}
}
