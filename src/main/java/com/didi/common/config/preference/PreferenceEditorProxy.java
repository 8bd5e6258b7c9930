/*
 * Routes every write to the app's main preferences file through one Editor, held by a singleton
 * that is created on first use. Each put or remove is applied at once, so reads see the value
 * immediately while the disk write runs in the background. commitImmediately adds a synchronous
 * commit and then calls the listener. Because all writers share the editor, each change locks on
 * the instance.
 */
package com.didi.common.config.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.didi.common.base.DidiApp;
import com.didi.common.config.Preferences;

/**
 * 首选项的写入代理：写入立即对读可见（apply），commitImmediately 同步落盘后回调
 */
public class PreferenceEditorProxy {

    /**
     * Called on the calling thread after commitImmediately's synchronous commit returns.
     */
    public interface PerferenceListener {
        void onCommit();
    }

    private static PreferenceEditorProxy sInstance;

    /**
     * A single editor is reused for every write and is guarded by the instance lock.
     */
    private SharedPreferences.Editor mEditor;

    private PreferenceEditorProxy() {
        SharedPreferences preferences = DidiApp.getInstance().getSharedPreferences(
                Preferences.PREFERENCES_NAME, Context.MODE_PRIVATE);
        mEditor = preferences.edit();
    }

    public static PreferenceEditorProxy getInstance() {
        synchronized (PreferenceEditorProxy.class) {
            if (sInstance == null) {
                sInstance = new PreferenceEditorProxy();
            }
            return sInstance;
        }
    }

    public synchronized void putString(String key, String value) {
        mEditor.putString(key, value).apply();
    }

    public synchronized void putInt(String key, int value) {
        mEditor.putInt(key, value).apply();
    }

    public synchronized void putLong(String key, long value) {
        mEditor.putLong(key, value).apply();
    }

    public synchronized void putBoolean(String key, boolean value) {
        mEditor.putBoolean(key, value).apply();
    }

    public synchronized void remove(String key) {
        mEditor.remove(key).apply();
    }

    /**
     * 立即写到磁盘，完成后回调 listener（可为 null）
     */
    public void commitImmediately(PerferenceListener listener) {
        // Only the commit holds the lock, so a slow listener does not block other writers.
        synchronized (this) {
            mEditor.commit();
        }
        if (listener != null) {
            listener.onCommit();
        }
    }
}
