/*
 * Shows a two-button info dialog as soon as the activity is created and draws nothing else.
 * Agreeing records the preassemble flag in Preferences and opens MainActivity with the enter_temp
 * extra; refusing closes the activity and exits the app.
 */
package com.didi.frame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.didi.common.config.Preferences;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.ExitHelper;
import com.didi.common.ui.component.CommonDialog;
import com.garvidor.didi.psnger.R;

/**
 * 预装包首次启动的提示: once accepted it is not shown again, and the main page opens with the
 * "enter_temp" extra.
 */
public class PreassembleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogHelper dialog = new DialogHelper(this);
        dialog.setIconType(CommonDialog.IconType.INFO);
        dialog.setButtonType(CommonDialog.ButtonType.TWO);
        // Not cancelable, so the prompt is meant to end only through one of its two buttons.
        dialog.setCancelable(false);
        dialog.setTitleContent(null, getString(R.string.preassemble_notice));
        dialog.setSubmitBtnText(getString(R.string.preassemble_agree));
        dialog.setCancelBtnText(getString(R.string.preassemble_refuse));
        dialog.setListener(new DialogHelper.DialogHelperListener() {
            @Override
            public void submit() {
                // The flag is stored before MainActivity is started, so it is already set whatever
                // the main page does next.
                Preferences.getInstance().setShowedPreassign(true);
                Intent intent = new Intent(PreassembleActivity.this, MainActivity.class);
                intent.putExtra("enter_temp", true);
                startActivity(intent);
                finish();
            }

            @Override
            public void cancel() {
                finish();
                ExitHelper.exit();
            }
        });
        dialog.show();
    }
}
