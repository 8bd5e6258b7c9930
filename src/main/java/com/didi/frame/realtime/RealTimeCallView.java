/*
 * Runs the home page's press-and-hold call: a bottom bar, a slide view with home and work targets,
 * and a voice recording view. A press on the bar starts a recording session (recording, slide view
 * and countdown), moves go to both overlay views, and a release or the end of the countdown goes
 * through finishRecord. finishRecord works out the duration, maps the slide selection to a
 * destination, resets the views and tells the fragment listener. The view registers with
 * RealTimeCallViewHelper when built and when attached, which hands it the stored timer settings,
 * and unregisters on detach after stopping any timer and recording.
 */
package com.didi.frame.realtime;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.util.LogUtil;
import com.didi.frame.business.BreifDestination;
import com.didi.frame.realtime.slide.SlideCallView;
import com.didi.frame.realtime.voice.VoiceCallView;
import com.garvidor.didi.psnger.R;

/**
 * 首页叫车视图<br/>
 * 
 * 1、底部栏: 按住说话、文字叫车、预约.<br/>
 * 2、按住时录音, 向上滑到家或公司的图标上松手即叫车回家或去公司, 滑到取消区松手则取消.<br/>
 * 3、录音到时自动结束.<br/>
 */
public class RealTimeCallView extends RelativeLayout {

    /**
     * 底部栏的操作
     */
    public interface BottomBarListener {
        void onShow();

        void onMove(MotionEvent event);

        void onHide(MotionEvent event);

        void onTextEditClick();

        void onRightBtnClick();

        void onTopicClick(int clickId);
    }

    private BottomBar mBottomBar;

    private SlideCallView mSlideCallView;

    private VoiceCallView mVoiceCallView;

    private RealtimeCallViewListener mFragmentListener;

    /**
     * Destination chosen by the last release; reset to None at each press and read through
     * getBreifDestination after onUp.
     */
    private BreifDestination mBreifDestination = BreifDestination.None;

    /**
     * Wall-clock time of the current press, the start point for the duration in finishRecord.
     */
    private long mRecordStartTime;

    /**
     * Duration in whole seconds of the last recording, never below 1 once a recording has
     * finished.
     */
    private long mCallTime;

    /**
     * True from the press until the release or the timeout; finishRecord clears it first, so one
     * press ends at most once.
     */
    private boolean mRecording;

    /**
     * Longest recording in milliseconds before the countdown ends it; setTimerDown replaces it,
     * and the helper does so on each registration.
     */
    private long mTimerMillis = 15 * 1000L;

    private long mTimerInterval = 1000L;

    /**
     * Seconds left at which a toast is shown; with -1 no tick matches, because the rounded seconds
     * left are never negative.
     */
    private long mFirstNoticeSecond = -1;

    private long mSecondNoticeSecond = -1;

    /**
     * The running countdown, or null when none runs; cancelTimer both cancels and clears it.
     */
    private CountDownTimer mTimer;

    public RealTimeCallView(Context context) {
        super(context);
        init();
    }

    /**
     * Inflates into this layout, hides both overlays until a press, and routes bar gestures to
     * mBottomBarListener.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.realtime_call, this, true);
        mBottomBar = (BottomBar) findViewById(R.id.realtime_bottom_bar);
        mSlideCallView = (SlideCallView) findViewById(R.id.realtime_slide_call_view);
        mVoiceCallView = (VoiceCallView) findViewById(R.id.realtime_voice_call_view);
        mSlideCallView.setVisibility(View.INVISIBLE);
        mVoiceCallView.setVisibility(View.INVISIBLE);
        mBottomBar.setListener(mBottomBarListener);
        // The page sets the bar up right after creating this view, before it is attached.
        RealTimeCallViewHelper.setRealTimeCallView(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        RealTimeCallViewHelper.setRealTimeCallView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling first keeps onFinish from calling finishRecord on a detached view.
        cancelTimer();
        if (mRecording) {
            mRecording = false;
            mVoiceCallView.stopRecord();
        }
        // The helper clears its reference only if it still points at this view.
        RealTimeCallViewHelper.removeRealTimeCallView(this);
    }

    public void setFragmentListener(RealtimeCallViewListener listener) {
        mFragmentListener = listener;
    }

    /**
     * 底部栏, which the switcher keeps clear of
     */
    public View getBottomView() {
        return mBottomBar;
    }

    public BottomBar getBottomBar() {
        return mBottomBar;
    }

    public BreifDestination getBreifDestination() {
        return mBreifDestination;
    }

    public String getVoicePath() {
        return mVoiceCallView.getVoicePath();
    }

    /**
     * 录音时长(秒)
     */
    public long getCallTime() {
        return mCallTime;
    }

    /**
     * Takes effect at the next startTimer; a countdown already running keeps the values it was
     * built with.
     */
    void setTimerDown(long millisInFuture, long countDownInterval) {
        mTimerMillis = millisInFuture;
        mTimerInterval = countDownInterval;
    }

    void setVoiceNoticeChangeTime(long firstSecond, long secondSecond) {
        mFirstNoticeSecond = firstSecond;
        mSecondNoticeSecond = secondSecond;
    }

    private void startTimer() {
        // Any earlier countdown is cancelled, so only one can fire onFinish.
        cancelTimer();
        mTimer = new CountDownTimer(mTimerMillis, mTimerInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds the time left to the nearest second: a tick with 4,980 ms left gives 5,
                // so a notice second of 5 shows the toast with 5.
                long left = Math.round(millisUntilFinished / 1000.0);
                if (left == mFirstNoticeSecond || left == mSecondNoticeSecond) {
                    ToastHelper.showShortInfo(ResourcesHelper.getString(R.string.realtime_voice_call_time_left, (int) left));
                }
            }

            @Override
            public void onFinish() {
                // Time is up: the recording ends as if the finger had been lifted over the bar.
                finishRecord(null);
            }
        };
        mTimer.start();
    }

    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * The event is null when the countdown ended the recording rather than a lift of the finger.
     */
    private void finishRecord(MotionEvent event) {
        if (!mRecording) {
            return;
        }
        mRecording = false;
        cancelTimer();
        // Adds 500 ms to round to the nearest second: 2,400 ms gives 2 and 300 ms gives 0, which
        // is raised to 1.
        mCallTime = Math.max(1, (System.currentTimeMillis() - mRecordStartTime + 500) / 1000);

        mSlideCallView.onUp(event);
        // The selection and cancel state are read before the views are reset below.
        int item = mSlideCallView.getSelectItem();
        boolean cancel = mVoiceCallView.getCancelState();
        mVoiceCallView.stopRecord();
        mSlideCallView.setVisibility(View.INVISIBLE);
        mBottomBar.showViewOnTouchUp();
        // Lets the bar take the next press.
        mBottomBar.setCallEnable(true);

        // Home and work targets map to Home and Company; any other item, including no selection,
        // means a voice call with destination None.
        if (item == SlideCallView.REALTIME_SLIDE_CALL_HOME_SELECT) {
            mBreifDestination = BreifDestination.Home;
        } else if (item == SlideCallView.REALTIME_SLIDE_CALL_WORK_SELECT) {
            mBreifDestination = BreifDestination.Company;
        } else {
            mBreifDestination = BreifDestination.None;
        }
        LogUtil.d("RealTimeCallView up destination=" + mBreifDestination + " cancel=" + cancel + " time=" + mCallTime);

        // Releasing over the cancel target drops a voice call; home and work calls need no voice.
        if (cancel && mBreifDestination == BreifDestination.None) {
            return;
        }
        // Without a listener the result is still readable through the helper getters.
        if (mFragmentListener != null) {
            mFragmentListener.onUp();
        }
    }

    /**
     * Turns bar gestures into the recording session; onShow must come before onMove and onHide
     * have any effect.
     */
    private BottomBarListener mBottomBarListener = new BottomBarListener() {

        @Override
        public void onShow() {
            mRecording = true;
            mRecordStartTime = System.currentTimeMillis();
            mBreifDestination = BreifDestination.None;
            mSlideCallView.setVisibility(View.VISIBLE);
            mVoiceCallView.startRecord();
            startTimer();
        }

        @Override
        public void onMove(MotionEvent event) {
            // Moves after the timeout or without a started press are ignored.
            if (!mRecording) {
                return;
            }
            mSlideCallView.onMove(event);
            mVoiceCallView.onMove(event);
        }

        @Override
        public void onHide(MotionEvent event) {
            if (!mRecording) {
                // The press was refused (no location), so the bar takes presses again.
                mBottomBar.setCallEnable(true);
                return;
            }
            finishRecord(event);
        }

        @Override
        public void onTextEditClick() {
            // Clicks are forwarded to the page's listener and dropped when none is set.
            if (mFragmentListener != null) {
                mFragmentListener.onTextEditClick();
            }
        }

        @Override
        public void onRightBtnClick() {
            if (mFragmentListener != null) {
                mFragmentListener.onRightBtnClick();
            }
        }

        @Override
        public void onTopicClick(int clickId) {
            if (mFragmentListener != null) {
                mFragmentListener.onTopicClick(clickId);
            }
        }
    };
}
