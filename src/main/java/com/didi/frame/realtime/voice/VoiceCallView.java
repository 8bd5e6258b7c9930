/*
 * Drives a hold-to-talk overlay. startRecord shows the view, resets the cancel hint, deletes any
 * earlier file at a fixed path in the app's files directory, starts a looping pulse on the
 * receiving image and begins an AudioRecorder. stopRecord clears the pulse, stops the recorder and
 * hides the view. In between, onMove flips between the normal and release-to-cancel layouts as the
 * finger enters or leaves the receiving image's horizontal span. getCancelState and getVoicePath
 * expose that flag and the file path.
 */
package com.didi.frame.realtime.voice;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.didi.common.helper.ResourcesHelper;
import com.garvidor.didi.psnger.R;

import java.io.File;

import x.ImageView;

public class VoiceCallView extends RelativeLayout {

	// 麦字开头的布局
	private ImageView speakerView;
	// 取消时显示的麦
	private ImageView unSpeakerView;
	// 触摸区域的视图
	private ImageView receView;
	// 话筒旁提示和取消的提示
	private TextView cancelVoice;

	/**
	 * True while the finger is over the receiving image; unCancel and resetView clear it.
	 */
	private boolean isCancel;

	private static final float SCALE_MAX = 2.5f; // 扩散动画，图片最大放大倍数

	private x.RelativeLayout mCancelLayout;
	private x.RelativeLayout mReleaseLayout;

	/**
	 * Values for recordState and the handler's message code; recordState is RECORD_START only
	 * after AudioRecorder.start returned true.
	 */
	private static final int RECORD_START = 0;
	private static final int RECORD_STOP = 1;

	/**
	 * File name only; startRecord joins it to the files directory, so every recording uses the
	 * same file.
	 */
	public static final String VOICE_PATH = "record.amr";
	private String path;

	private int recordState;

	private AudioRecorder audioRe;

	/**
	 * Milliseconds between handler posts: 60*1000/500 = 120.
	 */
	private static final int VOICE_RECEIVED_DURATION = 60 * 1000 / 500;

	private Handler imgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RECORD_STOP:
				if (recordState == RECORD_START && getVisibility() == View.VISIBLE) {
					return;
				}
				break;
			}
		};
	};

	public VoiceCallView(Context context) {
		super(context);
		init();
	}

	public VoiceCallView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VoiceCallView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Binds the views that the visibility swaps below switch between, and sets the default hint
	 * text and color.
	 */
	private void init() {
		View v = LayoutInflater.from(getContext()).inflate(R.layout.realtime_voice_call, this);
		speakerView = (ImageView) v.findViewById(R.id.voice_speaker_img);
		unSpeakerView = (ImageView) v.findViewById(R.id.voice_unspeaker_img);
		receView = (ImageView) v.findViewById(R.id.voice_receiving_img);
		cancelVoice = (TextView) v.findViewById(R.id.voice_slide_up_cancel_tv);
		cancelVoice.setText(ResourcesHelper.getString(R.string.realtime_voice_call_cancel_up_txt));
		cancelVoice.setTextColor(getResources().getColor(R.color.light_gray));
		mCancelLayout = (x.RelativeLayout) v.findViewById(R.id.voice_cancel_layout);
		mReleaseLayout = (x.RelativeLayout) v.findViewById(R.id.voice_release_cancel_layout);
	}

	/**
	 * path must be set before startAudioRecorder builds the recorder on it, and the earlier file
	 * at that path is deleted first.
	 */
	public void startRecord() {
		setVisibility(View.VISIBLE);
		resetView();

		path = getContext().getFilesDir().getAbsolutePath() + File.separator + VOICE_PATH;
		scanOldFile(path);

		recevieAnimate(); // 麦的动画

		startAudioRecorder(); // 录音
	}

	/**
	 * 麦消失，并停止录音
	 */
	public void stopRecord() {
		// stopAnimate also stops and drops the recorder, so the next startRecord builds a new one.
		stopAnimate();
		setVisibility(View.INVISIBLE);
	}

	/**
	 * 恢复界面为最原始的状态
	 */
	private void resetView() {
		isCancel = false;
		unCancelView();
	}

	private void scanOldFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 麦的动画
	 */
	private void recevieAnimate() {
		// 扩散动画
		ScaleAnimation scaleAnimation = new ScaleAnimation(1f, SCALE_MAX, 1f, SCALE_MAX, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// Each cycle grows the image to 2.5 times its size over one second and restarts, repeating
		// until clearAnimation.
		scaleAnimation.setDuration(1000);
		scaleAnimation.setRepeatCount(Animation.INFINITE);
		scaleAnimation.setRepeatMode(Animation.RESTART);

		// 渐变动画
		Animation alpha = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
		alpha.setDuration(1000);
		alpha.setRepeatCount(Animation.INFINITE);
		alpha.setRepeatMode(Animation.RESTART);
		// 组合动画
		AnimationSet as = new AnimationSet(true);
		as.addAnimation(scaleAnimation);
		as.addAnimation(alpha);
		receView.startAnimation(as);
	}

	private void stopAnimate() {
		receView.clearAnimation();
		stopAudioRecorder();
	}

	/**
	 * While recording, a background thread posts RECORD_STOP to imgHandler every
	 * VOICE_RECEIVED_DURATION ms. The loop ends once recordState leaves RECORD_START.
	 */
	private void animateThread() {
		new Thread() {
			public void run() {
				while (recordState == RECORD_START) {
					try {
						Thread.sleep(VOICE_RECEIVED_DURATION);
						if (recordState == RECORD_START) {
							imgHandler.sendEmptyMessage(RECORD_STOP);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
	}

	/**
	 * Release-to-cancel state: the cancel-mic image and the release layout replace the normal mic
	 * and the slide-up hint.
	 */
	private void releaseCancelView() {
		mCancelLayout.setVisibility(View.INVISIBLE);
		mReleaseLayout.setVisibility(View.VISIBLE);
		unSpeakerView.setVisibility(View.VISIBLE);
		speakerView.setVisibility(View.INVISIBLE);
	}

	private void unCancelView() {
		mCancelLayout.setVisibility(View.VISIBLE);
		mReleaseLayout.setVisibility(View.INVISIBLE);
		unSpeakerView.setVisibility(View.INVISIBLE);
		speakerView.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns to the normal layout only on a change, so repeated moves outside the target redo no
	 * visibility work.
	 */
	private void unCancel() {
		if (!isCancel) {
			return;
		}
		isCancel = false;
		unCancelView();
	}

	/**
	 * Inside both the view's height and receView's left–right span, it sets the cancel state once;
	 * anywhere else it clears it. Example: with the view at screen y 800 and height 400, raw y
	 * 1000 gives 200 and the x test decides, while raw y 1300 gives 500 and clears it. Only the
	 * upper y bound is checked, so a finger above the view still counts as inside.
	 */
	public void onMove(MotionEvent evt) {
		// The raw screen position is made relative to this view, the frame of receView's bounds.
		int[] location = new int[2];
		getLocationOnScreen(location);
		float x = evt.getRawX() - location[0];
		float y = evt.getRawY() - location[1];
		if (y < getHeight()) {
			Log.d("VoiceCallView", "isCancel1:" + isCancel);
			if (x > receView.getLeft() && x < receView.getRight()) {
				if (isCancel) {
					return;
				}
				isCancel = true;
				releaseCancelView();
			} else {
				unCancel();
			}
		} else {
			unCancel();
		}
	}

	/**
	 * 获得取消的状态
	 */
	public boolean getCancelState() {
		return isCancel;
	}

	/**
	 * 获得存储文件的路径
	 */
	public String getVoicePath() {
		return path;
	}

	/**
	 * Stops the previous round's recorder, releasing its MediaRecorder before a new one is made.
	 */
	private void startAudioRecorder() {
		if (audioRe != null) {
			audioRe.stop();
		}
		audioRe = new AudioRecorder(path);
		// RECORD_STOP when the recorder could not start.
		recordState = audioRe.start() ? RECORD_START : RECORD_STOP;
	}

	/**
	 * recordState is switched first so the polling loop sees the stop; the recorder is then
	 * released and dropped.
	 */
	private void stopAudioRecorder() {
		recordState = RECORD_STOP;
		audioRe.stop();
        audioRe = null;
	}
}
