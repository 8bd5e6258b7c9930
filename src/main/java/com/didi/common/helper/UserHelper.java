/*
 * Answers login state from the stored token and rebuilds the saved home and company addresses from
 * Preferences. An address counts as saved only when its stored name is non-empty.
 */
package com.didi.common.helper;

import com.didi.common.config.Preferences;
import com.didi.common.model.Address;
import com.didi.common.util.TextUtil;
import com.didi.frame.FragmentMgr;

/**
 * 登录状态和常用地址
 */
public class UserHelper {

    public static boolean hasLogin() {
        return !Preferences.getInstance().isEmptyToken();
    }

    /**
     * 没登录时打开登录页并返回 false
     */
    public static boolean checkLogin() {
        if (hasLogin()) {
            return true;
        }
        // Side effect: the login screen opens, so on false callers should simply stop their
        // action.
        FragmentMgr.getInstance().showLoginFragment();
        return false;
    }

    public static boolean hasHomeAddress() {
        return !TextUtil.isEmpty(Preferences.getInstance().getHomeName());
    }

    public static boolean hasCompanyAddress() {
        return !TextUtil.isEmpty(Preferences.getInstance().getCompanyName());
    }

    /**
     * 首选项里保存的家，没有时为 null
     */
    public static Address getHomeAddress() {
        // A missing name means no saved address, even when coordinates are stored.
        if (!hasHomeAddress()) {
            return null;
        }
        Preferences pref = Preferences.getInstance();
        return createAddress(pref.getHomeName(), pref.getHomeAddr(), pref.getHomeLatitude(),
                pref.getHomeLongitude(), Address.TYPE_HOME);
    }

    public static Address getCompanyAddress() {
        if (!hasCompanyAddress()) {
            return null;
        }
        Preferences pref = Preferences.getInstance();
        return createAddress(pref.getCompanyName(), pref.getCompanyAddr(), pref.getCompanyLatitude(),
                pref.getCompanyLongitude(), Address.TYPE_COMPANY);
    }

    /**
     * setName fills displayName. city and cityId come from LocationHelper's current location, not
     * from where the address lies. The type passed by the two callers makes isHome or isCompany
     * true.
     */
    private static Address createAddress(String name, String addr, String lat, String lng, int type) {
        Address address = new Address();
        address.setName(name);
        address.setAddress(addr);
        address.lat = lat;
        address.lng = lng;
        address.setType(type);
        address.setCity(LocationHelper.getCurrentCity());
        address.cityId = LocationHelper.getCurrentCityId();
        return address;
    }
}
