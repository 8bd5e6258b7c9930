/*
 * Hosts an embedded web page with a progress bar that tracks page loading. loadFoundUrl builds the
 * page address only once. It takes the address either from the preference URL or from the current
 * order's foundUrl, and adds query parameters. The WebViewClient sets mIsLoading and shows or
 * hides the bar as pages start and finish, and onVisibilityChanged reads the same flag to show the
 * bar again after a delay. Tapped links never load in place: .apk links go to an external
 * ACTION_VIEW intent, and other links go to the FoundListener. While the flipper marks the view
 * untouchable, touch events are dropped.
 */
package com.didi.taxi.ui.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.didi.common.base.BaseLayout;
import com.didi.common.config.Preferences;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.ui.component.FlipperView;
import com.didi.common.ui.webview.CommonWebViewEx;
import com.didi.common.ui.webview.WebActivity;
import com.didi.common.ui.webview.WebViewModel;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceDebugLog;
import com.didi.common.util.Utils;
import com.didi.frame.MainActivity;
import com.didi.frame.business.OrderHelper;
import com.didi.game.common.utils.O2OUtils;
import com.didi.taxi.model.TaxiOrder;
import com.garvidor.didi.psnger.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class TaxiWaitForArrivalFoundWebView extends BaseLayout implements FlipperView.FlipperViewTouchableListener {
    public interface FoundListener {
        void onFoundItemClicked(String url);
    }

    private FoundListener mListener;

    @ViewInject(id = R.id.taxi_wait_for_arrival_found_web)
    private CommonWebViewEx mWebView;

    private final WebViewClient mWebClient = new WebViewClient() {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Retries by reloading the current page on any reported load error; no error content
            // is shown.
            view.reload();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // mIsLoading is shared with the delayed check posted in onVisibilityChanged.
            mIsLoading = true;
            show(mLoadingvView);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mIsLoading = false;
            invisible(mLoadingvView);
        }

        // Always returns true, so the WebView never follows a tapped link itself. The .apk check
        // runs first, so package links still open when there is no listener or the tap is a fast
        // repeat.
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            TraceDebugLog.debugLog("TaxiWaitArrivalFoundWebView shouldOverrideUrlLoading:" + url);

            // 添加对下载apk的处理
            if (url.endsWith(".apk")) {
                // Hands the .apk address to the system as a plain view intent instead of loading
                // it in the page.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                MainActivity.getActivity().startActivity(intent);
            } else if (mListener == null || Utils.isFastDoubleClick() || url.contains("wvjbscheme://")) {
                // 桥接协议地址不交给监听处理
                return true;
            } else {
                // Reached only when a listener is set, the tap is not a fast double click and the
                // address has no bridge scheme.
                mListener.onFoundItemClicked(url);
            }
            return true;
        }
    };

    private final WebChromeClient mWebChromeClient = new WebChromeClient() {
        // The empty body means titles reported by the page are ignored.
        public void onReceivedTitle(WebView view, String title) {
        }
    };

    @ViewInject(id = R.id.taxi_wait_for_arrival_found_loading)
    private ProgressBar mLoadingvView;

    private boolean mTouchable = true;
    /**
     * Starts true, so a visibility change before the first onPageStarted still schedules the
     * progress bar.
     */
    private Boolean mIsLoading = true;

    /**
     * 是否已经加载页面, 为了防止多次加载
     */
    private boolean mHashLoadUrl = false;

    public TaxiWaitForArrivalFoundWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TaxiWaitForArrivalFoundWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TaxiWaitForArrivalFoundWebView(Context context) {
        super(context);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.setWebViewClient(mWebClient);

        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBlockNetworkImage(false);
        mWebView.getSettings().setDomStorageEnabled(true);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false without calling super drops the whole gesture, so neither this layout
        // nor the WebView sees it while the flipper has disabled touch.
        if (!mTouchable) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void loadFoundUrl() {
        // 防止多次加载
        if (mHashLoadUrl) {
            return;
        }

        // The flag is set before any URL is built, so later calls return early even when nothing
        // was loaded, for example when the order's foundUrl is empty.
        mHashLoadUrl = true;

        TaxiOrder order = (TaxiOrder) OrderHelper.getSendable();

        // 动态修改还是使用url的方案，参数格式 url?key=value
        if (Preferences.getInstance().getIsNewFound()) {
            // 判断bizGameH5Url是否包含?，如果已经包含了即用"&"，反之使用"?"
            String foundUrl = "";
            // A base address of the form path?a=1 becomes path?a=1&params, and a bare path becomes
            // path?params.
            if(Preferences.getInstance().getBizGameH5Url().contains("?")){
                foundUrl = Preferences.getInstance().getBizGameH5Url()+"&"+
                        O2OUtils.getTaxiBizParams(1, 302);
            }else{
                foundUrl = Preferences.getInstance().getBizGameH5Url()+"?"+
                        O2OUtils.getTaxiBizParams(1, 302);
            }
            mWebView.loadUrl(foundUrl);
        } else {
            if (!TextUtil.isEmpty(order.foundUrl)) {
                // This branch always joins with "&", and it loads nothing when foundUrl is empty.
                mWebView.loadUrl(order.foundUrl + "&" + O2OUtils.getTaxiBizParams(1, 302));
            }
        }

    }

    /**
     * Opens the address in a separate WebActivity rather than in this view, passing the model as
     * the "data_model" extra. The pay-finished parameters are appended directly, with no separator
     * added here.
     */
    public void loadUrl(String url) {
        WebViewModel model = new WebViewModel();
        model.canChangeWebViewTitle = true;
        model.url = url + O2OUtils.getTaxiPayFinishedParams();
        model.isPostBaseParams = false;
        model.isFromBuiness = true;
        Intent intent = new Intent(MainActivity.getActivity(), WebActivity.class);
        intent.putExtra("data_model", model);
        MainActivity.getActivity().startActivity(intent);
    }

    @Override
    protected int onInitLayoutResId() {
        return R.layout.taxi_wait_for_arrival_found_web_view;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Shows the bar again 800 ms after the view becomes visible, and only if loading is still
        // under way by then. A page that finishes within the delay never shows the bar.
        if (visibility == View.VISIBLE && mIsLoading) {
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mIsLoading) {
                        show(mLoadingvView);
                    }
                }
            }, 800);
        }
    }

    public void setListener(FoundListener listener) {
        mListener = listener;
    }

    @Override
    public void setTouchableInFlipper(boolean touchable) {
        mTouchable = touchable;
    }
}
