/*
 * Hosts a web page in a full-screen activity. onCreate builds the views, and initData reads a
 * WebViewModel from the intent, binds the static JavascriptBridge to the web view, adds common
 * query parameters or swaps in the token, and loads the URL. The web view reports navigation,
 * titles and errors through the WebViewCallBack set in initViews. Page script reaches native code
 * through the static callHandler methods and the JSBridgeCallBack, which drives the menu, sharing,
 * refresh, login and picture picking. A "dcq:" URL hands a ticket id back to the caller, and four
 * game or food sources get timed trace events on entry, inner navigation and exit.
 */
package com.didi.common.ui.webview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OneKeyShareModel;

import com.didi.car.webview.JsCallback;
import com.didi.common.base.BaseActivity;
import com.didi.common.config.Preferences;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.ImageFetcher;
import com.didi.common.helper.ImageFetcher.ImageloadCallback;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.model.ActivityShare;
import com.didi.common.ui.component.UiHelper;
import com.didi.common.util.DiDiShareUtil;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TraceDebugLog;
import com.didi.common.util.TraceLog;
import com.didi.common.util.WindowUtil;
import com.didi.frame.MainActivity;
import com.didi.taxi.ui.component.ShareView;
import com.didi.taxi.ui.component.ShareView.ShareListener;
import com.garvidor.didi.psnger.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import com.didi.common.util.TextUtil;

/**
 * webview主页面
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends BaseActivity {

    /**
     * Query key whose value, inside a "dcq:" URL, is returned to the caller as the ticket id under
     * the "taxi_ticket" extra.
     */
    public static final String TICKET_ID = "dcq_id"; // 电子券
    /**
     * URLs starting with this prefix are never shown; they either return a ticket, go back as
     * cancelled, or close the page.
     */
    public static final String TICKET_RESULT_SCHEMA = "dcq:"; // 电子券
    /**
     * Intent extra key carrying the serialized WebViewModel. It is also reused as the bundle key
     * when the model is handed to the login prompt.
     */
    public static final String DATA_MODEL = "data_model";
    // 广播
    public static final String ACTION_INTENT_BROADCAST_CLOSE = "action_intent_braodcast_close";

    // 选择图片
    public static final int REQUEST_CODE_SELECT_PIC = 1005; // 相册
    /**
     * The two picture request codes are not read in the code shown here; onActivityResult passes
     * every result on to ImageHelper.
     */
    public static final int REQUEST_CODE_CAPTURE_PIC = 1006; // 相机

    private final String TAG = "webactivity";
    /**
     * Starts as an empty model and is replaced in initData when the intent carries DATA_MODEL, so
     * the URL, title and flags come from the launcher.
     */
    protected WebViewModel mWebViewModel = new WebViewModel();
    CommonWebViewEx mCommonWebView;

    private View viewError = null;
    private TextView txtError;
    private ImageView imgError;

    private TextView txtTitle;
    protected Button btnBack; // 左边返回按钮

    private View btnClose;
    ProgressDialog mProgressDialog;
    /**
     * Created on the first selectPic call; until then onActivityResult ignores results.
     */
    ImageHelper mImageHelper;
    JSBridgeCallBack mJsBridgeCallBack;
    // h5扩展功能
    List<WebViewToolModel> mDataViewToolModel;

    protected ImageView imgMenu; // H5配置的功能菜单
    protected Button btnShare;
    private ShareView mShareView;
    ActivityShare activityShare = new ActivityShare();

    /**
     * Static, so every WebActivity shares one bridge, and the static callHandler methods always
     * talk to whichever instance ran initData last.
     */
    protected static JavascriptBridge javascriptBridge;

    /** 取消返回标示 **/
    private boolean isCanceled = false;

    /** 获取的劵号 **/
    private String ticketId;

    /**
     * Title and position parsed from the last game or food URL; an empty position turns off the
     * inner-navigation trace events.
     */
    private String itemTitle = "";
    private String itemPosition = "";

    /**
     * Entry time in milliseconds, used to compute the whole-page interval in exitEntryTraceLog.
     */
    private long startInitTime = 0;
    /**
     * Start time of the current inner item, used by gobackTraceLog to report how long that item
     * stayed open.
     */
    private long  startInternalTime = 0;
    /**
     * Counts inner item entries minus back presses. A start event is logged only while it is zero
     * or less, and an end event only when it drops back to zero or less.
     */
    private int forwardCnt = 0;

    /** save title with special url **/
    private HashMap<String, String> titleMap = new HashMap<String, String>();


    /**
     * 广播接受者
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        // Every open WebActivity registers this receiver, so the close broadcast sent from the
        // bridge's close() finishes all of them, this one included.
        @Override
        public void onReceive(Context context, Intent intent) {
            WebActivity.this.finish();
        };
    };

    /**
     * call handler for js ,load javas script compatible
     */
    public static String callHandler(WebView jsBridge, String cmd) {
        // Each convenience overload passes "" for missing data and a null payload, then defers to
        // the four-argument form.
        return callHandler(jsBridge, cmd, "", null);
    }

    public static String callHandler(WebView jsBridge, String cmd, JSONObject jsonData) {
        // A null JSONObject is sent as an empty string, not as the text "null".
        return callHandler(jsBridge, cmd, jsonData == null ? "" : jsonData.toString(), null);
    }

    public static String callHandler(WebView jsBridge, String cmd, String jsonData) {
        return callHandler(jsBridge, cmd, jsonData, null);
    }

    /**
     * Returns null when no WebActivity has set up the bridge yet. Otherwise it returns whatever
     * the bridge returns.
     */
    public static String callHandler(WebView jsBridge, String cmd, String jsonData, Object payload) {
        if (javascriptBridge != null) {
            return javascriptBridge.callHandler(cmd, jsonData, payload);
        }
        return null;
    }

    /*
     * jsonData 为配置信息json
     * cmd 为js方法名
     */
    public static String callHandler(final WebView jsBridge, final String cmd, final JSONObject jsonData, final JsCallback callback) {
        // Looks up a registered Java method by cmd, runs it on the UI thread and hands its JSON
        // result to callback. The caller always gets null back, even when the call succeeds. The
        // only output is the callback.
        if (javascriptBridge == null) {
            return null;
        }
        // The allow list is the third-party domains followed by the root domains. Either array may
        // be null and is then skipped.
        List<String> domain = new ArrayList<String>();
        String[] thirdDomain = Preferences.getInstance().getThirdDomain();
        String[] rootDomain = Preferences.getInstance().getRootDomain();
        if (thirdDomain != null) {
            for (int i = 0; i < thirdDomain.length; i++) {
                domain.add(thirdDomain[i]);
            }
        }
        if (rootDomain != null) {
            for (int i = 0; i < rootDomain.length; i++) {
                domain.add(rootDomain[i]);
            }
        }
        // With no configured domains every page passes. Otherwise the current page host must match
        // one entry. A web view that has no URL yet also passes, but only when the list is
        // non-empty, because the loop body never runs on an empty list.
        boolean isIn = domain.isEmpty(); // as if it has no limitation
        for (String host : domain) {
            String url = jsBridge.getUrl();
            if (TextUtil.isEmpty(url)) {
                isIn = true;
                break;
            }
            if (isHostInDomain(url, host)) {
                isIn = true;
                break;
            }
        }

        if (!isIn) {
            return null;
        }

        // A one-element array lets the anonymous Runnable write the result. It is filled only
        // after posting, so the value returned here is never that result.
        final String[] result = {""};

        UiThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    // An unknown cmd is dropped without calling callback.
                    if (javascriptBridge.getJavaMethodMap().get(cmd) == null) {
                        return;
                    }
                    // A non-null JSON object with non-empty text is passed through. Anything else
                    // calls the method with null.
                    if (jsonData != null && !TextUtil.isEmpty(jsonData.toString())) {
                        result[0] = javascriptBridge.getJavaMethodMap().get(cmd).execute(jsonData);
                    } else {
                        result[0] = javascriptBridge.getJavaMethodMap().get(cmd).execute(null);
                    }
                    // An empty or null result skips callback. A non-JSON result throws
                    // JSONException, which is printed and swallowed.
                    if (result[0] == null || TextUtil.isEmpty(result[0])) {
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(result[0]);
                    callback.apply(jsonObject);
                } catch (JsCallback.JsCallbackException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        return null;
    }

    private static boolean isHostInDomain(String url, String domain) {
        if (TextUtil.isEmpty(domain)) {
            return false;
        }
        // A URL with no host, such as a javascript: or relative string, yields null and never
        // matches.
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        String d = domain.trim().toLowerCase(Locale.US);
        // One leading dot is dropped, so ".example.com" and "example.com" behave the same. A
        // domain of only "." ends up empty and matches nothing.
        if (d.startsWith(".")) {
            d = d.substring(1);
        }
        if (d.length() == 0) {
            return false;
        }
        return host.equals(d) || host.endsWith("." + d);
    }

    /**
     * 地址的主机是否在配置下发的可信域名（根域名、第三方域名）内；和 js 回调一样，没有下发域名时不限制
     */
    public static boolean isInTrustedDomain(String url) {
        // An empty URL is rejected before the domain lists are checked.
        if (TextUtil.isEmpty(url)) {
            return false;
        }
        String[][] domains = { Preferences.getInstance().getRootDomain(), Preferences.getInstance().getThirdDomain() };
        // No restriction applies only when both arrays are null. A configured but empty array
        // leaves nothing to match, so the method returns false.
        if (domains[0] == null && domains[1] == null) {
            return true;
        }
        // Root domains are checked before third-party domains. The first match returns true.
        for (String[] list : domains) {
            if (list == null) {
                continue;
            }
            for (String domain : list) {
                if (isHostInDomain(url, domain)) {
                    return true;
                }
            }
        }
        return false;
    }

    @JavascriptInterface
    public static String callHandler(String methodKey) {
        return callHandler(methodKey, "", null);
    }

    @JavascriptInterface
    public static String callHandler(String methodKey, String data) {
        return callHandler(methodKey, data, null);
    }

    /** call handler for js ,not load javas script compatible **/
    @JavascriptInterface
    public static String callHandler(String methodKey, String data, Object payload) {
        // Same delegation as the web-view overloads: null until the bridge exists, otherwise the
        // bridge's own return value.
        if (javascriptBridge != null) {
            return javascriptBridge.callHandler(methodKey, data, payload);
        }
        return null;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d("--------------------------webview onresume--------");
        // WebView.onResume is public only from Honeycomb on, so older devices skip it. onPause
        // mirrors this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            mCommonWebView.onResume();

    }

    /**
     * 取消progressDialog
     */
    protected void cancelProgressDialog() {
        // The null and isShowing checks make this safe to call on every page finish or error, even
        // when no dialog was shown.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    @Override
    public void finish() {
        super.finish();
        LogUtil.d("--------------------------webview finish--------");
        // Called after super.finish so the slide-back animation replaces the default exit
        // transition.
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    /**
     * 返回自定义参数
     *
     * @return
     */
    public String getCustomParams() {
        return mWebViewModel.customparams;
    }

    /**
     * 得到js桥接层
     *
     * @return the jsBridge
     */
    public JavascriptBridge getJavascriptBridge() {
        return javascriptBridge;
    }

    public CommonWebViewEx getmCommonWebView() {
        return mCommonWebView;
    }

    private String currentWebUrl;

    /**
     * 初始化界面
     */
    @SuppressLint("NewApi")
    private void initViews() {
        // Every view must be looked up here before initData runs, because initData writes to
        // txtTitle and hands mCommonWebView to the bridge.
        mCommonWebView = (CommonWebViewEx) findViewById(R.id.webView);
        txtTitle = (TextView) findViewById(R.id.title_bar_txt_title);
        btnBack = (Button) findViewById(R.id.title_bar_btn_left);
        btnBack.setOnClickListener(backListener);

        btnClose = findViewById(R.id.btnClose);

        imgMenu = (ImageView) findViewById(R.id.imgMenu);

        btnShare = (Button) findViewById(R.id.btnShare);

        viewError = findViewById(R.id.errorView);
        imgError = (ImageView) findViewById(R.id.imgError);
        txtError = (TextView) findViewById(R.id.txtError);

        mCommonWebView.setWebViewCallBack(new CommonWebViewEx.WebViewCallBack() {

            @Override
            public void shouldOverrideUrlLoading(WebView webview, String url) {
                // The URL is saved before any filtering, so changeTitle stores the page title
                // under the URL being loaded.
                currentWebUrl = url;
                LogUtil.d("---------------------loading url:" + url);
                LogUtil.d("--------------------------webview urlloading --------" + url);
                if (url.startsWith(TICKET_RESULT_SCHEMA)) { // 处理电子券
                    if (url.contains(TICKET_ID)) { // 跳转到下单页面
                        // The ticket id is everything after "dcq_id" plus one separator character.
                        // For example, "dcq:pay?dcq_id=812" yields "812".
                        ticketId = url.substring(url.indexOf(TICKET_ID) + TICKET_ID.length() + 1, url.length());
                        if (!TextUtil.isEmpty(ticketId)) {
                            // A non-empty id is returned with RESULT_OK. An empty id marks the
                            // flow cancelled and steps back, which can still return a result if no
                            // history is left.
                            finishWithResult();
                        } else {
                            isCanceled = true;
                            goBack();
                        }
                        LogUtil.d("WebView filterUrl ticketId:" + ticketId);
                        return;
                    }
                    LogUtil.d("WebView filterUrl finish:");
                    // Any other "dcq:" URL just closes the page without setting a result.
                    finish();// 关闭当前webview
                    return;
                }

                // Title and position parsing, which feeds the inner trace events, runs only for
                // these four sources. Cell parsing runs for every non-"dcq:" URL.
                if ("menu_game".equals(mWebViewModel.source)) {
                    parseUrl(url);
                } else if ("footbar_game".equals(mWebViewModel.source)) {
                    parseUrl(url);
                } else if ("shortcut_game".equals(mWebViewModel.source)) {
                    parseUrl(url);
                } else if ("footbar_food".equals(mWebViewModel.source)) {
                    parseUrl(url);
                }
                parseInnerUrl(url);
            }

            // Picks the error image, text and tap action from the WebViewClient error code. The
            // error view stays visible until a reload tap hides it.
            private void showError(WebView webview, int errorCode, String description, String failingUrl) {
                LogUtil.d(TAG, "showerror    errorcode:" + errorCode + "  description:" + description + "  failingurl:" + failingUrl);
                if ("found".equals(mWebViewModel.source)) {
                    TraceLog.addLog("wa_discover_content_click_req_error");
                }
                // A finishing activity gets no error UI. The "found" trace event above is still
                // logged.
                if (WebActivity.this.isFinishing()) {
                    return;
                }
                setWebTitle(mWebViewModel.title);
                viewError.setVisibility(View.VISIBLE);
                // File-not-found and timeout errors get no reload listener, so tapping the view
                // does nothing. Host-lookup, connect and proxy-auth errors go to the final else
                // branch and get the same connect-fail UI and reload tap as all other codes.
                if (WebViewClient.ERROR_FILE_NOT_FOUND == errorCode) {
                    imgError.setImageResource(R.drawable.icon_webview_error_notfound);
                    txtError.setText(R.string.webview_error_notfound);
                    viewError.setOnClickListener(null);
                } else if (WebViewClient.ERROR_HOST_LOOKUP != errorCode && WebViewClient.ERROR_CONNECT != errorCode && WebViewClient.ERROR_PROXY_AUTHENTICATION != errorCode) {
                    if (WebViewClient.ERROR_TIMEOUT == errorCode) {
                        imgError.setImageResource(R.drawable.icon_webview_error_busy);
                        txtError.setText(R.string.webview_error_busy);
                        viewError.setOnClickListener(null);
                    } else {
                        imgError.setImageResource(R.drawable.icon_webview_error_connectfail);
                        txtError.setText(R.string.webview_error_connectfail);
                        viewError.setOnClickListener(onClickListenerReload);
                    }
                } else {
                    imgError.setImageResource(R.drawable.icon_webview_error_connectfail);
                    txtError.setText(R.string.webview_error_connectfail);
                    viewError.setOnClickListener(onClickListenerReload);
                }

                // Text size is fixed at 16sp whichever branch ran.
                txtError.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                ToastHelper.showLongInfo(R.string.net_fail_tip);
            }

            @Override
            public void onReceiveError(WebView view, int errorCode, String description, String failingUrl) {
                // The loading dialog is dismissed first so it does not cover the error view.
                cancelProgressDialog();
                showError(view, errorCode, description, failingUrl);
            }

            /**
             * changeTitle: 动态更新webview的title
             */
            @Override
            public void changeTitle(WebView webview, String title) {
                // A title is ignored when no URL has been recorded yet. Otherwise it is cached for
                // that URL even when it is not shown now.
                String currenturl = currentWebUrl;
                if (currenturl == null) {
                    return;
                }
                titleMap.put(currenturl, title);
                // While the error view is up the header keeps the model title, unless the header
                // is still empty.
                if (viewError.getVisibility() != View.VISIBLE) {
                    setWebTitle(title);
                }
                String currentTitle = txtTitle.getText().toString();
                if (TextUtil.isEmpty(currentTitle)) {
                    setWebTitle(title);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The menu entrance is hidden on every page start. The new page must ask for it
                // again through showEntrance.
                if (mJsBridgeCallBack != null) {
                    mJsBridgeCallBack.hideEntrance();
                }
                LogUtil.d("--------------------------webview onpagestarted--------" + url);
                // A title cached by changeTitle wins. Otherwise the model's title is shown until
                // the page reports its own.
                String title = titleMap.get(url);
                if (!TextUtil.isEmpty(title)) {
                    setWebTitle(title);
                    return;
                }
                setWebTitle(mWebViewModel.title);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                cancelProgressDialog();
            }

            @Override
            public void onGoBack() {
                LogUtil.d("--------------------------webview ongoback--------");
                goBack();
            }
        });

    }

    /** app的打点分析 **/
    private void initEntryTraceLog() {
        // Only these four sources record startInitTime. For any other source it stays 0 and no
        // entry event is logged.
        if ("menu_game".equals(mWebViewModel.source)) {
            startInitTime = System.currentTimeMillis();
            TraceLog.addLogByCustom("pxxmenu03_sw", "[menu_type=1][pxxgame_source=menu][pxxmenu_starttime=" + startInitTime + "]");
        }else if ("footbar_game".equals(mWebViewModel.source)){
            startInitTime = System.currentTimeMillis();
            TraceLog.addLogByCustom("pexwfp03_sw", "[menu_type=1][pxxgame_source=footbar][pexwfp_starttime=" + startInitTime + "]");
        }else if ("shortcut_game".equals(mWebViewModel.source)){
            startInitTime = System.currentTimeMillis();
            TraceLog.addLogByCustom("pexwsc03_sw", "[menu_type=1][pxxgame_source=shortcut][pexwshortcut_starttime=" + startInitTime + "]");
        }else if ("footbar_food".equals(mWebViewModel.source)){
            startInitTime = System.currentTimeMillis();
            TraceLog.addLogByCustom("pexwsc03_sw", "[menu_type=1][pxxgame_source=footfood][pexwshortcut_starttime=" + startInitTime + "]");
        }
        LogUtil.d("-----------------soure:" + mWebViewModel.source + " time:" + startInitTime);

    }

    private void exitEntryTraceLog() {
        LogUtil.d("-----------------soure2:" + mWebViewModel.source + " time:" + startInitTime);
        if ("menu_game".equals(mWebViewModel.source)) {
            // time_interval is whole seconds from entry by integer division. For example, 65,400
            // ms since startInitTime logs 65.
            TraceLog.addLogByCustom("pxxmenu03_sw", "[menu_type=1][pxxgame_source=menu][pxxmenu_endtime=" + System.currentTimeMillis() + "][time_interval=" + (System.currentTimeMillis() - startInitTime)
                    / 1000 + "]");
        }else if("footbar_game".equals(mWebViewModel.source)){
            TraceLog.addLogByCustom("pexwfp03_sw", "[menu_type=1][pxxgame_source=footbar][pexwfp_endtime=" + System.currentTimeMillis() + "][time_interval=" + (System.currentTimeMillis() - startInitTime)
                    / 1000 + "]");
        }else if("shortcut_game".equals(mWebViewModel.source)){
            TraceLog.addLogByCustom("pexwsc03_sw", "[menu_type=1][pxxgame_source=shortcut][pexwshortcut_endtime=" + System.currentTimeMillis() + "][time_interval=" + (System.currentTimeMillis() - startInitTime)
                    / 1000 + "]");
        }else if("footbar_food".equals(mWebViewModel.source)){
            TraceLog.addLogByCustom("pexwsc03_sw", "[menu_type=1][pxxgame_source=footfood][pexwshortcut_endtime=" + System.currentTimeMillis() + "][time_interval=" + (System.currentTimeMillis() - startInitTime)
                    / 1000 + "]");
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The bridge is created and bound to this web view before the callbacks exist. The JS
        // interface name and registered functions must be in place before loadUrl runs below.
        javascriptBridge = JavascriptBridge.getInstance(mCommonWebView);
        javascriptBridge.setCommonWebView(mCommonWebView);
        mCommonWebView.addJavaScriptBridgerInterface(this, "DidiJSBridge");
        javascriptBridge.registeJsFunctions();
        mJsBridgeCallBack = new JSBridgeCallBack() {

            @Override
            public void webRedirect(WebViewToolModel model) {
                mCommonWebView.loadUrl(model.redirect_url);
            }

            @Override
            public void showEntrance() {
                // The icon shows only when the page has supplied at least one tool entry through
                // setWebViewToolData. Tapping it opens the tool dialog.
                if (mDataViewToolModel != null && mDataViewToolModel.size() > 0) {
                    imgMenu.setVisibility(View.VISIBLE);
                    imgMenu.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mJsBridgeCallBack.invokeEntrance();
                        }
                    });
                }

            }

            @Override
            public void invokeEntrance() {
                WebViewToolDialog dialog = new WebViewToolDialog();
                // With no tool entries, invoking the entrance closes the page instead of opening
                // an empty dialog.
                if (mDataViewToolModel != null && mDataViewToolModel.size() > 0) {

                    dialog.show(WebActivity.this, mDataViewToolModel, mJsBridgeCallBack);
                } else {
                    WebActivity.this.finish();
                }

            }

            @Override
            public void hideEntrance() {
                imgMenu.setVisibility(View.GONE);
            }

            @Override
            public void close() {
                // The broadcast reaches every registered WebActivity receiver, so all open web
                // pages finish, not just this one.
                Intent intent = new Intent();
                intent.setAction(ACTION_INTENT_BROADCAST_CLOSE);
                sendBroadcast(intent);
            }

            @Override
            public void refresh() {
                // The same dialog field is reused, and onPageFinished dismisses it after the
                // reload.
                showProgressDialog("", "正在刷新，请耐心等待...");
                mCommonWebView.reload();
            }

            @Override
            public void onLoginTokenValidate(final WebViewModel webViewModel) {

                // 1.跳转到首页
                WebActivity.this.startActivity(new Intent(WebActivity.this, MainActivity.class));
                // 2.关闭侧滑菜单，弹出登录对话框
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Runs one second after MainActivity is started, so
                        // MainActivity.getActivity() has time to return the started instance. The
                        // model goes into the login prompt's bundle under DATA_MODEL, and this
                        // page finishes only after that.
                        MainActivity.getActivity().closeDrawer();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(DATA_MODEL, webViewModel);
                        UiHelper.promptLoginDialog(getResources().getString(R.string.login_fail), bundle);
                        WebActivity.this.finish();
                    }
                }, 1000);

            }

            @Override
            public void selectPic(int photoMode, int width, int height) {
                // A new helper replaces any earlier one, so only the latest picture request gets
                // activity results.
                mImageHelper = new ImageHelper(WebActivity.this);
                mImageHelper.handleImageChoose(photoMode, width, height, new IImg2StrListener() {

                    @Override
                    public void onResult(String result) {
                        if (!TextUtil.isEmpty(result)) {
                            // The result is placed inside single quotes in a javascript: URL and
                            // passed to the page function resultBackFromJava. An empty result is
                            // dropped.
                            String formatResult = "javascript:resultBackFromJava('" + result + "')";
                            getmCommonWebView().loadUrl(formatResult);
                        }
                    }
                });
            }

            @Override
            public void setWebViewToolData(List<WebViewToolModel> data, String hotIcon) {
                // Only stores the list. The menu icon itself appears when the page later calls
                // showEntrance.
                mDataViewToolModel = data;
                LogUtil.d(TAG,"entranceIcon:"+hotIcon);
                if (!TextUtil.isEmpty(hotIcon)) {
                    ImageFetcher.fetch(hotIcon, new ImageloadCallback() {
                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            if(bitmap != null){
                            Matrix matrix = new Matrix();
                                // Scales the downloaded icon by density/3. For example, on a
                                // density-2.0 screen a 90-pixel icon becomes 60 pixels, and at
                                // density 3.0 it stays unchanged.
                                float menuScale = mCommonWebView.getResources().getDisplayMetrics().density / 3.0f;
                            matrix.postScale(menuScale, menuScale);
                            Bitmap menuBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            imgMenu.setImageBitmap(menuBitmap);
                            }
                        }
                    });
                }
            }

            @Override
            public void showShareView( OneKeyShareModel shareInfo) {
                DiDiShareUtil.show(WebActivity.this, shareInfo, null);
            }

            @Override
            public void showShareDialogEntrance() {
                // Once shown, the share button stays visible for the rest of this activity. It
                // opens the dialog built from activityShare.
                btnShare.setVisibility(View.VISIBLE);
                btnShare.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showShareDialog();
                    }
                });
            }

        };

        javascriptBridge.setJsBridgeCallBack(mJsBridgeCallBack);
        // Without the extra, the empty default model is kept, its URL is empty, and the activity
        // finishes just below.
        if (getIntent().getSerializableExtra(DATA_MODEL) != null) {
            mWebViewModel = (WebViewModel) getIntent().getSerializableExtra(DATA_MODEL);
            txtTitle.setText(mWebViewModel.title);
        }
        // The web view gets the final model, and currentWebUrl starts at the model URL so
        // changeTitle works before the first navigation.
        mCommonWebView.setWebViewModel(mWebViewModel);
        currentWebUrl = mWebViewModel.url;

        if (TextUtil.isEmpty(mWebViewModel.url)) {
            finish();
            return;
        }
        showProgressDialog("", "正在加载,请稍候...");
        String realUrl = mWebViewModel.url;
        LogUtil.d(TAG,"source Url:"+mWebViewModel.url +"isPostBaseParams:"+mWebViewModel.isPostBaseParams +"  customparams:"+mWebViewModel.customparams);
        // Common parameters go after the model's custom parameters, which are joined with "&"
        // unless they already start with one. Keys in mDisableParamsKeys are passed on to the web
        // view when it builds the common parameters.
        if (mWebViewModel.isPostBaseParams) {
            String params = mCommonWebView.getWebViewCommonParams(mWebViewModel.mDisableParamsKeys);
            if (!TextUtil.isEmpty(mWebViewModel.customparams)) {
                String prefix = mWebViewModel.customparams.startsWith("&") ? "" : "&";
                params = params + prefix + mWebViewModel.customparams;
            }

            // Joins params to the URL. "…/p?" gets params appended directly, "…/p?a=1" gets "&"
            // plus params, "…/p?a=1&" gets params directly, and "…/p" gets "?" plus params. A "?"
            // at index 0 or 1 falls to the last branch.
            if (realUrl.endsWith("?")) {
                realUrl = realUrl + params;
            } else if (realUrl.indexOf("?") > 1) {
                // 如果存在?就加一个&在参数前，如果有&结尾就不用带&
                if (realUrl.endsWith("&")) {
                    realUrl = realUrl + params;
                } else {
                    realUrl = realUrl + "&" + params;
                }
            } else {
                realUrl = realUrl + "?" + params;
            }
        } else {
            // Without common parameters, every "token=" value is replaced with the stored token.
            // For example, "a=1&token=old&b=2" becomes "a=1&token=<stored>&b=2". Business pages
            // (isFromBuiness) keep their own value.
            if (realUrl.contains("token") && !mWebViewModel.isFromBuiness) {
                // 如果不需要转出参数就进行token 值的替换
                realUrl = realUrl.replaceAll("(token=[^&]*)", "token=" + Preferences.getInstance().getToken());
            }
        }
        // The entry event is logged just before the first load, so exitEntryTraceLog measures the
        // whole visit from here.
        initEntryTraceLog();
        // token 值不写入日志
        LogUtil.d(TAG,"loadUrl:"+realUrl.replaceAll("(token=[^&]*)", "token=***"));
        mCommonWebView.loadUrl(realUrl);
    }

    /**
     * Taps on the error view are ignored within 3 seconds of the last accepted one. With accepted
     * taps at 0 ms, a tap at 2,000 ms does nothing and a tap at 3,500 ms retries.
     */
    private OnClickListener onClickListenerReload = new OnClickListener() {

        private long mLastClickTime = 0;

        @Override
        public void onClick(View v) {
            long current = System.currentTimeMillis();
            if ((current - mLastClickTime) > 3000) {
                // With history, the tap goes back instead of reloading, leaving the page that
                // failed. The error view is hidden either way.
                if (mCommonWebView.canGoBack()) {
                    mCommonWebView.goBack();
                } else {
                    mCommonWebView.reload();
                }
                viewError.setVisibility(View.GONE);
                mLastClickTime = current;
            }
        }
    };

    private OnClickListener backListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            goBack();
        }
    };

    @SuppressLint("NewApi")
    private void goBack() {
        // Back is shared by the title bar button, the web view's onGoBack, and the
        // cancelled-ticket path.
        if (mJsBridgeCallBack != null) {
            mJsBridgeCallBack.hideEntrance();
        }
        LogUtil.d("--------------------------webview goback--------"+currentWebUrl);
        // Every back press counts toward the inner trace, even one that then closes the activity.
        gobackTraceLog();
        if (mCommonWebView.canGoBack()) {
            // When the error view is showing, back closes the activity instead of stepping back in
            // history.
            if (viewError.getVisibility() == View.VISIBLE) {
                finish();
            } else {
                mCommonWebView.goBack();
                // After leaving the ticket-rules page, the header is set to the ticket title. If
                // the header is then empty, the model title is used.
                if (txtTitle.getText().toString().equals(ResourcesHelper.getString(R.string.my_ticket_rules))) {
                    setWebTitle(getResources().getString(R.string.my_ticket_title));
                }
                setTitleBarRightCloseTxt();
                if (com.didi.common.util.TextUtil.isEmpty(txtTitle.getText().toString())) {
                    setWebTitle(mWebViewModel.title);
                }
            }
        } else {
            // A cancelled ticket flow leaves with RESULT_OK and a null ticket extra, since
            // ticketId was empty. A plain back just finishes with no result.
            if (isCanceled) {
                finishWithResult();// 当取消支付时返回取消标示给优惠券
                return;
            }
            finish();
        }
    }

    private void gobackTraceLog(){
        // Decremented on every call, so forwardCnt can go below zero. The end event fires at zero
        // or below only when a position was parsed.
        forwardCnt--;
        LogUtil.d("------webview-gobackTraceLog: title:"+itemTitle+" position:"+itemPosition+" forwordcnt:"+forwardCnt);
        if(forwardCnt <= 0 && !TextUtil.isEmpty(itemPosition)){
            if ("menu_game".equals(mWebViewModel.source)) {
                TraceLog.addLogByCustom("pxxmenu04_sw", "[menu_type=1][pxxgame_source=menu][pxxmenu_endtime=" + System.currentTimeMillis() + "][time_interval=" + (System.currentTimeMillis() - startInternalTime)
                        / 1000 + "][name=" + itemTitle + "][position=" + itemPosition + "]");
            }else if("footbar_game".equals(mWebViewModel.source)){
                TraceLog.addLogByCustom("pexwfp04_sw", "[menu_type=1][pxxgame_source=footbar][pexwfp_endtime=" + System.currentTimeMillis() + "][time_interval=" + (System.currentTimeMillis() - startInternalTime)
                        / 1000 + "][name=" + itemTitle + "][position=" + itemPosition + "]");
            }else if("shortcut_game".equals(mWebViewModel.source)){
                TraceLog.addLogByCustom("pexwsc04_sw", "[menu_type=1][pxxgame_source=shortcut][pexwshortcut_endtime=" + System.currentTimeMillis() + "][time_interval=" + (System.currentTimeMillis() - startInternalTime)
                        / 1000 + "][name=" + itemTitle + "][position=" + itemPosition + "]");
            }else if("footbar_food".equals(mWebViewModel.source)){
                TraceLog.addLogByCustom("pexwsc04_sw", "[menu_type=1][pxxgame_source=footfood][pexwshortcut_endtime=" + System.currentTimeMillis() + "][time_interval=" + (System.currentTimeMillis() - startInternalTime)
                        / 1000 + "][name=" + itemTitle + "][position=" + itemPosition + "]");
            }
        }
    }

    /**
     * 设置右侧关闭按钮
     */
    private void setTitleBarRightCloseTxt() {
        // Visibility follows the model flag. The finish listener is attached either way, so it
        // takes effect only when the button is visible.
        if (mWebViewModel.isShowCloseView) {
            btnClose.setVisibility(View.VISIBLE);
        } else {
            btnClose.setVisibility(View.GONE);
        }
        btnClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
               finish();

            }
        });
    }

    /**
     * 设置标题
     */
    private void setWebTitle(String webTitle) {
        try {
            if (!TextUtil.isEmpty(webTitle)) {
                // "[0-9]*" with matches() accepts titles made only of digits. For example, a page
                // title "404" is replaced by the model title, and so is any title containing "not
                // found" in any case. A page title is shown only when canChangeWebViewTitle is
                // set.
                Pattern pattern = Pattern.compile("[0-9]*");
                Matcher isNum = pattern.matcher(webTitle);
                if (mWebViewModel.canChangeWebViewTitle && !(isNum.matches()) && !(webTitle.toUpperCase().toString()).contains("NOT FOUND")) {
                    txtTitle.setText(webTitle);
                } else {
                    txtTitle.setText(mWebViewModel.title);
                }
            } else {
                txtTitle.setText(mWebViewModel.title);
            }
        } catch (Exception e) {
            // 标题设置失败时保持原样
        }

    }

    /**
     * 解析url
     * 
     * @param url
     */
    private boolean filterUrl(WebView webview, String url) {
        // Handles "dcq:" URLs the same way as shouldOverrideUrlLoading and returns true. Any other
        // URL is loaded into the given web view and false is returned.
        LogUtil.d("WebView filterUrl:" + url);
        if (url.startsWith(TICKET_RESULT_SCHEMA)) { // 处理电子券
            if (url.contains(TICKET_ID)) { // 跳转到下单页面
                ticketId = url.substring(url.indexOf(TICKET_ID) + TICKET_ID.length() + 1, url.length());
                if (!TextUtil.isEmpty(ticketId)) {
                    finishWithResult();
                } else {
                    isCanceled = true;
                    goBack();
                }
                LogUtil.d("WebView filterUrl ticketId:" + ticketId);
                return true;
            }
            LogUtil.d("WebView filterUrl finish:");
            finish();// 关闭当前webview
            return true;
        } else {
            LogUtil.d("WebView filterUrl loadUrl:" + url);
            webview.loadUrl(url);
            return false;
        }

    }




    private void internalEntryTraceLog() {
        LogUtil.d("-----------------soure:" + mWebViewModel.source + " itemPosition:" + itemPosition +
                " forwardCnt:"+forwardCnt+" title:"+ itemTitle);

        TraceDebugLog.debugLog("-----------------soure:" + mWebViewModel.source + " itemPosition:" + itemPosition +
                " forwardCnt:"+forwardCnt+" title:"+ itemTitle);

        // A start event is logged only at the outer level (forwardCnt at zero or below) and only
        // when a position was parsed. The counter then goes up, so nested item changes log no new
        // start until back presses bring it down again.
        if(!TextUtil.isEmpty(itemPosition) && forwardCnt<=0) {
            if ("menu_game".equals(mWebViewModel.source)) {
                startInternalTime = System.currentTimeMillis();
                TraceLog.addLogByCustom("pxxmenu04_sw", "[menu_type=1][pxxgame_source=menu][pxxmenu_starttime=" + startInternalTime + "][name=" + itemTitle + "][position=" + itemPosition + "]");
            }else if("footbar_game".equals(mWebViewModel.source)){
                startInternalTime = System.currentTimeMillis();
                TraceLog.addLogByCustom("pexwfp04_sw", "[menu_type=1][pxxgame_source=footbar][pexwfp_starttime=" + startInternalTime + "][name=" + itemTitle + "][position=" + itemPosition + "]");
            }else if("shortcut_game".equals(mWebViewModel.source)){
                startInternalTime = System.currentTimeMillis();
                TraceLog.addLogByCustom("pexwsc04_sw", "[menu_type=1][pxxgame_source=shortcut][pexwshortcut_starttime=" + startInternalTime + "][name=" + itemTitle + "][position=" + itemPosition + "]");
            }else if("footbar_food".equals(mWebViewModel.source)){
                startInternalTime = System.currentTimeMillis();
                TraceLog.addLogByCustom("pexwsc04_sw", "[menu_type=1][pxxgame_source=footfood][pexwshortcut_starttime=" + startInternalTime + "][name=" + itemTitle + "][position=" + itemPosition + "]");
            }
            forwardCnt++;
            LogUtil.d("------webview-gobackTraceLog: title:"+itemTitle+" position:"+itemPosition+" forwordcnt:"+forwardCnt);
            // This event is logged for any source once the guard passes, not just the four handled
            // above.
            TraceLog.addLogByCustom("pxxwfp01_sw", "[menu_type=1][name=" + itemTitle + "][position=" + itemPosition + "]");
        }
    }

    /**
     * 解析url
     * 
     * @param url
     */
    protected void parseUrl(String url) {
        // The title runs from "title=" up to the next "&" or the end. For example,
        // "…?title=Game%20A&position=3" gives "Game A" after decoding, and position "3". Without
        // "title=" nothing changes, including itemPosition.
        int index = url.indexOf("title=");
        if (index < 0)
            return;
        int len = "title=".length();
        String param = url.substring(index + len);
        if(param.contains("&"))
            param = param.substring(0,param.indexOf('&'));

        index = url.indexOf("position=");
        len = "position=".length();
        itemPosition = index < 0 ? "" : url.substring(index + len);
        if(itemPosition.contains("&"))
            itemPosition = itemPosition.substring(0,itemPosition.indexOf('&'));

        if (!TextUtil.isEmpty(param)) {
            try {
                param = URLDecoder.decode(param, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Only a new, non-empty title starts an inner trace entry. Reloading the same item keeps
        // the existing timer.
        if(!com.didi.common.util.TextUtil.isEmpty(param) && !param.equals(itemTitle)){
            itemTitle = param;
            internalEntryTraceLog();
            LogUtil.d("------webview-find url:"+url+" title:"+itemTitle+" position:"+itemPosition);
        }
    }

    /**
     * 解析url
     *
     * @param url
     */
    protected void parseInnerUrl(String url) {
        // Same cut-and-decode scheme for cellname and cellid. The event is logged only when the
        // decoded name is non-empty and differs from the id text.
        int index = url.indexOf("cellname=");
        if (index < 0)
            return;
        int len = "cellname=".length();
        String param = url.substring(index + len);
        if(param.contains("&"))
            param = param.substring(0,param.indexOf('&'));

        index = url.indexOf("cellid=");
        len = "cellid=".length();
        String text = index < 0 ? "" : url.substring(index + len);
        if(text.contains("&"))
            text = text.substring(0,text.indexOf('&'));

        if (!TextUtil.isEmpty(param)) {
            try {
                param = URLDecoder.decode(param, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if(!com.didi.common.util.TextUtil.isEmpty(param) && !param.equals(text)) {
            TraceLog.addLogByCustom("pexwsc05_sw", "[cellname="+
                    param+"][cell="+text+"]");
            LogUtil.d("------webview-pexwsc05_sw url:" + url + " cellname:" + param+" cell:"+text);
        }
    }
    /**
     * 返回券号并关闭页面
     */
    private void finishWithResult() {
        // The ticket id travels under "taxi_ticket" with RESULT_OK, and the activity then closes
        // with the slide-back animation.
        Intent intent = new Intent();
        intent.putExtra("taxi_ticket", ticketId);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * showProgressDialog
     * 
     * @param title
     * @param message
     */
    protected void showProgressDialog(String title, String message) {
        // ProgressDialog.show already displays an indeterminate, back-cancelable dialog. Outside
        // touches are blocked, and the empty cancel listener leaves cancellation with no further
        // action.
        mProgressDialog = ProgressDialog.show(this, title, message, true, true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
            }
        });
        mProgressDialog.show();
    }

    public void setJavascriptBridge(JavascriptBridge javascriptBridge) {
        // Replaces the shared static bridge for every instance, not just this one.
        WebActivity.javascriptBridge = javascriptBridge;
    }

    public void setmCommonWebView(CommonWebViewEx mCommonWebView) {
        this.mCommonWebView = mCommonWebView;
    }

    final void showShareDialog() {
        // The dialog is shown first so getWindow has a window whose content view can be swapped
        // for the ShareView.
        final AlertDialog dialog = new AlertDialog.Builder(this).show();
        final Window window = dialog.getWindow();
        mShareView = new ShareView(getApplicationContext());
        WindowUtil.resizeRecursively(mShareView);
        mShareView.setShare(activityShare);
        mShareView.setBackgroundColor(getResources().getColor(R.color.transparent));
        window.setContentView(mShareView);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        LogUtil.d("WebView showShareDialog : --- title:" + activityShare.titleWX + " content:" + activityShare.contentWX + " url:" + activityShare.picWXUrl + " picurl:"
                + activityShare.picWX + " localimg:" + activityShare.localImg+" isloadimig:"+activityShare.isLoadNetImg);
        // Any share click closes the dialog. The share itself is left to ShareView.
        mShareView.setListener(new ShareListener() {

            @Override
            public void onShareClicked(View v) {
                dialog.dismiss();
            }
        });

        // The centered gravity set on wl takes effect only once it is passed back to the dialog
        // here.
        dialog.onWindowAttributesChanged(wl);
        
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only picture results are handled. super is not called, and results that arrive before
        // any selectPic are dropped.
        if (mImageHelper != null) {
            mImageHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The enter animation is set right after super.onCreate so it applies to this activity's
        // opening transition.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out); // 动画资源文件,进入的Activity动画为在前一个之上平移出现
        setContentView(R.layout.activity_web);
        // initViews must run before initData, which uses the title view, the web view and the
        // callbacks wired here.
        initViews();
        initData();
        IntentFilter mIntentFilter = new IntentFilter(ACTION_INTENT_BROADCAST_CLOSE);
        // Registered even when initData has already called finish for an empty URL. onDestroy
        // unregisters it in either case.
        registerReceiver(mBroadcastReceiver, mIntentFilter);

    }

    @Override
    protected void onDestroy() {
        LogUtil.d("--------------------------webview ondstroy--------");
        super.onDestroy();
        ((ViewGroup) mCommonWebView.getParent()).removeView(mCommonWebView);
        mCommonWebView.removeAllViews();
        mCommonWebView.destroy();
        // Resetting the counter to zero makes the following gobackTraceLog drop it to -1, so an
        // open inner item always logs its end event on exit when a position was parsed.
        forwardCnt=0;
        exitEntryTraceLog();// 页面出栈打点
        gobackTraceLog();// 子项title的出栈打点
        unregisterReceiver(mBroadcastReceiver);

    }

    @SuppressLint("NewApi")
    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.d("--------------------------webview onpause--------");
        // Any running animation on the web view is cleared before it is paused.
        mCommonWebView.clearAnimation();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            mCommonWebView.onPause();
    }

}
