package com.didi.car.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import com.didi.car.model.CarShareCouponInfo;
import com.didi.car.model.CarVoucherInfo;
import com.didi.car.net.CarRequest;
import com.didi.common.base.BaseActivity;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.ui.component.UiHelper;
import com.didi.common.ui.webview.CommonWebViewEx;
import com.didi.common.util.Constant;
import com.didi.common.util.TraceLog;
import com.didi.common.util.Utils;
import com.didi.common.util.WindowUtil;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.titlebar.TitleBar;
import com.didi.taxi.ui.component.ShareView;
import com.garvidor.didi.psnger.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import com.didi.common.util.TextUtil;

@SuppressLint("SetJavaScriptEnabled")
public class CarCouponsListActivity extends BaseActivity implements ShareView.ShareListener {

    public static final String WEB_VIEW_URL = "web_view_url";
    public static final String WEB_VIEW_TITLE = "web_view_titile";
    public static final String DISPLAY_TYPE = "display_type";
    public static final String TICKET_RESULT_SCHEMA = "dcq://udache";
    /**
     * Query keys of a ticket-selection link; filterUrl reads values by position, so they must
     * appear in the order id, name, amount.
     */
    public static final String TICKET_ID = "dcq_id";
    public static final String TICKET_NAME = "name";
    public static final String TICKET_AMOUNT = "amount";

    public static final int FROM_MENU = 1;

    private TitleBar mTitleBar;
    private CommonWebViewEx webView;
    private View errorView;
    /**
     * Default page and title, kept only when the intent carries no extras.
     */
    private String webUrl = CarRequest.getPiceRuleUrl(OrderHelper.getBusiness() == Business.Flier ? 1 : 0);
    private int title = R.string.estimate_price_valuation_rules;
    /**
     * Display mode from the intent; 3 means share mode, which enables the share button and loads
     * the share data.
     */
    private int from;
    private boolean isCanceled = false;
    private CarVoucherInfo mCarVoucherInfo;

    private CarShareCouponInfo shareInfo;
    /**
     * The share popup while it is showing, null otherwise; showShareView checks it so only one is
     * open at a time.
     */
    private PopupWindow mPopWin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.car_valuation_rule_web);
        initViews();
        getIntentFromData();
        setTitleBar();
        setWebView();
        TraceLog.addLog("wanliu_price_rule_click");
    }

    private void initViews() {
        mTitleBar = (TitleBar) findViewById(R.id.layout_bar);
        webView = (CommonWebViewEx) findViewById(R.id.webView);
        errorView = findViewById(R.id.errorView);
    }

    private void getIntentFromData() {
        // When any extras exist, all three values are replaced, so a missing key gives 0 or null
        // rather than the defaults above.
        if (getIntent().getExtras() != null) {
            title = getIntent().getExtras().getInt(WEB_VIEW_TITLE);
            webUrl = getIntent().getExtras().getString(WEB_VIEW_URL);
            from = getIntent().getExtras().getInt(DISPLAY_TYPE);
            if (from == 3) {
                shareInfo = (CarShareCouponInfo) getIntent().getExtras().getSerializable("param_car_pink_data");
            }
        }
    }

    private void setTitleBar() {
        if (mTitleBar != null && mTitleBar.getVisibility() == View.VISIBLE) {
            mTitleBar.setTitle(title);
            mTitleBar.setLeftDrawable(R.drawable.common_title_bar_btn_back_selector, backListener);
            setTitleBarRightTxt();
        }
    }

    private void setTitleBarRightTxt() {
        // Also called after back navigation, so the right button matches the title that was
        // restored.
        if (from == 3) {
            mTitleBar.setRightText(R.string.share, rightListener);
        } else if (title == R.string.my_ticket_title) {
            mTitleBar.setRightText(R.string.my_ticket_rules, rightListener);
        } else {
            mTitleBar.hideRight();
        }
    }

    private void setWebView() {
        // Cancelable loading dialog, removed in onPageFinished or onDestroy.
        DialogHelper.loadingDialog(CarCouponsListActivity.this,
                ResourcesHelper.getString(R.string.driver_info_loading_txt), true, null);

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setBlockNetworkImage(true);// 把图片加载放在最后来加载渲染
        webView.getSettings().setDomStorageEnabled(true);
        // Pages are always fetched from the network, never from the WebView cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl(webUrl);
    }

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Reaching the rules page by any route retitles the screen and hides the right button,
            // as the rules page offers no further action.
            if (url.equals(Constant.MY_TICKET_RULES_WEB_URL)) {
                mTitleBar.setTitle(R.string.my_ticket_rules);
                mTitleBar.hideRight();
            }
            webView.getSettings().setBlockNetworkImage(false);// 加载完所有的内容再加载图片
            DialogHelper.removeLoadingDialog();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Errors arriving while the activity is closing are ignored, so no error view or toast
            // shows on the way out.
            if (isFinishing()) {
                return;
            }
            showError();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links ending in ".apk" are handed to the system with ACTION_VIEW instead of loading
            // in the page.
            if (url.endsWith(".apk")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                CarCouponsListActivity.this.startActivity(intent);
                return true;
            }

            // Returning true for every URL keeps navigation here: filterUrl either consumes the
            // link or loads it explicitly in the same view.
            filterUrl(view, url);
            return true;

        }

    };

    private void filterUrl(WebView view, String url) {
        if (url.startsWith(TICKET_RESULT_SCHEMA)) {
            if (url.contains(TICKET_ID)) {
                String id = url.substring(url.indexOf(TICKET_ID) + TICKET_ID.length() + 1, url.indexOf("name") - 1);
                String name = url
                        .substring(url.indexOf(TICKET_NAME) + TICKET_NAME.length() + 1, url.indexOf("amount") - 1);
                String amount = url.substring(url.indexOf(TICKET_AMOUNT) + TICKET_AMOUNT.length() + 1, url.length());
                mCarVoucherInfo = new CarVoucherInfo();
                mCarVoucherInfo.ticketId = id;
                try {
                    // The name is URL-decoded as UTF-8, so "A%20B" becomes "A B"; an empty name is
                    // stored as "".
                    if (!TextUtil.isEmpty(name))
                        mCarVoucherInfo.ticketName = URLDecoder.decode(name, "UTF-8");
                    else
                        mCarVoucherInfo.ticketName = "";
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                mCarVoucherInfo.ticketAmount = amount;
                finishWithResult();
            } else {
                // A ticket-scheme link without an id closes the screen without setting a result.
                finish();
            }
        } else {
            view.loadUrl(url);
        }

    }

    /**
     * Returns the chosen ticket to the caller under "car_ticket" and closes.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("car_ticket", mCarVoucherInfo);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showError() {
        UiHelper.show(errorView);
        ToastHelper.showLongInfo(R.string.net_fail_tip);
    }

    @Override
    public void finish() {
        // Every close path, including finishWithResult, dismisses the share popup and plays the
        // reverse slide animation.
        super.finish();
        closePopWin();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closePopWin();
        DialogHelper.removeLoadingDialog();
        // The WebView is emptied and destroyed after the popup and loading dialog are cleared.
        webView.removeAllViews();
        webView.destroy();
    }

    private View.OnClickListener backListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            back();
        }
    };

    private View.OnClickListener rightListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // While offline the right button only shows a toast.
            if (!Utils.isNetworkConnected()) {
                ToastHelper.showLongInfo(R.string.net_fail_tip);
                return;
            }

            if (from == 3) {
                TraceLog.addLog(OrderHelper.getBusinessFlierStr() + "wanliu_share_love_button_click");
                showShareView();
            } else {
                // Outside share mode the button opens the rules page; onPageFinished then retitles
                // the screen.
                webView.loadUrl(Constant.MY_TICKET_RULES_WEB_URL);
            }
        }
    };

    private void showShareView() {
        // Nothing is shown without share data, and a popup already open is not stacked.
        if (shareInfo == null || mPopWin != null) {
            return;
        }

        ShareView shareView = new ShareView(this);
        shareView.setBackgroundColor(ResourcesHelper.getColor(R.color.menu_bg_half_transparent));
        shareView.setListener(this);
        shareView.setShare(shareInfo);
        WindowUtil.resizeRecursively(shareView);
        // Full-screen, focusable popup anchored at the bottom of the WebView, closable by touching
        // outside.
        PopupWindow popWin = new PopupWindow(shareView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
        popWin.setOutsideTouchable(true);
        popWin.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
        mPopWin = popWin;
    }

    public void closePopWin() {
        if (mPopWin != null) {
            mPopWin.dismiss();
            mPopWin = null;
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void back() {
        // Web history is walked first; going back from the rules page restores the ticket-list
        // title and recomputes the right button.
        if (webView.canGoBack()) {
            webView.goBack();

            if (mTitleBar.getTitleString().equals(ResourcesHelper.getString(R.string.my_ticket_rules))) {
                mTitleBar.setTitle(R.string.my_ticket_title);
            }
            setTitleBarRightTxt();
        } else {
            // With no history left, isCanceled chooses between returning mCarVoucherInfo and
            // closing without a result.
            if (isCanceled) {
                finishWithResult();
            } else {
                finish();
            }
        }
    }

    class JsObject {

        public JsObject() {

        }

        @Override
        public String toString() {

            return null;
        }

    }

    @Override
    public void onShareClicked(View v) {
        // Any share choice closes the popup.
        closePopWin();
    }

}
