/*
 * Checks whether location use is limited before a location-dependent step and, if it is, shows a
 * one-button dialog explaining so. The caller gets false only in that case; a device model
 * containing "huawei" in any letter case always gets true without the check.
 */
package com.didi.beatles.helper;

import android.content.Context;
import android.location.LocationManager;

import com.didi.common.helper.DialogHelper;
import com.didi.common.ui.component.CommonDialog;
import com.didi.common.util.Utils;
import com.didi.soso.location.LocationController;
import com.garvidor.didi.psnger.R;

import com.didi.common.util.TextUtil;

public class BtsPermissionUtils {
    public static boolean checkAndShowLocationPermission(Context context, String content) {
        // Null or empty content falls back to a built-in default message.
        if (TextUtil.isEmpty(content)) {
            content = "您需要打开定位权限，才可以继续哦！";
        }
        if(Utils.getModel().toLowerCase().contains("huawei")){
            return true;
        }
        if(LocationController.getInstance().isLocateLimit()){
            showAlert(context, content);
            return false;
        }else {
            return true;
        }
    }

    /**
     * The result reflects only whether the GPS provider is enabled.
     */
    private static boolean isGpsOPen(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        // 通过GPS卫星定位
        boolean gps = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        // 通过WLAN或移动网络确定的位置
        boolean network = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps) { // 判断是否开启GPS
            return true;
        } else {
            return false;
        }
    }
    private static void showAlert(Context context, String content){
        DialogHelper dialogHelper = new DialogHelper(context);
        dialogHelper.setTitleContent("", content);
        dialogHelper.setButtonType(CommonDialog.ButtonType.ONE);
        dialogHelper.setSubmitBtnText(R.string.bts_i_got_it);
        // Both overrides only call the base behavior, so the dialog acts as DialogHelper does by
        // default.
        dialogHelper.setListener(new DialogHelper.DialogHelperListener() {
            @Override
            public void cancel() {
                super.cancel();
            }

            @Override
            public void submit() {
                super.submit();
            }
        });
        dialogHelper.show();
    }
}
