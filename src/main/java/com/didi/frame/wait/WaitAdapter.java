package com.didi.frame.wait;

import com.didi.frame.business.Business;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 等待时间数据: each business that lets the passenger say how long to wait has one adapter,
 * registered when it is created.
 */
public abstract class WaitAdapter {

    private static final HashMap<Business, WaitAdapter> sAdapters = new HashMap<Business, WaitAdapter>();

    protected WaitAdapter(Business business) {
        sAdapters.put(business, this);
    }

    /**
     * The adapter of a business, null when it has no wait times
     */
    public static WaitAdapter getAdapter(Business business) {
        return sAdapters.get(business);
    }

    /**
     * 城市的等待时间选项(分钟)
     */
    public abstract ArrayList<Integer> getWaitList(String cityId);
}
