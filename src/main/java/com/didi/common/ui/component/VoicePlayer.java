/*
 * Plays one recorded voice at a time through a single shared instance. setVoicePath chooses the
 * file; playOrderVoice stops any current playback, then creates, prepares and starts a new
 * MediaPlayer. Each end path of a playback (empty path, natural completion or an exception)
 * releases the player and calls onComplete once. stop() releases without calling onComplete,
 * because it drops the listener first.
 */
package com.didi.common.ui.component;

import android.content.Context;
import android.media.MediaPlayer;

import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;

/**
 * 播放下单时录制的语音，同一时间只播放一段
 */
public class VoicePlayer {

    private static VoicePlayer sInstance;

    private MediaPlayer mPlayer;
    private String mVoicePath;
    private VoiceListener mListener;

    public interface VoiceListener {
        void onStart();

        void onComplete();
    }

    private VoicePlayer() {
    }

    public static synchronized VoicePlayer getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VoicePlayer();
        }
        return sInstance;
    }

    public void setVoicePath(String path) {
        mVoicePath = path;
    }

    /**
     * 播放订单语音，结束或失败时回调onComplete
     */
    public void playOrderVoice(VoiceListener listener) {
        // Stopping first also clears the previous listener, so an interrupted playback never
        // receives onComplete.
        stop();
        mListener = listener;
        if (TextUtil.isEmpty(mVoicePath)) {
            notifyComplete();
            return;
        }
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(mVoicePath);
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Releasing before notifying leaves mPlayer null by the time the listener
                    // runs.
                    release();
                    notifyComplete();
                }
            });
            // prepare() is synchronous and blocks the calling thread until the file is ready; any
            // failure lands in the catch below.
            mPlayer.prepare();
            mPlayer.start();
            if (mListener != null) {
                mListener.onStart();
            }
        } catch (Exception e) {
            LogUtil.d("VoicePlayer play fail:" + e);
            release();
            notifyComplete();
        }
    }

    public void stop() {
        if (mPlayer != null) {
            try {
                // stop() can throw IllegalStateException in some player states; it is caught so
                // release() still runs.
                mPlayer.stop();
            } catch (IllegalStateException e) {
                LogUtil.d("VoicePlayer stop:" + e);
            }
            release();
        }
        mListener = null;
    }

    private void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void notifyComplete() {
        // Clearing mListener before the call makes onComplete fire at most once per playback, and
        // lets the listener start a new playback without its new listener being wiped.
        VoiceListener listener = mListener;
        mListener = null;
        if (listener != null) {
            listener.onComplete();
        }
    }
}
