/*
 * A WebView subclass that turns on JavaScript, DOM storage and zoom, shows an optional progress
 * overlay, and sends alerts, back presses, page events and some URL schemes to native code or a
 * WebViewCallBack. Below API 17 it does not use the platform Java bridge: objects passed to
 * addJavascriptInterface go into mJsInterfaceMap, a script defining matching window objects is
 * built and cached in mJsStringCache, and that script is loaded again from most page and progress
 * callbacks. Those window objects call prompt() with a JSON payload. onJsPrompt hands the payload
 * to handleJsInterface, which calls the Java method by reflection and confirms the prompt with its
 * result. getWebViewCommonParams builds a query string of device, location and session fields for
 * page requests.
 */
package com.didi.common.ui.webview;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.didi.common.config.Preferences;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.SUUIDHelper;
import com.didi.common.util.Constant;
import com.didi.common.util.DesEncryptUtils;
import com.didi.common.util.LogUtil;
import com.didi.common.util.MD5;
import com.didi.common.util.MarketChannelHelper;
import com.didi.common.util.Utils;
import com.garvidor.didi.lib.SecurityLib;
import com.garvidor.didi.psnger.R;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Covers the API-level checks and the JavaScript enabling done in init and the bridge methods.
 */
@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class OldCommonWebViewEx extends WebView {
    public static final String TICKET_RESULT_SCHEMA = "dcq:";
    public static final String TICKET_ID = "dcq_id";

    private boolean isShowProgressBar = false;
    private static final boolean DEBUG = true;

    private static final String VAR_ARG_PREFIX = "arg";
    private static final String MSG_PROMPT_HEADER = "MyApp:";
    private static final String KEY_INTERFACE_NAME = "obj";
    private static final String KEY_FUNCTION_NAME = "func";
    private static final String KEY_ARG_ARRAY = "args";

    // Inherited Object methods left out of the generated JS objects, so they cannot be called
    // through the prompt bridge.
    private static final String[] mFilterMethods = { "getClass", "hashCode", "notify", "notifyAll", "equals", "toString", "wait" };
    // Bridge objects by JS name, used only below API 17, where addJavascriptInterface stores into
    // this map instead of calling the platform.
    private HashMap<String, Object> mJsInterfaceMap = new HashMap<String, Object>();
    // Generated injection script; null or empty means it must be rebuilt from mJsInterfaceMap
    // before the next injection.
    private String mJsStringCache = null;
    private Context mContext;
    private View mProgressView;
    private ProgressBar mProgressBar;
    // Replaced by setWebViewModel; its isFromBuiness flag decides whether getWebViewCommonParams
    // adds the token.
    private WebViewModel mWebViewModel = new WebViewModel();
    private WebViewCallBack mWebViewCallBack;

    public OldCommonWebViewEx(Context context) {
        super(context);

        init(context);
    }

    public OldCommonWebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public OldCommonWebViewEx(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    // Inflates the progress overlay as a child filling the WebView and hides it; onProgressChanged
    // shows it later.
    private void addProgressView() {
        mProgressView = LayoutInflater.from(getContext()).inflate(
                R.layout.layout_web_progress, null);
        mProgressBar = (ProgressBar) mProgressView
                .findViewById(R.id.progressBarWebView);

        mProgressView.setVisibility(View.GONE);
        addView(mProgressView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    // Builds a JS object whose methods forward each call through prompt() as JSON,
    // used instead of addJavascriptInterface before API 17.
    private void createJsMethod(String objName, Object obj, StringBuilder sb) {
        // A null or empty argument adds nothing, so the object is never defined in the page.
        if (TextUtils.isEmpty(objName) || obj == null || sb == null) {
            return;
        }

        final Class<?> cls = obj.getClass();
        // Checking typeof first means injecting the script again from each callback leaves an
        // existing window object as it is.
        sb.append("if(").append("typeof(").append("window.").append(objName).append(")!=").append("'undefined'){");
        sb.append("    console.log('window." + objName + "_js_interface_name is exist!!');");
        sb.append("}else {");
        sb.append("    window.").append(objName).append("={");
        // getMethods lists every public method, inherited ones too, so anything not in
        // mFilterMethods gets a JS stub.
        for (Method method : cls.getMethods()) {
            String methodName = method.getName();
            if (filterMethods(methodName)) {
                continue;
            }

            sb.append("        ").append(methodName).append(":").append("function(");
            // For two parameters this writes "share:function(arg0,arg1) {", and the args array
            // below becomes [arg0,arg1]; with zero parameters both lists stay empty.
            int argCount = method.getParameterTypes().length;
            if (argCount > 0) {
                int maxCount = argCount - 1;
                for (int i = 0; i < maxCount; ++i) {
                    sb.append(VAR_ARG_PREFIX).append(i).append(",");
                }
                sb.append(VAR_ARG_PREFIX).append(argCount - 1);
            }
            sb.append(") {");
            // Only non-void methods return the prompt value, which invokeJSInterfaceMethod fills
            // with the result's toString().
            if (method.getReturnType() != void.class) {
                sb.append("            return ").append("prompt('").append(MSG_PROMPT_HEADER).append("'+");
            } else {
                sb.append("            prompt('").append(MSG_PROMPT_HEADER).append("'+");
            }
            sb.append("JSON.stringify({");
            sb.append(KEY_INTERFACE_NAME).append(":'").append(objName).append("',");
            sb.append(KEY_FUNCTION_NAME).append(":'").append(methodName).append("',");
            sb.append(KEY_ARG_ARRAY).append(":[");
            if (argCount > 0) {
                int max = argCount - 1;
                for (int i = 0; i < max; ++i) {
                    sb.append(VAR_ARG_PREFIX).append(i).append(",");
                }
                sb.append(VAR_ARG_PREFIX).append(max);
            }
            sb.append("]})");
            sb.append(");");
            sb.append("        }, ");
        }
        sb.append("    };");
        sb.append("}");
    }

    // Exact, case-sensitive match against mFilterMethods; true means the method is skipped.
    private boolean filterMethods(String method) {
        for (String s : mFilterMethods) {
            if (s.equals(method)) {
                return true;
            }
        }

        return false;
    }

    // Wraps every createJsMethod output in one self-invoking javascript: URL; an empty map clears
    // the cache and returns null.
    private String genJavascriptInterfacesString() {
        if (mJsInterfaceMap.size() == 0) {
            mJsStringCache = null;
            return mJsStringCache;
        }

        Iterator it = mJsInterfaceMap.entrySet().iterator();
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:(function JsAddJavascriptInterface_(){");
        // An exception thrown while building one object ends the loop, but the closing "})()" is
        // still added, so the script stays well formed.
        try {
            while (it.hasNext()) {
                Map.Entry<String, Object> entry = (Map.Entry<String, Object>) it
                        .next();
                createJsMethod(entry.getKey(), entry.getValue(), sb);
            }
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
        sb.append("})()");

        return sb.toString();
    }

    // Maps a JSON value to the parameter type used in the getMethod lookup: Integer to int,
    // Boolean to boolean, Double to double, Long to long, anything else to String. So JS 3 needs
    // an int parameter, 3.5 needs a double, and a nested object or array is looked up as String.
    private Class<?> getClassFromJsonObject(Object obj) {
        Class<?> cls = obj.getClass();
        if (cls == Integer.class) {
            cls = Integer.TYPE;
        } else if (cls == Boolean.class) {
            cls = Boolean.TYPE;
        } else if (cls == Double.class) {
            cls = Double.TYPE;
        } else if (cls == Long.class) {
            cls = Long.TYPE;
        } else {
            cls = String.class;
        }

        return cls;
    }

    // Handles only prompts that start with MSG_PROMPT_HEADER. Any other prompt returns false
    // without touching result, so the default prompt handling runs.
    private boolean handleJsInterface(WebView webView, String url, String prompt,
            String defaultValue, JsPromptResult result) {

        if (!prompt.startsWith(MSG_PROMPT_HEADER)) {
            return false;
        }

        // After the header is removed, the rest must be JSON such as
        // {obj:'name',func:'share',args:['x']}; a missing key or malformed text goes to the catch.
        String prefix = prompt.substring(MSG_PROMPT_HEADER.length());
        try {
            JSONObject jsonObj = new JSONObject(prefix);
            String interfaceName = jsonObj.getString(KEY_INTERFACE_NAME);
            String funcName = jsonObj.getString(KEY_FUNCTION_NAME);
            JSONArray argsArray = jsonObj.getJSONArray(KEY_ARG_ARRAY);
            Object[] argsVal = null;
            // A zero-length args array leaves argsVal null, which invokeJSInterfaceMethod treats
            // as a call with no arguments.
            if (argsArray != null) {
                int count = argsArray.length();
                if (count > 0) {
                    argsVal = new Object[count];
                    for (int i = 0; i < count; ++i) {
                        argsVal[i] = argsArray.get(i);
                    }
                }
            }

            if (invokeJSInterfaceMethod(result, interfaceName, funcName,
                    argsVal)) {
                return true;
            }
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
        // Reached on a parse failure or a failed invocation; the prompt is cancelled so the JS
        // caller does not wait for an answer.
        result.cancel();
        return false;
    }

    private boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    private boolean hasJellyBeanMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    // Shared by every constructor. It installs the private chrome and view clients through super,
    // so anything outside this class that sets a client replaces these.
    private void init(Context context) {
        mContext = context;
        super.setWebChromeClient(new WebChromeClientEx());
        super.setWebViewClient(new WebViewClientEx());
        WebSettings settings = getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setBuiltInZoomControls(true);
        settings.setBlockNetworkImage(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setLoadsImagesAutomatically(true);
        // Network images stay blocked during loading; onPageFinished unblocks them, so the last
        // call wins over the false set a few lines up.
        settings.setBlockNetworkImage(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);

        // Runs only on API 11 to 16, where removeSearchBoxImpl removes that bridge name.
        removeSearchBoxImpl();

        addProgressView();
    }

    // Uses the cached script when it exists; otherwise it regenerates the script, which may be
    // null, and loads it, and loadUrl ignores null.
    private void injectJavascriptInterfaces() {
        if (!TextUtils.isEmpty(mJsStringCache)) {
            loadJavascriptInterfaces();
            return;
        }
        mJsStringCache = genJavascriptInterfacesString();
        loadJavascriptInterfaces();
    }

    // Injects only when the callback's view is a CommonWebViewEx; for any other view nothing is
    // loaded.
    private void injectJavascriptInterfaces(WebView wv) {
        if (wv instanceof CommonWebViewEx) {
            injectJavascriptInterfaces();
        }
    }

    // Looks up the method by name and by the exact types getClassFromJsonObject gives, then
    // invokes it. The result's toString(), or "" for null, confirms the prompt. An unknown
    // interface, a missing method or an exception during the call cancels it instead.
    private boolean invokeJSInterfaceMethod(JsPromptResult result,
            String interfaceName, String methodName, Object[] argsVal) {
        boolean succeed = false;
        final Object obj = mJsInterfaceMap.get(interfaceName);
        if (obj == null) {
            result.cancel();
            return false;
        }
        int count = 0;
        Class<?>[] argsCls = null;
        if (argsVal != null) {
            count = argsVal.length;
        }
        if (count > 0) {
            argsCls = new Class[count];
            for (int i = 0; i < count; ++i) {
                argsCls[i] = getClassFromJsonObject(argsVal[i]);
            }
        }
        try {
            Method method = obj.getClass().getMethod(methodName, argsCls);
            Object ret = method.invoke(obj, argsVal);
            String returnValue = "";
            if (ret != null && ret.getClass() != void.class) {
                returnValue = ret.toString();
            }
            result.confirm(returnValue);
            succeed = true;
        } catch (NoSuchMethodException e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
        if (!succeed) {
            result.cancel();
        }

        return succeed;
    }

    private void loadJavascriptInterfaces() {
        loadUrl(mJsStringCache);
    }

    private boolean removeSearchBoxImpl() {
        // True only from HONEYCOMB (API 11) up to, but not including, JELLY_BEAN_MR1 (API 17).
        if (hasHoneycomb() && !hasJellyBeanMR1()) {
            super.removeJavascriptInterface("searchBoxJavaBridge_");
            return true;
        }
        return false;
    }

    public void addJavaScriptBridgerInterface(Object object, String name) {
        addJavascriptInterface(object, name);
    }

    // An empty name is ignored. On API 17 and above the platform bridge is used; below, the object
    // is stored and the cache cleared, so the next callback injects a rebuilt script.
    @Override
    public void addJavascriptInterface(Object object, String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (hasJellyBeanMR1()) {
            super.addJavascriptInterface(object, name);
            return;
        }

        mJsInterfaceMap.put(name, object);
        mJsStringCache = null;
    }

    // Builds a query string with AjaxParams. Any Exception or Throwable stops collection, and the
    // fields added up to that point are still returned.
    public String getWebViewCommonParams() {
        AjaxParams param = new AjaxParams();
        try {
            String didiSUUID = SUUIDHelper.getDiDiSUUID();

            String token = null;
            // The token goes in only when the page is not marked isFromBuiness in the current
            // WebViewModel.
            if (!mWebViewModel.isFromBuiness) {
                token = Preferences.getInstance().getToken();
                param.put("token", token);
            }

            param.put("phone", DesEncryptUtils.encode("DES_KEY_PLACEHOLDER", Preferences.getInstance().getPhone()));
            param.put("vcode", Utils.getVersionCode() + "");
            // The same device id is sent under both "dviceid" and "deviceid".
            param.put("dviceid", SecurityLib.getDeviceId());
            param.put("deviceid", SecurityLib.getDeviceId());

            param.put("platform", "1");
            param.put("datatype", "1");
            param.put("appversion", Utils.getCurrentVersion());
            param.put("model", Utils.getModel());
            param.put("os", Build.VERSION.RELEASE);
            param.put("imei", Utils.getIMEI());
            param.put("channel", MarketChannelHelper.getChannelID());
            param.put("lng", LocationHelper.getCurrentLongitudeString());
            param.put("lat", LocationHelper.getCurrentLatitudeString());
            param.put("city_id", LocationHelper.getCurrentCityId());
            param.put("area", Preferences.getInstance().getCurrentCity());

            param.put("uuid", Constant.MD5_SERIALNO);

            param.put("suuid", didiSUUID);

            // The signature is MD5.toMD5 of the SUUID joined with SIGN_KEY, minus its first three
            // characters, in lower case; a 32-character digest gives a 29-character value.
            param.put("susig", MD5.toMD5(didiSUUID + Constant.SIGN_KEY).substring(3).toLowerCase());
        } catch (Exception e) {
            // return whatever parameters were collected
        } catch (Throwable e) {
            // return whatever parameters were collected
        }

        return param.toString();

    }

    // Null or empty URLs are dropped, so loadJavascriptInterfaces can pass a null cache without
    // effect.
    @Override
    public void loadUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            super.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With back history, the key is consumed and only onGoBack is called; navigating back is
        // left to the callback, and the event is consumed even when no callback is set.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && canGoBack()) {
            if (mWebViewCallBack != null) {
                mWebViewCallBack.onGoBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Below API 17 it removes the stored object, clears the cache and injects again; the page's
    // existing window object is left as it is because of the typeof check.
    @Override
    public void removeJavascriptInterface(String name) {
        if (hasJellyBeanMR1()) {
            super.removeJavascriptInterface(name);
            return;
        }

        mJsInterfaceMap.remove(name);
        mJsStringCache = null;
        injectJavascriptInterfaces();
    }

    class JsObject {
        @Override
        public String toString() {
            return null;
        }

        public void share(String content) {
        }
    }

    private class WebChromeClientEx extends WebChromeClient {
        DialogHelper mDialogHelper;

        /**
         * Any dialog already showing is dismissed before a new one opens. The title argument is
         * not used, and the JsResult is confirmed at once, so the page's alert() returns while the
         * dialog is still visible.
         */
        private boolean showAlert(Context ctx, String title, final String message,
                final JsResult result) {
            if (mDialogHelper != null && mDialogHelper.isShowing()) {
                mDialogHelper.dismiss();
            }
            mDialogHelper = new DialogHelper(ctx);
            mDialogHelper.setTitleContent("", message);
            mDialogHelper.setSubmitBtnText(ResourcesHelper.getString(R.string.me_known));
            mDialogHelper.show();
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                JsResult result) {
            final String title = "";

            return showAlert(view.getContext(), title, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        /**
         * Prompt calls from the bridge are handled only when the view is a CommonWebViewEx;
         * otherwise, or when handleJsInterface returns false, the default handling runs.
         */
        @Override
        public final boolean onJsPrompt(WebView view, String url, String message,
                String defaultValue, JsPromptResult result) {
            if (view instanceof CommonWebViewEx) {
                if (handleJsInterface(view, url, message, defaultValue, result)) {
                    return true;
                }
            }
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public final void onProgressChanged(WebView view, int progress) {
            injectJavascriptInterfaces(view);
            super.onProgressChanged(view, progress);
            if (mProgressView != null) {
                // The overlay shows only when setShowProgressBar(true) was called and loading is
                // not yet at 100.
                if (progress != 100 && isShowProgressBar) {
                    mProgressView.setVisibility(VISIBLE);
                    mProgressBar.setProgress(progress);
                } else {
                    mProgressView.setVisibility(GONE);
                }
            }
        }

        @Override
        public final void onReceivedTitle(WebView view, String title) {
            injectJavascriptInterfaces(view);
            if (mWebViewCallBack != null) {
                mWebViewCallBack.changeTitle(view, title);
            }
        }
    }

    public void setShowProgressBar(boolean isShowProgressBar) {
        this.isShowProgressBar = isShowProgressBar;
    }

    public void setWebViewCallBack(WebViewCallBack wccb) {
        mWebViewCallBack = wccb;
    }

    // Sets the cache mode: LOAD_DEFAULT when isSupportCache is true, LOAD_NO_CACHE otherwise. This
    // overrides the mode init set.
    public void setWebViewModel(WebViewModel wvm) {
        mWebViewModel = wvm;
        LogUtil.d("------commonwebview setWebViewModel " + wvm.isSupportCache);
        if (mWebViewModel.isSupportCache) {
            LogUtil.d("------commonwebview setWebViewModel  cache");
            getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            LogUtil.d("------commonwebview setWebViewModel nocache");
            getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
    }

    // Every navigation callback here injects the bridge script first, so the window objects are
    // present early in each page load.
    private class WebViewClientEx extends WebViewClient {

        @Override
        public void doUpdateVisitedHistory(WebView view, String url,
                boolean isReload) {
            injectJavascriptInterfaces(view);
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            injectJavascriptInterfaces(view);
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            injectJavascriptInterfaces(view);
            super.onPageFinished(view, url);
            // Lifts the image block set in init, so images load once the page has finished.
            getSettings().setBlockNetworkImage(false);
            mProgressView.setVisibility(GONE);
            if (mWebViewCallBack != null) {
                mWebViewCallBack.onPageFinished(view, url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            injectJavascriptInterfaces(view);
            super.onPageStarted(view, url, favicon);
            if (mWebViewCallBack != null) {
                mWebViewCallBack.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            // A failed load shows the bundled connect_error.html asset, and then the callback gets
            // the original error.
            loadUrl("file:///android_asset/connect_error.html");
            if (mWebViewCallBack != null) {
                mWebViewCallBack.onReceiveError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // URLs containing ".apk" anywhere, "tel:" URLs and "weixin:" URLs go to an outside
            // activity and the WebView does not load them; only the weixin branch catches a
            // missing handler activity.
            if (url.contains(".apk")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mContext.startActivity(intent);
                return true;
            } else if (url.startsWith("tel:")) {
                Intent dialIntent = new Intent();
                dialIntent.setAction(Intent.ACTION_DIAL);
                dialIntent.setData(Uri.parse(url));
                getContext().startActivity(dialIntent);
                return true;
            } else if (url.startsWith("weixin:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    if (DEBUG) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
            // Other URLs are reported to the callback, but false is always returned, so the
            // WebView loads them whatever the callback does.
            if (mWebViewCallBack != null) {
                mWebViewCallBack.shouldOverrideUrlLoading(view, url);
            }
            return false;
        }
    }

    // Receives page events from this WebView; no method returns a value, so callbacks cannot
    // change how the WebView handles a URL or key.
    public static interface WebViewCallBack {
        public void onGoBack();

        public void changeTitle(WebView view, String title);

        public void onPageStarted(WebView view, String url, Bitmap favicon);

        public void onPageFinished(WebView view, String url);

        public void onReceiveError(WebView view, int errorCode, String description,
                String failingUrl);

        public void shouldOverrideUrlLoading(WebView view, String url);
    }
}
