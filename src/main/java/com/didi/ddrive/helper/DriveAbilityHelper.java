/*
 * Decides from stored preference switches whether designated driving is available in the current
 * city, and shows or hides that business in the switcher to match.
 */
package com.didi.ddrive.helper;

import com.didi.ddrive.preferences.KDPreferenceDrive;
import com.didi.ddrive.preferences.KDPreferenceManager;
import com.didi.frame.FragmentMgr;
import com.didi.frame.business.Business;
import com.didi.frame.business.redirector.RedirectEngine;
import com.didi.frame.switcher.SwitcherHelper;

/**
 * 当前城市的代驾是否可用
 */
public class DriveAbilityHelper {

    /**
     * 代驾开通（bizSwitch 1），或处于预热期并打开了预热页（bizSwitch 2，warmUpSwitch 1）
     */
    public static boolean isDriveSupport() {
        KDPreferenceDrive pref = KDPreferenceManager.getInstance().getKDPreferenceDrive();
        int bizSwitch = pref.getBizSwitch();
        // Example: bizSwitch 2 with warmUpSwitch 0 gives false, and bizSwitch 1 gives true
        // whatever warmUpSwitch holds.
        return bizSwitch == 1 || (bizSwitch == 2 && pref.getWarmUpSwitch() == 1);
    }

    /**
     * 按是否可用显示或隐藏代驾业务；不可用时正在代驾首页则切回出租车
     */
    public static void checkDDriveIsOpen() {
        if (!isDriveSupport()) {
            // When the drive home page is in front, the app first redirects and switches to taxi,
            // and only then hides the drive business.
            if (FragmentMgr.getInstance().isDDriveRealtimeFragment()) {
                RedirectEngine.switchForOut(Business.DDrive, Business.Taxi);
                SwitcherHelper.switchTo(Business.Taxi);
            }
            SwitcherHelper.hideBusiness(Business.DDrive);
        } else {
            SwitcherHelper.showBusiness(Business.DDrive);
        }
    }
}
