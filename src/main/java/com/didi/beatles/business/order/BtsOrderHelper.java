/*
 * Builds a two-button confirmation dialog that opens the driver authentication web page on
 * confirm.
 */
package com.didi.beatles.business.order;

import android.app.Activity;

import com.didi.beatles.ui.activity.h5.BtsDriverAuthWebActivity;
import com.didi.common.helper.DialogHelper;
import com.didi.common.ui.component.CommonDialog;
import com.garvidor.didi.psnger.R;

public class BtsOrderHelper {

    /**
     * 未认证车主抢单时（errno 20006）提示去认证，确认后打开车主认证页
     */
    public static void showDriverAuthDialog(final Activity activity) {
        // A null or finishing activity returns without building a dialog.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        DialogHelper dialogHelper = new DialogHelper(activity);
        // An empty title, with the auth prompt as the content.
        dialogHelper.setTitleContent("", activity.getString(R.string.bts_driver_auth_dialog_content));
        dialogHelper.setButtonType(CommonDialog.ButtonType.TWO);
        dialogHelper.setSubmitBtnText(R.string.bts_driver_auth_dialog_go);
        dialogHelper.setCancelBtnText(R.string.bts_common_cancel);
        dialogHelper.setListener(new DialogHelper.DialogHelperListener() {
            @Override
            public void submit() {
                // The base submit runs first, then the auth page opens from the same activity.
                super.submit();
                BtsDriverAuthWebActivity.startActivity(activity);
            }
        });
        dialogHelper.show();
    }
}
