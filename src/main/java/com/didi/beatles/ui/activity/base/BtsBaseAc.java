/*
 * Base activity for carpool pages, with a finishing check and a shared title-bar setup.
 */
package com.didi.beatles.ui.activity.base;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.didi.beatles.ui.component.BtsTitleBar;
import com.garvidor.didi.psnger.R;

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

    /**
     * 标题栏 R.id.title_bar：左侧返回键关闭页面，标题为 titleResId
     */
    protected BtsTitleBar initTitleBar(int titleResId) {
        // The layout must already be set and must contain R.id.title_bar for this lookup and cast
        // to give a usable bar.
        BtsTitleBar titleBar = (BtsTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftDrawableListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitle(titleResId);
        // Returns the bar so callers can chain a right button, as BtsRemarkActivity does.
        return titleBar;
    }
}
