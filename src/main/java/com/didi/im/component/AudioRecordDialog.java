/*
 * Shows a modal overlay while a voice message is being recorded. The overlay is built in code and
 * holds a title, a horizontal progress bar used as a volume meter, and a tip line. showAudioDialog
 * must run first; until then changeBackGroundBySound and setTip do nothing, because their views
 * are still null. The caller then feeds in volume levels and the slide-up state, and closes the
 * overlay with dissMissAudioDialog, after which isShowing returns false.
 */
package com.didi.im.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.didi.common.util.WindowUtil;
import com.didi.im.helper.IMChatHelper;
import com.garvidor.didi.psnger.R;

/**
 * 录音时的浮层: 音量条和提示(上滑取消 / 松开取消)
 */
public class AudioRecordDialog {

	private Dialog mDialog;

	private ProgressBar mVolume;

	private TextView mTip;

	public void showAudioDialog(Context context) {
		// Closes any overlay that is still open, so repeated calls never stack two dialogs.
		dissMissAudioDialog();
		mDialog = new Dialog(context);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The back key cannot close the overlay; only dissMissAudioDialog does.
		mDialog.setCancelable(false);

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER);
		int padding = WindowUtil.dip2px(20);
		content.setPadding(padding, padding, padding, padding);
		content.setBackgroundColor(Color.parseColor("#CC000000"));

		TextView title = new TextView(context);
		title.setText(R.string.im_recording);
		title.setTextColor(Color.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		content.addView(title);

		mVolume = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// The bar's range matches the levels from IMChatHelper.getAudioAmpLitude. A level of 7
		// fills the bar and a level of 1 shows one step.
		mVolume.setMax(IMChatHelper.AMPLITUDE_LEVELS);
		mVolume.setProgress(1);
		content.addView(mVolume, new LinearLayout.LayoutParams(WindowUtil.dip2px(120), LinearLayout.LayoutParams.WRAP_CONTENT));

		mTip = new TextView(context);
		mTip.setTextColor(Color.WHITE);
		mTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		content.addView(mTip);
		// The tip starts in the non-cancel state each time the overlay opens.
		setTip(false);

		mDialog.setContentView(content);
		// The window background is transparent, so only the semi-transparent black panel is drawn.
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mDialog.show();
	}

	public void dissMissAudioDialog() {
		if (mDialog != null) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			// Cleared so that isShowing reports false and the next show builds a new dialog.
			mDialog = null;
		}
	}

	public boolean isShowing() {
		return mDialog != null && mDialog.isShowing();
	}

	/**
	 * 按音量档位(1 到 IMChatHelper.AMPLITUDE_LEVELS)显示音量条
	 */
	public void changeBackGroundBySound(int level) {
		if (mVolume != null) {
			mVolume.setProgress(level);
		}
	}

	/**
	 * @param isCancel 手指已上滑到取消区域
	 */
	public void setTip(boolean isCancel) {
		if (mTip == null) {
			return;
		}
		if (isCancel) {
			mTip.setText(R.string.im_record_release_cancel);
			mTip.setTextColor(Color.RED);
		} else {
			mTip.setText(R.string.im_record_slide_up_cancel);
			mTip.setTextColor(Color.WHITE);
		}
	}
}
