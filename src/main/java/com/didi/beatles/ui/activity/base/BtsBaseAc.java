package com.didi.beatles.ui.activity.base;

import android.support.v4.app.FragmentActivity;

/**
 * 顺风车页面的基类
 */
public class BtsBaseAc extends FragmentActivity {

    /**
     * 页面仍可显示对话框等内容（未在关闭中）
     */
    protected boolean isViewValid() {
        return !isFinishing();
    }
}
