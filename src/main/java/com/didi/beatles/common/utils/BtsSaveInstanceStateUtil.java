/*
 * Holds screen state in one process-wide instance: order parameters and a check flag for Weixin,
 * kept in plain fields so callers can store values and read them back later.
 */
package com.didi.beatles.common.utils;

import com.didi.beatles.model.order.BtsOrderParams;

public class BtsSaveInstanceStateUtil {

    //单例对象
    private static BtsSaveInstanceStateUtil btsSaveInstanceStateUtil = null;
    private static final Object lock = new Object();
    private BtsSaveInstanceStateUtil(){}
    /**
     * Double-checked lazy creation under lock; the second null test stops two threads that both
     * passed the first test from each making an instance.
     */
    public static BtsSaveInstanceStateUtil getInstance()
    {
        if(btsSaveInstanceStateUtil == null)
        {
            synchronized (lock)
            {
                if(btsSaveInstanceStateUtil == null)
                {
                    btsSaveInstanceStateUtil = new BtsSaveInstanceStateUtil();
                }
            }
        }

        return btsSaveInstanceStateUtil;
    }

    public BtsOrderParams getBtsOrderParams() {
        return btsOrderParams;
    }

    public void setBtsOrderParams(BtsOrderParams btsOrderParams) {
        this.btsOrderParams = btsOrderParams;
    }
    private BtsOrderParams btsOrderParams = null;

    private boolean mIsCheckWeixin = false;

    public boolean ismIsCheckWeixin() {
        return mIsCheckWeixin;
    }

    public void setmIsCheckWeixin(boolean isCheckWeixin) {
        this.mIsCheckWeixin = isCheckWeixin;
    }
}
