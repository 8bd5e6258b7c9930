package com.didi.frame.price;

import com.didi.frame.business.Business;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 小费数据: each business that offers a tip has one adapter, registered when it is created.
 */
public abstract class PriceAdapter {

    private static final HashMap<Business, PriceAdapter> sAdapters = new HashMap<Business, PriceAdapter>();

    protected PriceAdapter(Business business) {
        sAdapters.put(business, this);
    }

    /**
     * The adapter of a business, null when it offers no tip
     */
    public static PriceAdapter getAdapter(Business business) {
        return sAdapters.get(business);
    }

    /**
     * 城市的小费选项(元)
     */
    public abstract ArrayList<Integer> getPriceList(String cityId);

    /**
     * 小费按钮的名称
     */
    public abstract String getPriceTriggerText(String cityId);
}
