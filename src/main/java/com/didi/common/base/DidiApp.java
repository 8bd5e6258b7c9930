/*
 * Application object for the app. In onCreate it records itself as a static instance, after the
 * base class has stored the app context; Preferences opens its file through that instance. It
 * compares the saved app version with the running one to mark a first boot. It plays short sounds
 * through one lazily built SoundPool that loads each raw resource once and then reuses its id. It
 * also clears the image cache on request. The two public static counters are plain shared fields
 * that any code can change.
 */
package com.didi.common.base;

import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.didi.common.config.Preferences;
import com.didi.common.helper.ImageFetcher;
import com.didi.common.util.LogUtil;
import com.didi.common.util.Utils;

/**
 * 滴滴打车的 Application
 */
public class DidiApp extends BaseApplication {

    private static DidiApp sInstance;

    /** 同步重发（追加呼叫）次数 */
    public static int mSyncRecallCount = 0;

    /** 异步重发次数 */
    public static int mAsyncRecallCount = 0;

    private SoundPool mSoundPool;

    /** raw 资源 id -> SoundPool 中的 id */
    private SparseIntArray mSoundIds = new SparseIntArray();

    @Override
    public void onCreate() {
        super.onCreate();
        // Preferences' constructor calls getInstance, so preferences must not be touched before
        // this line has run.
        sInstance = this;
    }

    public static DidiApp getInstance() {
        return sInstance;
    }

    /**
     * 版本变化后（首次安装或升级）按首次启动处理，并记下当前版本
     */
    public static void checkAppVersion() {
        String current = Utils.getCurrentVersion();
        String saved = Preferences.getInstance().getAppVersion();
        LogUtil.d("appVersion saved=" + saved + " current=" + current);
        // Any difference counts: the empty default on a fresh install, an upgrade, or a downgrade.
        // Each one sets first boot and stores the current version, so the next start with the same
        // version does not mark first boot again.
        if (!current.equals(saved)) {
            Preferences.getInstance().setFirstBoot(true);
            Preferences.getInstance().setAppVersion(current);
        }
    }

    /**
     * 播放提示音，用户关闭了声音时不播放
     */
    public void playSound(int rawId) {
        // The switch defaults to on, so sounds play until the user turns them off.
        if (!Preferences.getInstance().getSoundsSwtich()) {
            return;
        }
        playMustSound(rawId);
    }

    /**
     * 播放必须提醒的声音（司机接单、到达等），不受声音开关影响
     */
    public void playMustSound(int rawId) {
        try {
            if (mSoundPool == null) {
                // Built on the first call. It allows up to 4 sounds at once on the music stream.
                mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
                mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        // Status 0 means the load succeeded. Any sample this pool finishes loading
                        // is played right away, which is how the first request for a sound is
                        // heard.
                        if (status == 0) {
                            soundPool.play(sampleId, 1f, 1f, 1, 0, 1f);
                        }
                    }
                });
            }
            // -1 means the resource has not been loaded yet.
            int soundId = mSoundIds.get(rawId, -1);
            if (soundId == -1) {
                // 第一次播放时加载，加载完成后在回调里播放
                mSoundIds.put(rawId, mSoundPool.load(this, rawId, 1));
            } else {
                // Later requests reuse the stored sample id with full volume on both channels, no
                // loop and normal rate.
                mSoundPool.play(soundId, 1f, 1f, 1, 0, 1f);
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so a sound problem does not reach the caller.
            LogUtil.e("playSound error: " + e);
        }
    }

    /**
     * 退出时释放图片缓存
     */
    public void releaseImageFetcher() {
        ImageFetcher.clearCache();
    }
}
