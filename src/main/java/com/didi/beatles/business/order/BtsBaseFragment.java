package com.didi.beatles.business.order;

import android.support.v4.app.Fragment;

/**
 * 车主订单管理页中各页签的基类
 */
public abstract class BtsBaseFragment extends Fragment {

    /**
     * 推送或双击页签时自动刷新
     */
    public abstract void onAutoRefresh();
}
