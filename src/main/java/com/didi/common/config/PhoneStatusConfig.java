/*
 * Lazily creates one shared instance that stores a boolean flag per phone string in the private
 * preferences file named phone_status_config. The preferences object and a single editor are
 * obtained once in the constructor and reused by every write.
 */
package com.didi.common.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.didi.common.base.DidiApp;
import com.didi.common.util.LogUtil;

/**
 * 对phone的配置信息进行管理，封装sp的操作
 * 
 */
public class PhoneStatusConfig {

    private SharedPreferences mSharedPreferences;
    private Editor mEditor;

    private static PhoneStatusConfig instance = null;
    
    public static boolean mLogout = false;

    private PhoneStatusConfig() {
        mSharedPreferences = DidiApp.getInstance().getSharedPreferences("phone_status_config",
                Context.MODE_PRIVATE);

        mEditor = mSharedPreferences.edit();
    }

    /**
     * Locking on the class object stops two threads from each constructing an instance; the log
     * line runs on every call.
     */
    public static PhoneStatusConfig getInstance() {
        synchronized(PhoneStatusConfig.class) {
            if (instance == null) {
                instance = new PhoneStatusConfig();
            }

            LogUtil.d("getInstance : " + instance);
            
            return instance;
        }
    }


    public boolean getPhoneBingWeiboStatus(String phone) {

        // A phone that was never stored reads as false.
        return mSharedPreferences.getBoolean(phone, false);
    }

    public void setPhoneBingWeiboStatus(String phone,boolean bindWeibo) {
        mEditor.putBoolean(phone, bindWeibo);
        
        // commit writes synchronously and returns whether it succeeded, but that result is dropped
        // here.
        mEditor.commit();
    }

}
