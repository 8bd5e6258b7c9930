/*
 * Shows the account page inside a web view, with a cancelable loading dialog that closes when a
 * page finishes and an error view plus a toast when loading fails. onCreateView wires everything:
 * it sets up the title bar, then setWebView looks up the views, creates the dialog, configures the
 * web view and starts the load. The WebViewClient callbacks use webView, errorView and
 * progressBar, so they rely on setWebView having run before any page event arrives. The title-bar
 * back button and the system back key both go through back().
 */
package com.didi.common.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.didi.common.base.DidiApp;
import com.didi.common.helper.ToastHelper;
import com.didi.common.net.CommonRequest;
import com.didi.common.ui.component.UiHelper;
import com.didi.common.ui.webview.CommonWebViewEx;
import com.didi.common.util.WindowUtil;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
import com.didi.frame.titlebar.TitleBar;
import com.didi.frame.titlebar.TitleBarHelper;
import com.garvidor.didi.psnger.R;

/**
 * 我的账户
 */
public class CommonMyAccountFragment extends SlideFragment {

    /**
     * Assigned in setWebView; onPageFinished reads its settings, so it must be set before the
     * first page event.
     */
    private CommonWebViewEx webView;

    private View errorView;

    /**
     * Created and shown at once in setWebView and closed in onPageFinished; because it is
     * cancelable, the user can also dismiss it before the page ends.
     */
    private ProgressDialog progressBar;

    /**
     * 通用弹框
     */
    private AlertDialog alertDialog;

    /**
     * 返回
     */
    private View.OnClickListener mOnBackClickListener = new View.OnClickListener() {

        // Plays the click sound first, then takes the same path as the system back key.
        public void onClick(View v) {
            DidiApp.getInstance().playSound(R.raw.sfx_click);
            back();

        }
    };

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Network images stay blocked from setup until a page finishes; clearing the flag here
            // lets them load.
            webView.getSettings().setBlockNetworkImage(false);
            // onPageFinished runs for every page, including links followed inside the view, so the
            // dialog is dismissed only while it is still showing.
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // The error view is made visible here, and no code in this class hides it again.
            showError();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A URL ending in .apk goes to the system through ACTION_VIEW; "a/b.apk?v=1" does not
            // match and loads in this view. Both branches return true, so the WebView never does
            // its own default handling.
            if (url.endsWith(".apk")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }
            view.loadUrl(url);
            return true;
        }

    };

    public CommonMyAccountFragment() {
    }

    /**
     * 返回
     */
    private void back() {
        // Pops the fragment stack, then calls the main activity with index 0.
        FragmentMgr.getInstance().backToPreFragment();
        MainActivity.getActivity().switchLeftView(0);
    }

    /**
     * 设定标题部分
     */
    private void setTitleBar() {
        TitleBar titleBar = TitleBarHelper.getTitleBar();
        titleBar.setLeftDrawable(R.drawable.common_title_bar_btn_back_selector, mOnBackClickListener);
        titleBar.setTitle(R.string.account_title);
        titleBar.hideRight();
        TitleBarHelper.showTitleBar();
    }

    /**
     * 设定web部分
     *
     * @param convertView
     */
    private void setWebView(View convertView) {
        webView = (CommonWebViewEx) convertView.findViewById(R.id.webView);
        errorView = convertView.findViewById(R.id.errorView);
        alertDialog = new AlertDialog.Builder(getActivity()).create();
        // ProgressDialog.show puts the dialog on screen before loading starts.
        progressBar = ProgressDialog.show(getActivity(), null, getString(R.string.driver_info_loading_txt));
        progressBar.setCancelable(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setBlockNetworkImage(true);
        webView.getSettings().setDomStorageEnabled(true);
        // LOAD_NO_CACHE makes each open fetch the page from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The load starts last, after the client and settings are set, so the first page already
        // gets images blocked and its callbacks.
        webView.loadUrl(CommonRequest.getMyAccount());
    }

    /**
     * 显示错误视图
     */
    private void showError() {
        errorView.setVisibility(View.VISIBLE);
        ToastHelper.showLongInfo(R.string.net_fail_tip);
    }

    @Override
    public boolean onBackPressed() {
        back();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the fragment host attaches the returned view.
        View convertView = inflater.inflate(R.layout.account_webview, null);
        UiHelper.shieldTouchEvent(convertView);
        setTitleBar();
        // Must follow inflation, because setWebView finds its views inside convertView.
        setWebView(convertView);
        return convertView;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WindowUtil.resizeRecursively(view);
    }
}
