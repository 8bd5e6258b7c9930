/*
 * Switches back to the business saved in preferences when the remember-tab setting equals 1. It
 * redirects away from the current business first and then makes the saved one current. Nothing
 * happens if the saved value matches no business or that business is already current.
 */
package com.didi.common.helper;

import com.didi.common.config.Preferences;
import com.didi.common.util.LogUtil;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.redirector.RedirectEngine;

/**
 * 启动定位完成后回到上次使用的业务（配置打开“记住业务”时）
 */
public class BusinessHelper {

    public static void toBusiness() {
        Preferences pref = Preferences.getInstance();
        if (pref.getTabMemory() != 1) {
            return;
        }
        int value = pref.getSwitcherPannel();
        Business target = null;
        // The loop does not stop at a match, so if several businesses share the value, the last
        // one wins.
        for (Business business : Business.values()) {
            if (business.getIntValue() == value) {
                target = business;
            }
        }
        Business current = OrderHelper.getBusiness();
        if (target == null || target == current) {
            return;
        }
        LogUtil.d("BusinessHelper", "back to last business " + target);
        RedirectEngine.switchForOut(current, target);
        OrderHelper.switchTo(target);
    }
}
