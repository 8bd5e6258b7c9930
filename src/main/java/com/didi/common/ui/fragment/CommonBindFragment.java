/*
 * Shows a binding screen where one button links or unlinks the Sina Weibo account through
 * ShareSDK. onCreateView sets up the shared title bar, inflates the layout, caches the buttons and
 * paints their state, then attaches the click listener. A click on the Sina button takes one of
 * two paths. If the account is not yet authorized, it starts ShareSDK authorization, and the
 * callbacks post their toast, stored flag and button refresh through mHandler. If it is already
 * authorized, it removes the account and clears the flag at once. updateButtonState is where
 * ShareSDK's validity check is turned into the button's text, color and background.
 */
package com.didi.common.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.didi.common.base.BaseApplication;
import com.didi.common.base.DidiApp;
import com.didi.common.config.PhoneStatusConfig;
import com.didi.common.config.Preferences;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.ui.component.Share;
import com.didi.common.ui.component.UiHelper;
import com.didi.common.util.WindowUtil;
import com.didi.frame.FragmentMgr;
import com.didi.frame.titlebar.TitleBar;
import com.didi.frame.titlebar.TitleBarHelper;
import com.garvidor.didi.psnger.R;

import java.util.HashMap;

import x.Button;

public class CommonBindFragment extends SlideFragment {

    private Button btnSina;
    private Button btnTencent;

    /**
     * The title bar's back arrow and the hardware back key (onBackPressed) both go back to the
     * previous fragment through FragmentMgr.
     */
    private View.OnClickListener mBackListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            FragmentMgr.getInstance().backToPreFragment();
        }
    };

    /**
     * Built with no Looper argument, so it binds to the Looper of the thread that creates the
     * fragment. The ShareSDK callbacks post their view work here, whichever thread calls them.
     */
    Handler mHandler = new Handler();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onBackPressed() {
        FragmentMgr.getInstance().backToPreFragment();
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WindowUtil.resizeRecursively(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params are not resolved against
        // container. The title bar is set up before the views are bound.
        View bind = inflater.inflate(R.layout.binding, null);
        // initViews must run before setListeners, because setListeners uses btnSina and
        // btnTencent, which stay null until initViews finds them.
        setTitleBar();
        initViews(bind);
        setListeners();
        return bind;
    }

    private void initViews(View bind) {
        // 屏蔽非bindLayout区域的事件
        UiHelper.shieldTouchEvent(bind.findViewById(R.id.bindLayout));
        btnSina = (Button)bind.findViewById(R.id.btnSina);
        btnTencent = (Button)bind.findViewById(R.id.btnTencent);
        // Paints the Sina button from the current ShareSDK state straight away, so opening the
        // screen while already authorized shows the unbind label.
        updateButtonState();
    }

    private void setListeners() {
        btnSina.setOnClickListener(onClickListener);
        btnTencent.setOnClickListener(onClickListener);
    }

    private void setTitleBar() {
    	TitleBar titleBar = TitleBarHelper.getTitleBar();
    	titleBar.setLeftDrawable(R.drawable.common_title_bar_btn_back_selector, mBackListener);
    	titleBar.setTitle(R.string.binding);
    	titleBar.hideRight();

    	TitleBarHelper.showTitleBar();
    }
    
    /**
     * Both buttons share this listener. Every click plays the sound, but only the btnSina id leads
     * to any bind or unbind work.
     */
    View.OnClickListener  onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DidiApp.getInstance().playSound(R.raw.sfx_click);
            // The platform is fetched on every click. isValid picks the branch: not authorized
            // goes to authorize, authorized goes to removeAccount.
            Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
            if (v.getId() == R.id.btnSina) {
                if (!platform.isValid()) {
                    // 如果未授权，那就先授权
                    // 授权回调监听器
                    platform.setPlatformActionListener(new PlatformActionListener() {

                        @Override
                        public void onError(Platform plat, int action, Throwable throwable) {
                            mHandler.post(new Runnable() {
                                public void run() {
                                    Toast.makeText(BaseApplication.getAppContext(), "绑定失败:" + throwable.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                        @Override
                        public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
                            mHandler.post(new Runnable() {
                                public void run() {
                                    // The binding flag is stored per phone number taken from
                                    // Preferences, so it belongs to whichever phone is currently
                                    // stored.
                                    String phone = Preferences.getInstance().getPhone();
                                    PhoneStatusConfig.getInstance().setPhoneBingWeiboStatus(phone, true);
                                    Toast.makeText(BaseApplication.getAppContext(), "绑定成功",
                                            Toast.LENGTH_LONG).show();
                                    updateButtonState();
                                }
                            });
                        }

                        @Override
                        public void onCancel(Platform plat, int action) {
                            mHandler.post(new Runnable() {
                                public void run() {
                                    // A cancelled authorization stores no flag; it only repaints
                                    // the button from what isValid reports now.
                                    updateButtonState();
                                }
                            });
                        }
                    });
                    // authorize gives no result here; the outcome arrives later through one of the
                    // three listener methods set just above.
                    platform.authorize();
                } else {
                    // Unbinding completes within the click: the account is removed, the phone's
                    // flag is set to false and the button is repainted.
                    platform.removeAccount();
                    String phone = Preferences.getInstance().getPhone();
                    PhoneStatusConfig.getInstance().setPhoneBingWeiboStatus(phone, false);
                    updateButtonState();
                }
            }
        }

    };
    Share.ShareFriends shareFriends = new Share.ShareFriends() {

        @Override
        public void bindSinaFailed() {
            btnSina.setBackgroundResource(R.drawable.common_btn_orange_selector);
            btnSina.setTextColor(ResourcesHelper.getColor(R.color.white));
        }

        @Override
        public void bindTencentFailed() {
            btnTencent.setTextColor(ResourcesHelper.getColor(R.color.white));
            btnTencent.setBackgroundResource(R.drawable.common_btn_orange_selector);
        }

        @Override
        public void getSinaFriends() {
            btnSina.setText(ResourcesHelper.getString(R.string.unbinding));
        }

        @Override
        public void getTencentFriends() {
            btnTencent.setText(ResourcesHelper.getString(R.string.unbinding));
        }

        @Override
        public void shareSina() {
        }

        @Override
        public void shareTencent() {
        }

        @Override
        public void unBindSinaFailed() {
        }

        @Override
        public void unBindSinaSucc() {
            btnSina.setText(ResourcesHelper.getString(R.string.binding));
        }

        @Override
        public void unBindTencentFailed() {
        }

        @Override
        public void unBindTencentSucc() {
            btnTencent.setText(ResourcesHelper.getString(R.string.binding));
        }

    };
    /**
     * Example: after a successful authorize, isValid is true, so the button shows the unbinding
     * string with dark gray text on a white background. After removeAccount, it falls back to the
     * binding string with white text on orange. A null platform is treated like an unauthorized
     * one.
     */
    private void updateButtonState() {

        Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
        if ((null != platform) && platform.isValid()) {
            btnSina.setText(ResourcesHelper.getString(R.string.unbinding));
            btnSina.setTextColor(ResourcesHelper.getColor(R.color.dark_gray));
            btnSina.setBackgroundResource(R.drawable.common_btn_white_selector);
        } else {
            btnSina.setText(ResourcesHelper.getString(R.string.binding));
            btnSina.setTextColor(ResourcesHelper.getColor(R.color.white));
            btnSina.setBackgroundResource(R.drawable.common_btn_orange_selector);
        }
    }
}
