/*
 * Activity for a single virtual-number switch, with a message taken from Constant.virutalMobile.
 * The switch state is stored in Preferences as 1 when on and 2 when off. When isSupport() is
 * false, the switch is shown off and has no listener, so toggling it stores nothing. Entry and
 * exit both use slide animations, and each onResume passes the screen size in pixels to the
 * switch.
 */
package com.didi.common.ui.fragment;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;

import com.didi.common.base.BaseActivity;
import com.didi.common.base.DidiApp;
import com.didi.common.config.Preferences;
import com.didi.common.richtextview.RichTextView;
import com.didi.common.ui.component.SwitchBar;
import com.didi.common.util.Constant;
import com.didi.common.util.TraceLog;
import com.didi.common.util.Utils;
import com.didi.frame.titlebar.TitleBar;
import com.garvidor.didi.psnger.R;

public class CommonVirtualMobileActivity extends BaseActivity {

    private TitleBar titleBar;

    /**
     * 专车隐号
     */
    private SwitchBar switchbarVirtual;

    private RichTextView tvVirtualMessage;

    /**
     * 返回
     */
    private OnClickListener mBackListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            DidiApp.getInstance().playSound(R.raw.sfx_click);
            back();
        }
    };

    /**
     * 返回
     */
    private void back() {
        // overridePendingTransition runs right after finish, so closing uses the slide-back
        // animations instead of the default ones.
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    /**
     * 初始化组件
     */
    private void initViews() {
        switchbarVirtual = (SwitchBar) findViewById(R.id.switchbar_virtual);

        // Only a stored value of exactly 1 shows the switch as on; 2 or any other value shows it
        // off.
        if (Constant.virutalMobile.isSupport()) {
            switchbarVirtual
                    .setChecked(Preferences.getInstance().getVirtualStatus() == 1);
            switchbarVirtual.setOnChangedListener(switchVirtualListener);
        } else {
            switchbarVirtual.setChecked(false);
            // With no listener, toggling while unsupported neither writes the preference nor logs
            // an event.
            switchbarVirtual.setOnChangedListener(null);
        }

        tvVirtualMessage = (RichTextView) findViewById(R.id.virtual_message);
        tvVirtualMessage.setVisibility(View.VISIBLE);
        tvVirtualMessage.setText(Constant.virutalMobile.message);
        // switchbar点击区域增大
        Utils.enlargeHitRect(switchbarVirtual, 200);
    }

    private SwitchBar.OnChangedListener switchVirtualListener = new SwitchBar.OnChangedListener() {
        @Override
        public void OnChanged(SwitchBar switchBar, boolean isCheck) {
            // Turning the switch on stores 1 and off stores 2; each change logs the custom event
            // "pgxtelpt" with value true or false.
            if (isCheck) {
                TraceLog.addLogByCustom("pgxtelpt", "[value=true]");
                Preferences.getInstance().setVirtualStatus(1);
            } else {
                Preferences.getInstance().setVirtualStatus(2);
                TraceLog.addLogByCustom("pgxtelpt", "[value=false]");
            }

            // The click sound plays only when the switch is turned on.
            if (isCheck) {
                DidiApp.getInstance().playMustSound(R.raw.sfx_click);
            }
        }
    };

    /**
     * 设置标题
     */
    private void setTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.common_title_bar);
        titleBar.setTitle(R.string.virtual_switch);
        titleBar.setLeftDrawable(R.drawable.common_title_bar_btn_back_selector,
                mBackListener);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the activity closes only through back() and its
        // exit animation.
        back();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_virtualmobile_fragment);
        // Called right after setContentView, so the activity enters with the slide-in animations.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

        // Both steps look up views, so they must follow setContentView.
        setTitleBar();
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 获取屏幕的长和宽
        DisplayMetrics displaysMetrics = new DisplayMetrics();
        // Fills the metrics of the default display; on a 1080 by 1920 screen, the switch receives
        // 1080 and 1920 on every resume.
        getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
        switchbarVirtual.setXprefValue(displaysMetrics.widthPixels,
                displaysMetrics.heightPixels);
    }
}
