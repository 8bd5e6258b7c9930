/*
 * Renders the About screen: onCreateView inflates the layout, puts a back button and title on the
 * title bar from TitleBarHelper, and wires three taps. The contact entry and the version entry
 * each open WebActivity with a WebViewModel carrying a title and a URL, and the version URL is
 * built from the current app version. Ten quick taps on the slogan image flip a string flag kept
 * by BtsSharedPrefsMgr between "true" and "false", but only when a file exists at that manager's
 * path. Back, from the title bar or the system key, returns to the previous fragment through
 * FragmentMgr.
 */
package com.didi.common.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.didi.beatles.helper.BtsSharedPrefsMgr;
import com.didi.common.base.DidiApp;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.ui.webview.WebActivity;
import com.didi.common.ui.webview.WebViewModel;
import com.didi.common.util.Constant;
import com.didi.common.util.Utils;
import com.didi.common.util.WindowUtil;
import com.didi.frame.FragmentMgr;
import com.didi.frame.titlebar.TitleBar;
import com.didi.frame.titlebar.TitleBarHelper;
import com.garvidor.didi.psnger.R;

import java.io.File;

/**
 * About fragment.
 */
public class CommonAboutFragment extends SlideFragment {

    private View.OnClickListener mBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DidiApp.getInstance().playSound(R.raw.sfx_click);
            FragmentMgr.getInstance().backToPreFragment();
        }
    };

    private View.OnClickListener mContactUsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DidiApp.getInstance().playSound(R.raw.sfx_click);
            WebViewModel model = new WebViewModel();
            model.title = ResourcesHelper.getString(R.string.contact_us);
            model.url = Constant.TAXI_USER_ITEMS_WEB_URL;
            // The model travels under the data_model extra, the same key the version entry uses.
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("data_model", model);
            startActivity(intent);
        }
    };

    private View mContactUs;

    private View mVersionIntroduction;

    private View.OnClickListener mVersionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WebViewModel model = new WebViewModel();
            model.title = getResources().getString(R.string.version_introduction);
            // The page name is the version string plus .html, so version 3.2 would load the base
            // URL followed by 3.2.html.
            model.url = Constant.VERSION_INTRODUCTION_WEB_URL + Utils.getCurrentVersion() + ".html";
            Intent intent = new Intent(CommonAboutFragment.this.getActivity(), WebActivity.class);
            intent.putExtra("data_model", model);
            CommonAboutFragment.this.startActivity(intent);
        }
    };

    private ImageView mICslogan;

    private void initViews(final View root) {
        mContactUs = root.findViewById(R.id.layout_contact_us);
        mContactUs.setOnClickListener(mContactUsListener);

        mVersionIntroduction = root.findViewById(R.id.layout_version_introduction);
        mVersionIntroduction.setOnClickListener(mVersionListener);

        // The slogan image carries the hidden ten-tap toggle.
        mICslogan = (ImageView) root.findViewById(R.id.ic_slogan);
        mICslogan.setOnClickListener(icsClickListener);
    }

    private void setTitleBar() {
        TitleBarHelper.showTitleBar();
        TitleBar titleBar = TitleBarHelper.getTitleBar();
        titleBar.setLeftDrawable(
                R.drawable.common_title_bar_btn_back_selector,
                mBackListener);
        titleBar.setTitle(R.string.about);
    }

    /**
     * 连续快速点击十次图标，切换修改器模式
     */
    private View.OnClickListener icsClickListener = new View.OnClickListener() {

        // The tap count and time are fields of the anonymous listener, so they persist between
        // taps for as long as this fragment keeps the listener.
        private int count = 0;
        /**
         * 最后一下点击时间
         */
        private long lastTime = 0;

        @Override
        public void onClick(View v) {
            // The first tap of a run only records its time.
            if (count == 0) {
                lastTime = System.currentTimeMillis();
                count++;
            } else if (count < 9) {
                long currentTime = System.currentTimeMillis();
                // 两次点击间隔在500ms以内
                if (currentTime - lastTime < 500) {
                    lastTime = currentTime;
                    count++;
                } else {
                    // A slow tap starts a new run and counts as its first tap, so any gap of 500
                    // ms or more stops the sequence from finishing.
                    count = 1;
                    lastTime = System.currentTimeMillis();
                }
            } else {
                // The count reaches 9 after the ninth tap, so the tenth tap lands here. Its own
                // gap is not checked, and the run is reset before anything else happens.
                count = 0;
                lastTime = 0;
                File file = new File(BtsSharedPrefsMgr.getInstance().getFilePath());
                // Without the file, the flag is left untouched and only a message is shown.
                if (!file.exists()) {
                    ToastHelper.showLongInfo("需要先安装怡马修改器才能开启此模式");
                    return;
                }
                // Only the exact stored string false counts as off. Any other value is treated as
                // on and switched to false.
                if (BtsSharedPrefsMgr.getInstance().getChangeIPFlag().equals("false")) {
                    BtsSharedPrefsMgr.getInstance().putChangeIPFlag("true");
                    ToastHelper.showLongInfo("开启修改器模式");
                } else {
                    ToastHelper.showLongInfo("关闭修改器模式");
                    BtsSharedPrefsMgr.getInstance().putChangeIPFlag("false");
                }
            }
        }
    };

    @Override
    public boolean onBackPressed() {
        // Returning true marks the back key as handled after going to the previous fragment.
        FragmentMgr.getInstance().backToPreFragment();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's XML layout params are not applied here.
        View root = inflater.inflate(R.layout.about, null);

        setTitleBar();

        initViews(root);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scales the finished view tree through WindowUtil.
        WindowUtil.resizeRecursively(view);
    }
}
