/*
 * Keeps the ordered list of businesses the switcher shows. The list is loaded from CityListHelper
 * using the name of the current order business, both when built and on switchToCity, where the
 * city is only logged. Index lookups outside the list give null, an empty text, the taxi icon or a
 * null icon address, and the add methods skip null and businesses already present.
 */
package com.didi.frame.switcher;

import com.didi.common.config.Preferences;
import com.didi.common.database.CityListHelper;
import com.didi.common.util.LogUtil;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.garvidor.didi.psnger.R;

import java.util.ArrayList;

/**
 * 切换器数据: the businesses shown in the switcher, in display order. The list starts from the
 * businesses open in the current city (CityListHelper.getBusinessList).
 */
public class SwitcherAdapter {

    /**
     * The add methods skip businesses already present, so they never add a second copy.
     */
    private final ArrayList<Business> mBusinesses = new ArrayList<Business>();

    public SwitcherAdapter() {
        load();
    }

    private void load() {
        mBusinesses.clear();
        Business current = OrderHelper.getBusiness();
        // Without a current business the lookup is given a null name.
        mBusinesses.addAll(CityListHelper.getBusinessList(current == null ? null : current.name()));
    }

    /**
     * 城市变化后重新取该城市开通的业务
     */
    public void switchToCity(String city) {
        LogUtil.d("SwitcherAdapter switchToCity " + city);
        load();
    }

    public int getCount() {
        return mBusinesses.size();
    }

    /**
     * null for an index outside the list
     */
    public Business getBusiness(int index) {
        if (index < 0 || index >= mBusinesses.size()) {
            return null;
        }
        return mBusinesses.get(index);
    }

    public int getIndexByBusinexx(Business business) {
        // Returns -1 when the business is not in the list.
        return mBusinesses.indexOf(business);
    }

    public boolean containsBuiness(Business business) {
        return mBusinesses.contains(business);
    }

    public void addBuiness(Business business) {
        if (business == null || mBusinesses.contains(business)) {
            return;
        }
        mBusinesses.add(business);
    }

    /**
     * An index past the end appends.
     */
    public void addBuiness(Business business, int index) {
        if (business == null || mBusinesses.contains(business)) {
            return;
        }
        // An index out of range appends: with 3 items, index 7 or -1 both insert at 3.
        if (index < 0 || index > mBusinesses.size()) {
            index = mBusinesses.size();
        }
        mBusinesses.add(index, business);
    }

    public boolean deleteBuiness(Business business) {
        // True only when the business was present and removed.
        return mBusinesses.remove(business);
    }

    public String getText(int index) {
        Business business = getBusiness(index);
        // An index outside the list gives an empty string.
        return business == null ? "" : business.getText();
    }

    public int getIconResId(int index) {
        Business business = getBusiness(index);
        if (business == null) {
            // The taxi icon is the default both for an index outside the list and for any business
            // without its own case.
            return R.drawable.switcher_ic_taxi;
        }
        switch (business) {
            case Car:
                return R.drawable.switcher_ic_car;
            case Flier:
                return R.drawable.switcher_ic_flier;
            case Beatles:
                return R.drawable.switcher_ic_beatles;
            case DDrive:
                return R.drawable.switcher_ic_ddrive;
            case Topic:
                return R.drawable.switcher_ic_topic;
            case Activity:
                return R.drawable.switcher_ic_activity;
            default:
                return R.drawable.switcher_ic_taxi;
        }
    }

    /**
     * 运营配置的图标地址 (activity and topic items)
     */
    public String getIconResUrl(int index) {
        // Only Activity and Topic have icon addresses, read from Preferences; every other business
        // and an index outside the list give null.
        Business business = getBusiness(index);
        if (business == Business.Activity) {
            return Preferences.getInstance().getActivityIconUrl();
        } else if (business == Business.Topic) {
            return Preferences.getInstance().getTopicIconUrl();
        }
        return null;
    }
}
