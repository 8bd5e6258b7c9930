/*
 * Shows the user-agreement menu, in which each of four rows opens a web page in WebActivity.
 * onCreateView sets up the title bar, then initViews finds the rows, then setListeners attaches
 * one shared listener; setListeners must come after initViews, or the fields are still null. On a
 * tap, the listener builds a WebViewModel holding that row's title and URL and passes it to
 * WebActivity under the extra "data_model". The title-bar back button plays a click sound and then
 * pops the fragment, while the system back key pops it without a sound.
 */
package com.didi.common.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.didi.common.base.DidiApp;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.ui.webview.WebActivity;
import com.didi.common.ui.webview.WebViewModel;
import com.didi.common.util.Constant;
import com.didi.common.util.WindowUtil;
import com.didi.frame.FragmentMgr;
import com.didi.frame.titlebar.TitleBar;
import com.didi.frame.titlebar.TitleBarHelper;
import com.garvidor.didi.psnger.R;

/**
 * 特派 用户协议页面
 */
public class CommonUserAgreeFragment extends SlideFragment {
    /**
     * 特殊说明
     */
    private View mSpicalStatment;

    /**
     * 名词定义
     */
    private View mNounDefined;

    /**
     * 风险提示
     */
    private View mRiskTips;

    /**
     * 特殊提示
     */
    private View mSpicalTips;

    /**
     * 返回监听
     */
    private OnClickListener mBackListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            DidiApp.getInstance().playSound(R.raw.sfx_click);
            FragmentMgr.getInstance().backToPreFragment();
        }
    };

    /**
     * 初始化组件
     *
     * @param phoneRootView
     */
    private void initViews(View phoneRootView) {
        // 特殊提示
        mSpicalTips = phoneRootView.findViewById(R.id.layout_speical_tips);
        // 名词定义
        mNounDefined = phoneRootView.findViewById(R.id.layout_noun_defined);
        // 风险提示
        mRiskTips = phoneRootView.findViewById(R.id.layout_risk_tips);
        // 特殊说明
        mSpicalStatment = phoneRootView.findViewById(R.id.layout_speical_statement);
    }

    /**
     * 设置监听器
     */
    private void setListeners() {
        // All four rows share one listener, which picks the page by view id, so a new row needs
        // both a line here and a case in onClickListener.
        mSpicalTips.setOnClickListener(onClickListener);
        mNounDefined.setOnClickListener(onClickListener);
        mRiskTips.setOnClickListener(onClickListener);
        mSpicalStatment.setOnClickListener(onClickListener);
    }

    /**
     * 设置标题
     */
    private void setTitleBar() {
        // The title bar is shown before it is changed, so the new back button and title apply to a
        // visible bar.
        TitleBarHelper.showTitleBar();
        TitleBar titleBar = TitleBarHelper.getTitleBar();
        titleBar.setLeftDrawable(R.drawable.common_title_bar_btn_back_selector, mBackListener);
        titleBar.setTitle(R.string.car_user_agreement);
    }

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each tap builds a new model, so no title or URL carries over from an earlier tap.
            WebViewModel model = new WebViewModel();
            // Only the four row ids get this listener, so each tap matches one case; an id with no
            // case would still start WebActivity with an unfilled model.
            switch (v.getId()) {
                case R.id.layout_speical_tips:
                    model.title = ResourcesHelper.getString(R.string.speical_tips);
                    model.url = Constant.SPEICAL_TIPS_WEB_URL;
                    break;
                case R.id.layout_noun_defined:
                    model.title = ResourcesHelper.getString(R.string.noun_defined);
                    model.url = Constant.NOUN_DEFINED_WEB_URL;
                    break;
                // For example, tapping the risk row gives the title from R.string.risk_tips and
                // the URL Constant.RISK_NOTIFY_WEB_URL.
                case R.id.layout_risk_tips:
                    model.title = ResourcesHelper.getString(R.string.risk_tips);
                    model.url = Constant.RISK_NOTIFY_WEB_URL;
                    break;
                case R.id.layout_speical_statement:
                    model.title = ResourcesHelper.getString(R.string.speical_statement);
                    model.url = Constant.SPECIAL_STATEMENT_WEB_URL;
                    break;
            }
            Intent intent = new Intent(getActivity(),
                    WebActivity.class);
            // Intent.putExtra only takes an object that is Serializable or Parcelable, so
            // WebViewModel must stay one of them; WebActivity reads it back by the key
            // "data_model".
            intent.putExtra("data_model", model);
            startActivity(intent);
        }
    };

    @Override
    public boolean onBackPressed() {
        // Unlike mBackListener, no click sound is played here.
        FragmentMgr.getInstance().backToPreFragment();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the fragment host attaches the returned view.
        final View phoneRootView = inflater.inflate(R.layout.car_user_agreement, null);

        setTitleBar();
        initViews(phoneRootView);
        setListeners();

        return phoneRootView;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WindowUtil.resizeRecursively(view);
    }
}
