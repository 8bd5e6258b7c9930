/*
 * Receives named commands from H5 pages shown in a CommonWebViewEx, checks the page's host against
 * domain lists read from Preferences, and runs the matching Function from a name-keyed map,
 * handing its string result back to the page. registeJsFunctions fills that map with handlers for
 * sharing, closing, refreshing, the entrance toolbar, the loading dialog, user, location and
 * system info, and paged contacts. Most handlers only forward to the JSBridgeCallBack set through
 * setJsBridgeCallBack, so they do nothing until a callback is set. callH5Method goes the other way
 * and loads a javascript: URL into the same web view. One shared instance comes from getInstance;
 * calls made off the main looper are posted through UiThreadHandler and the caller polls for up to
 * about two seconds.
 */
package com.didi.common.ui.webview;

import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OneKeyShareModel;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.didi.common.config.Preferences;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.SUUIDHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.util.Constant;
import com.didi.common.util.LogUtil;
import com.didi.common.util.MD5;
import com.didi.common.util.TimeUtil;
import com.didi.common.util.Utils;
import com.garvidor.didi.lib.SecurityLib;
import com.garvidor.didi.psnger.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.didi.common.util.TextUtil;

public class JavascriptBridge {

    /* js方法列表 */
    // H5调用方法---检查登陆态有效性
    public static final String LOGIN_TOKEN_INVIDATE = "callNativeLogin";
    // H5调用方法---跳转微信朋友圈分享页面
    public static final String SHARE_TYPE_WCHATMOMENT = "share_weixin_timeline";
    // H5调用方法---用户点击微信聊天分享按钮
    public static final String SHARE_TYPE_WCHAT = "share_weixin_appmsg";
    // H5调用方法---用户点击新浪微博分享按钮
    public static final String SHARE_TYPE_SINAWEIBO = "share_sina_weibo";
    // H5调用方法---用户点击QQ分享按钮
    public static final String SHARE_TYPE_QQ = "share_qq_appmsg";
    // H5调用方法---用户点击QQ空间分享按钮
    public static final String SHARE_TYPE_QZONE = "share_qzone";
    // H5调用方法---关闭当前网页页面
    public static final String WEB_PAGE_CLOSE = "web_page_close";

    // 分享信息----分享标题
    private static final String SHARE_TITLE = "share_title";
    // 分享信息----分享icon Url
    private static final String SHARE_ICON_URL = "share_icon_url";
    // 分享信息----分享图片Url
    private static final String SHARE_IMG_URL = "share_img_url";
    // 分享信息----分享链接
    private static final String SHARE_URL = "share_url";
    // 分享信息----分享内容
    private static final String SHARE_CONTENT = "share_content";

    // 按钮操作类型----关闭页面
    public static final String WEBVIEW_TOOL_TYPE_CLOSE = "page_close";
    // 按钮操作类型----刷新网页
    public static final String WEBVIEW_TOOL_TYPE_REFRESH = "page_refresh";
    // 按钮操作类型----跳转网页
    public static final String WEBVIEW_TOOL_TYPE_WEBREDIRECT = "web_redirect";
    // 按钮操作类型——本地跳转
    public static final String WEBVIEW_TOOL_TYPE_NATIVEREDIRECT = "native_redirect";

    private static final String TAG = "JavascriptBridge";

    /**
     * The one shared bridge. It is created by the first getInstance call and is never replaced
     * afterwards.
     */
    private static JavascriptBridge mJavascriptBridge;

    // 用于保存JS要调用的JAVA方法。
    private HashMap<String, Function> javaMethodMap;

    /**
     * The web view the bridge serves. callHandler reads its current URL for the domain check,
     * callH5Method loads script into it, and its Context is used for the loading dialog and the
     * contacts query.
     */
    private CommonWebViewEx mCommonWebViewEx;

    /**
     * Receives the UI actions the handlers ask for. While it is null, every handler that forwards
     * to it returns without doing anything.
     */
    private JSBridgeCallBack mJsBridgeCallBack;

    /**
     * Cache of contact entries for getContacts, each a JSON object string. It is reloaded whenever
     * a request starts at offset 0 or below, so later pages of the same listing come from one
     * consistent snapshot.
     */
    private String[] contacts;

    /**
     * Fields start out null, so the check always creates a new empty map here. Commands are added
     * later by registeJsFunctions or addFunction.
     */
    private JavascriptBridge(CommonWebViewEx webView) {
        if (javaMethodMap == null) {
            javaMethodMap = new HashMap<String, Function>();
        }
        this.mCommonWebViewEx = webView;
    }

    /**
     * The webView argument only matters on the first call. Later calls return the existing bridge
     * unchanged, so switching to another view needs setCommonWebView.
     */
    public static JavascriptBridge getInstance(CommonWebViewEx webView) {
        if (mJavascriptBridge == null) {
            mJavascriptBridge = new JavascriptBridge(webView);
        }
        return mJavascriptBridge;
    }

    /**
     * put replaces any handler already stored under the same name. Calling this after
     * registeJsFunctions overrides a built-in command, and calling it before lets
     * registeJsFunctions overwrite it.
     */
    public void addFunction(String name, Function function) {
        javaMethodMap.put(name, function);
    }

    /**
     * H5调用的同步方法入口。白名单为空或当前页面URL为空时直接执行，
     * 否则仅当当前页面URL的主机属于白名单中的某个域名（或其子域名）时才执行。
     *
     * @param cmd    方法名
     * @param params JSON参数
     * @param extra  未使用
     * @return 方法返回值，未执行时返回null
     */
    public String callHandler(final String cmd, final String params, Object extra) {
        try {
            LogUtil.d(TAG, "js回调数据: " + "cmd:" + cmd + "  params:" + params);
            // Unknown commands skip the whitelist entirely and fall through to the final return
            // null.
            if (javaMethodMap != null && javaMethodMap.containsKey(cmd)) {
                // Third-party and root domain lists are merged into one list; a null array simply
                // adds nothing.
                String[] thirdurl = Preferences.getInstance().getThirdDomain();
                String[] rooturl = Preferences.getInstance().getRootDomain();
                final List<String> urls = new ArrayList<String>();
                if (thirdurl != null) {
                    for (int i = 0; i < thirdurl.length; i++) {
                        urls.add(thirdurl[i]);
                    }
                }
                if (rooturl != null) {
                    for (int i = 0; i < rooturl.length; i++) {
                        urls.add(rooturl[i]);
                    }
                }
                LogUtil.d(TAG, "白名单列表 如果白名单列表不为空，则可执行JS回调代码，如果访问的URL在此白名单里面，也可执行JS回调，否则不会执行JS回调：" + urls.toString());
                // No configured domains at all means no restriction on which page may call.
                if (urls.size() == 0) {
                    return execute(cmd, params);
                }
                for (String string : urls) {
                    String url = mCommonWebViewEx.getUrl();
                    if (TextUtil.isEmpty(url)) {
                        return execute(cmd, params);
                    } else if (!TextUtil.isEmpty(url) && isHostInDomain(url, string)) {
                        return execute(cmd, params);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "callHandler异常:");
        }

        return null;
    }

    private static boolean isHostInDomain(String url, String domain) {
        if (TextUtil.isEmpty(domain)) {
            return false;
        }
        // getHost is null for URLs that have no authority part, and that case returns false below.
        String host = Uri.parse(url).getHost();
        String d = domain.trim().toLowerCase(Locale.US);
        if (d.contains("://")) {
            d = Uri.parse(d).getHost();
        }
        if (host == null || TextUtil.isEmpty(d)) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        if (d.startsWith(".")) {
            d = d.substring(1);
        }
        return host.equals(d) || host.endsWith("." + d);
    }

    /**
     * Returns the live map, so changes made through it change which commands callHandler will
     * dispatch.
     */
    public HashMap<String, Function> getJavaMethodMap() {
        return javaMethodMap;
    }

    public JSBridgeCallBack getJsBridgeCallBack() {
        return mJsBridgeCallBack;
    }

    /**
     * param is null when the page sent empty params. A null return reaches the page as null on the
     * main-thread path and as an empty string on the posted path.
     */
    public interface Function {
        String execute(JSONObject param);
    }

    /**
     * 调用H5页面的JS方法
     *
     * @param methodName JS方法名
     * @param json       参数，为null时不带参数调用
     */
    public void callH5Method(String methodName, String json) {

        // json is placed between the parentheses as is, so it must be a valid JavaScript
        // expression. Example: methodName "onShare" with json {"a":1} loads
        // javascript:onShare({"a":1}), and with json null it loads javascript:onShare().
        LogUtil.d("callH5Method methodName=" + methodName + ",json=" + json);
        if (mCommonWebViewEx != null) {
            String url = "";
            if (json == null) {
                url = "javascript:" + methodName + "()";
            } else {
                url = "javascript:" + methodName + "(" + json + ")";
            }

            LogUtil.d(url);
            mCommonWebViewEx.loadUrl(url);
        } else {
            LogUtil.e("webView is null when callH5Method methodName=" + methodName + ",json=" + json);
        }
    }

    /**
     * Runs the handler on the main looper. If it is already there, the handler runs inline;
     * otherwise the work is posted and this thread waits for the result.
     */
    private String execute(final String cmd, final String params) {
        if (mCommonWebViewEx == null) {
            return null;
        }
        String retMsg = "";
        // Shared between the posted Runnable and the waiting thread. The appearance of the
        // "result" key is the signal that the handler has finished.
        final Hashtable<String, String> resultHashMap = new Hashtable<String, String>();
        // Looper.myLooper() is null on a plain thread without a looper, so that case also takes
        // the posting branch.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            UiThreadHandler.post(new Runnable() {

                @Override
                public void run() {
                    String result = "";
                    if (javaMethodMap != null && javaMethodMap.containsKey(cmd)) {
                        // Empty or missing params reach the handler as a null JSONObject instead
                        // of a parse error.
                        if (TextUtil.isEmpty(params)) {
                            result = javaMethodMap.get(cmd).execute(null);
                        } else {
                            try {
                                // These timestamp logs bracket the handler call so its run time
                                // can be read from the log.
                                LogUtil.e(TimeUtil.formatDate(System.currentTimeMillis()));
                                result = javaMethodMap.get(cmd).execute(new JSONObject(params));
                                LogUtil.e(TimeUtil.formatDate(System.currentTimeMillis()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (result == null) {
                            result = "";
                        }
                        resultHashMap.put("result", result);
                    }
                }
            });

            // Polls every 10 ms until sum reaches 2000, which is 200 sleeps or about two seconds.
            // If the handler has not stored a result by then, get returns null and callHandler
            // passes null to the page; a handler that finishes later has its result ignored.
            int sum = 0;
            // 等待主线程执行完成，最多等待2秒
            while (!resultHashMap.containsKey("result") && sum < 2000) {
                try {
                    Thread.sleep(10);
                    sum = sum + 10;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            retMsg = resultHashMap.get("result");
        } else {
            // On the main looper the handler runs inline, and its return value, null included,
            // becomes the result.
            if (javaMethodMap != null && javaMethodMap.containsKey(cmd)) {
                if (TextUtil.isEmpty(params)) {
                    retMsg = javaMethodMap.get(cmd).execute(null);
                } else {
                    try {
                        LogUtil.e(TimeUtil.formatDate(System.currentTimeMillis()));
                        retMsg = javaMethodMap.get(cmd).execute(new JSONObject(params));
                        LogUtil.e(TimeUtil.formatDate(System.currentTimeMillis()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                resultHashMap.put("result", retMsg == null ? "" : retMsg);
            }
        }
        return retMsg;
    }

    public void unRegisterListenr() {

    }

    /**
     * Must run before pages start calling, or callHandler finds no commands and returns null. Each
     * put replaces a handler of the same name. Only getUserInfo, getLocationInfo, getSystemInfo
     * and getContacts return data; every other handler returns null.
     */
    public void registeJsFunctions() {
		/* 注册JS方法域接口 */
        // 检查登陆态有效性
        javaMethodMap.put(LOGIN_TOKEN_INVIDATE, new Function() {

            @Override
            public String execute(JSONObject param) {
                // Passes the current page URL with isPostBaseParams false so the callback can
                // reopen this page after the user logs in again, as the log line states.
                if (mJsBridgeCallBack != null) {
                    WebViewModel data = new WebViewModel();
                    data.url = mCommonWebViewEx.getUrl();
                    data.isPostBaseParams = false;
                    LogUtil.d(TAG, "登录失效页面，重新登录后会重新跳入：" + data.url);
                    mJsBridgeCallBack.onLoginTokenValidate(data);
                }
                return null;
            }
        });
        // 关闭当前网页页面
        javaMethodMap.put(WEB_PAGE_CLOSE, new Function() {

            // Ignores its parameters and asks the callback to close the page, the same as the
            // page_close command below.
            @Override
            public String execute(JSONObject param) {
                if (mJsBridgeCallBack != null) {
                    mJsBridgeCallBack.close();
                }
                return null;
            }
        });

        // 跳转微信朋友圈分享页面
        javaMethodMap.put(SHARE_TYPE_WCHATMOMENT, new Function() {

            // Missing keys become "". The icon URL is preferred, and the image URL is used only
            // when the icon URL is empty. Example: share_icon_url "" with share_img_url "a.png"
            // gives imgUrl "a.png". A null param throws inside the try, is swallowed, and no share
            // view appears.
            @Override
            public String execute(JSONObject param) {
                try {
                    String share_url = param.optString(SHARE_URL, "");
                    String share_icon_url = param.optString(SHARE_ICON_URL, "");
                    String share_img_url = param.optString(SHARE_IMG_URL, "");
                    String share_title = param.optString(SHARE_TITLE, "");
                    String share_content = param.optString(SHARE_CONTENT, "");
                    OneKeyShareModel model = new OneKeyShareModel(ShareSDK.getPlatform(WechatMoments.NAME));
                    model.title = share_title;
                    model.content = share_content;
                    String imgUrl = TextUtil.isEmpty(share_icon_url) ? share_img_url : share_icon_url;
                    model.imgUrl = imgUrl;
                    model.url = share_url;
                    if (mJsBridgeCallBack != null) {
                        mJsBridgeCallBack.showShareView(model);
                    }
                } catch (Exception e) {

                }
                return null;
            }
        });
        // 用户点击微信聊天分享按钮
        javaMethodMap.put(SHARE_TYPE_WCHAT, new Function() {

            // Builds the same share model as the moments handler but for the Wechat platform; the
            // same fallback and null-param rules apply.
            @Override
            public String execute(JSONObject param) {
                try {
                    String share_url = param.optString(SHARE_URL, "");
                    String share_icon_url = param.optString(SHARE_ICON_URL, "");
                    String share_img_url = param.optString(SHARE_IMG_URL, "");
                    String share_title = param.optString(SHARE_TITLE, "");
                    String share_content = param.optString(SHARE_CONTENT, "");
                    OneKeyShareModel model = new OneKeyShareModel(ShareSDK.getPlatform(Wechat.NAME));
                    model.title = share_title;
                    model.content = share_content;
                    String imgUrl = TextUtil.isEmpty(share_icon_url) ? share_img_url : share_icon_url;
                    model.imgUrl = imgUrl;
                    model.url = share_url;
                    if (mJsBridgeCallBack != null) {
                        mJsBridgeCallBack.showShareView(model);
                    }
                } catch (Exception e) {

                }
                return null;
            }
        });
        // 用户点击新浪微博分享按钮
        javaMethodMap.put(SHARE_TYPE_SINAWEIBO, new Function() {

            // Same share model and field rules as above, built for the SinaWeibo platform.
            @Override
            public String execute(JSONObject param) {
                try {
                    String share_url = param.optString(SHARE_URL, "");
                    String share_icon_url = param.optString(SHARE_ICON_URL, "");
                    String share_img_url = param.optString(SHARE_IMG_URL, "");
                    String share_title = param.optString(SHARE_TITLE, "");
                    String share_content = param.optString(SHARE_CONTENT, "");
                    OneKeyShareModel model = new OneKeyShareModel(ShareSDK.getPlatform(SinaWeibo.NAME));
                    model.title = share_title;
                    model.content = share_content;
                    String imgUrl = TextUtil.isEmpty(share_icon_url) ? share_img_url : share_icon_url;
                    model.imgUrl = imgUrl;
                    model.url = share_url;
                    if (mJsBridgeCallBack != null) {
                        mJsBridgeCallBack.showShareView(model);
                    }
                } catch (Exception e) {

                }
                return null;
            }
        });
        // 用户点击QQ分享按钮
        javaMethodMap.put(SHARE_TYPE_QQ, new Function() {

            // Same share model and field rules as above, built for the QQ platform.
            @Override
            public String execute(JSONObject param) {
                try {
                    String share_url = param.optString(SHARE_URL, "");
                    String share_icon_url = param.optString(SHARE_ICON_URL, "");
                    String share_img_url = param.optString(SHARE_IMG_URL, "");
                    String share_title = param.optString(SHARE_TITLE, "");
                    String share_content = param.optString(SHARE_CONTENT, "");
                    OneKeyShareModel model = new OneKeyShareModel(ShareSDK.getPlatform(QQ.NAME));
                    model.title = share_title;
                    model.content = share_content;
                    String imgUrl = TextUtil.isEmpty(share_icon_url) ? share_img_url : share_icon_url;
                    model.imgUrl = imgUrl;
                    model.url = share_url;
                    if (mJsBridgeCallBack != null) {
                        mJsBridgeCallBack.showShareView(model);
                    }
                } catch (Exception e) {

                }
                return null;
            }
        });
        // 用户点击QQ空间分享按钮
        javaMethodMap.put(SHARE_TYPE_QZONE, new Function() {

            // Same share model and field rules as above, built for the QZone platform.
            @Override
            public String execute(JSONObject param) {
                try {
                    String share_url = param.optString(SHARE_URL, "");
                    String share_icon_url = param.optString(SHARE_ICON_URL, "");
                    String share_img_url = param.optString(SHARE_IMG_URL, "");
                    String share_title = param.optString(SHARE_TITLE, "");
                    String share_content = param.optString(SHARE_CONTENT, "");
                    OneKeyShareModel model = new OneKeyShareModel(ShareSDK.getPlatform(QZone.NAME));
                    model.title = share_title;
                    model.content = share_content;
                    String imgUrl = TextUtil.isEmpty(share_icon_url) ? share_img_url : share_icon_url;
                    model.imgUrl = imgUrl;
                    model.url = share_url;
                    if (mJsBridgeCallBack != null) {
                        mJsBridgeCallBack.showShareView(model);
                    }
                } catch (Exception e) {

                }
                return null;
            }
        });

        // 显示入口
        javaMethodMap.put("show_entrance", new Function() {

            @Override
            public String execute(JSONObject param) {
                // show_entrance, hide_entrance and invoke_entrance take no parameters and only
                // tell the callback which entrance action to perform.
                if (mJsBridgeCallBack != null) {
                    mJsBridgeCallBack.showEntrance();
                }
                return null;
            }
        });

        // 隐藏入口
        javaMethodMap.put("hide_entrance", new Function() {

            @Override
            public String execute(JSONObject param) {
                if (mJsBridgeCallBack != null) {
                    mJsBridgeCallBack.hideEntrance();
                }
                return null;
            }
        });

        // 调出入口
        javaMethodMap.put("invoke_entrance", new Function() {

            @Override
            public String execute(JSONObject param) {
                if (mJsBridgeCallBack != null) {
                    mJsBridgeCallBack.invokeEntrance();
                }
                return null;
            }
        });

        // 关闭当前网页
        javaMethodMap.put(WEBVIEW_TOOL_TYPE_CLOSE, new Function() {

            // Same behaviour as web_page_close: parameters are ignored and the callback closes the
            // page.
            @Override
            public String execute(JSONObject param) {
                if (mJsBridgeCallBack != null) {
                    mJsBridgeCallBack.close();
                }
                return null;
            }
        });

        // 刷新当前网页
        javaMethodMap.put(WEBVIEW_TOOL_TYPE_REFRESH, new Function() {

            @Override
            public String execute(JSONObject param) {
                if (mJsBridgeCallBack != null) {
                    mJsBridgeCallBack.refresh();
                }
                return null;
            }
        });

        // 本地跳转：仅提示版本过低
        javaMethodMap.put(WEBVIEW_TOOL_TYPE_NATIVEREDIRECT, new Function() {

            // Shows the low-version message for every native_redirect call, whatever params hold;
            // no navigation happens.
            @Override
            public String execute(JSONObject param) {
                ToastHelper.showLongInfo(R.string.webview_lowVer_content);
                return null;
            }
        });

        // 初始化入口
        final String BUTTONS = "buttons";
        final String ENTRANCE = "entrance";
        // Expects
        // {"entrance":{"icon":...},"buttons":[{"type","name","icon","redirect_url","data":{share
        // fields}}]} and turns the buttons into toolbar models for the callback. A null param does
        // nothing, and the callback is not invoked.
        javaMethodMap.put("init_entrance", new Function() {

            @Override
            public String execute(JSONObject param) {
                if (param != null) {
                    JSONObject object = param.optJSONObject(ENTRANCE);
                    String icon = "";
                    if (object != null) {
                        icon = object.optString("icon", "");
                    }
                    JSONArray array = param.optJSONArray(BUTTONS);
                    List<WebViewToolModel> list = new ArrayList<WebViewToolModel>();
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            WebViewToolModel mModel = new WebViewToolModel();
                            // Entries that are not JSON objects are skipped, and so are entries
                            // whose type is not in the accepted list below.
                            JSONObject obj = array.optJSONObject(i);
                            if (obj != null) {
                                String type = obj.optString("type", "");
                                mModel.type = type;
                                // Only the five share types, page_refresh and web_redirect become
                                // buttons. page_close, native_redirect and unknown types are
                                // dropped.
                                if (SHARE_TYPE_WCHATMOMENT.equals(type)
                                        || SHARE_TYPE_WCHAT.equals(type) || SHARE_TYPE_SINAWEIBO.equals(type)
                                        || SHARE_TYPE_QQ.equals(type)
                                        || JavascriptBridge.SHARE_TYPE_QZONE.equals(type)
                                        || JavascriptBridge.WEBVIEW_TOOL_TYPE_REFRESH.equals(type)
                                        || WEBVIEW_TOOL_TYPE_WEBREDIRECT.equals(type)) {
                                    String name = obj.optString("name", "");
                                    mModel.name = name;
                                    String iconData = obj.optString("icon", "");
                                    mModel.icon = iconData;
                                    String redirectUrl = obj.optString("redirect_url", "");
                                    mModel.redirect_url = redirectUrl;
                                    // Refresh buttons get a local icon resource. Share buttons get
                                    // theirs only when a data object is present, below.
                                    if (JavascriptBridge.WEBVIEW_TOOL_TYPE_REFRESH.equals(type)) {
                                        mModel.resId = R.drawable.icon_webview_refresh;
                                    }
                                    // data only has an effect for share types. A share button
                                    // without data gets no share model and no local icon resource,
                                    // and web_redirect or refresh buttons ignore data entirely.
                                    JSONObject dataobj = obj.optJSONObject("data");
                                    if (dataobj != null) {
                                        OneKeyShareModel model = null;
                                        String share_url = dataobj.optString(
                                                SHARE_URL, "");
                                        String share_icon_url = dataobj
                                                .optString(SHARE_ICON_URL, "");
                                        String share_img_url = dataobj.optString(
                                                SHARE_IMG_URL, "");
                                        String share_title = dataobj.optString(
                                                SHARE_TITLE, "");
                                        String share_content = dataobj
                                                .optString(SHARE_CONTENT, "");
                                        if (SHARE_TYPE_WCHATMOMENT.equals(mModel.type)) {
                                            model = new OneKeyShareModel(ShareSDK
                                                    .getPlatform(WechatMoments.NAME));
                                            mModel.resId = R.drawable.share_btn_weixincircle_normal;
                                        } else if (SHARE_TYPE_WCHAT.equals(mModel.type)) {
                                            model = new OneKeyShareModel(ShareSDK
                                                    .getPlatform(Wechat.NAME));
                                            mModel.resId = R.drawable.share_btn_weixin_normal;
                                        } else if (SHARE_TYPE_SINAWEIBO.equals(mModel.type)) {
                                            model = new OneKeyShareModel(ShareSDK
                                                    .getPlatform(SinaWeibo.NAME));
                                            mModel.resId = R.drawable.share_btn_weibo_normal;
                                        } else if (SHARE_TYPE_QQ.equals(mModel.type)) {
                                            model = new OneKeyShareModel(ShareSDK.getPlatform(QQ.NAME));
                                            mModel.resId = R.drawable.share_btn_qq_normal;
                                        } else if (SHARE_TYPE_QZONE.equals(mModel.type)) {
                                            model = new OneKeyShareModel(ShareSDK
                                                    .getPlatform(QZone.NAME));
                                            mModel.resId = R.drawable.share_btn_qzone_normal;
                                        }
                                        if (model != null) {
                                            model.url = share_url;
                                            String imgUrl = TextUtil.isEmpty(share_icon_url) ? share_img_url
                                                    : share_icon_url;
                                            model.imgUrl = imgUrl;
                                            model.title = share_title;
                                            model.content = share_content;
                                            mModel.onkKeyShareModel = model;
                                        }
                                    }
                                    list.add(mModel);
                                }
                            }
                        }
                    }

                    // The callback receives the list even when it is empty, along with the
                    // entrance icon, which is "" when entrance or its icon is missing.
                    if (mJsBridgeCallBack != null) {
                        mJsBridgeCallBack.setWebViewToolData(list, icon);
                    }
                }
                return null;
            }
        });

        // 图片上传拍照功能
        javaMethodMap.put("resizeImage", new Function() {

            @Override
            public String execute(JSONObject param) {
                if (param != null) {
                    // optInt yields 0 for missing or non-numeric width, height or quality, and
                    // those zeros are passed on to the callback unchanged.
                    int width = param.optInt("width");
                    int height = param.optInt("height");
                    int quality = param.optInt("quality");
                    if (mJsBridgeCallBack != null) {
                        mJsBridgeCallBack.selectPic(width, height, quality);
                    }
                }
                return null;
            }
        });

        // 显示loading
        javaMethodMap.put("showProgressHUD", new Function() {

            @Override
            public String execute(JSONObject param) {

                if (param != null) {
                    try {
                        // getString throws when title is missing; the exception is caught and no
                        // dialog is shown. Any current loading dialog is removed before a new one
                        // opens.
                        String title = param.getString("title");
                        DialogHelper.removeLoadingDialog();
                        DialogHelper.loadingDialog(mCommonWebViewEx.getContext(),
                                title, false, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        });

        // 隐藏loading
        javaMethodMap.put("hideProgressHUD", new Function() {

            @Override
            public String execute(JSONObject param) {
                DialogHelper.removeLoadingDialog();
                return null;
            }
        });

        // 获取用户信息
        javaMethodMap.put("getUserInfo", new Function() {

            @Override
            public String execute(JSONObject param) {

                JSONObject jsonObject = new JSONObject();
                // susig is derived from the suuid concatenated with Constant.SIGN_KEY: the MD5
                // result drops its first three characters and is lowercased.
                String android_suuid = SUUIDHelper.getDiDiSUUID();
                try {
                    jsonObject.put("phone", Preferences.getInstance().getPhone());
                    jsonObject.put("token", Preferences.getInstance().getToken());
                    jsonObject.put("uuid", Constant.MD5_SERIALNO);
                    jsonObject.put("suuid", android_suuid);
                    jsonObject.put(
                            "susig",
                            MD5.toMD5(android_suuid + Constant.SIGN_KEY).substring(3)
                                    .toLowerCase());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return jsonObject.toString();
            }
        });

        // 获取位置信息
        javaMethodMap.put("getLocationInfo", new Function() {

            @Override
            public String execute(JSONObject param) {

                // Collects longitude, latitude, city id and the stored current city into one JSON
                // string; a put failure leaves the fields added so far.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("lng", LocationHelper.getCurrentLongitudeString());
                    jsonObject.put("lat", LocationHelper.getCurrentLatitudeString());
                    jsonObject.put("city_id", LocationHelper.getCurrentCityId());
                    jsonObject.put("area", Preferences.getInstance().getCurrentCity());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return jsonObject.toString();
            }
        });

        // 获取移动设备系统信息
        javaMethodMap.put("getSystemInfo", new Function() {

            @Override
            public String execute(JSONObject param) {

                JSONObject jsonObject = new JSONObject();
                try {
                    // The device id is written under both "dviceid" and "deviceid", and the
                    // version code is turned into a string before it is stored.
                    jsonObject.put("appversion", Utils.getCurrentVersion());
                    jsonObject.put("vcode", Utils.getVersionCode() + "");
                    jsonObject.put("dviceid", SecurityLib.getDeviceId());
                    jsonObject.put("deviceid", SecurityLib.getDeviceId());
                    jsonObject.put("model", Utils.getModel());
                    jsonObject.put("os", Build.VERSION.RELEASE);
                    jsonObject.put("imei", Utils.getIMEI());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return jsonObject.toString();
            }
        });

        // 获取手机通讯录（分页）
        javaMethodMap.put("getContacts", new Function() {

            @Override
            public String execute(JSONObject param) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // getInt throws when offset or size is missing or param is null. Because the
                    // exception is caught, the page then receives "{}".
                    int offset = param.getInt("offset");
                    int size = param.getInt("size");
                    // Any offset of 0 or less reloads the contact list, so a fresh listing always
                    // starts from current data; positive offsets reuse the cached array.
                    if (contacts == null || offset <= 0) {
                        contacts = Utils.getContacts(mCommonWebViewEx
                                .getContext());
                    }
                    if (offset < 0) {
                        offset = 0;
                    }
                    // After clamping, offset lies between 0 and contacts.length inclusive.
                    if (offset > contacts.length) {
                        offset = contacts.length;
                    }
                    int max;
                    // Example: 25 contacts, offset 20, size 10 gives max 25 and len 5, returning
                    // entries 20 through 24. A size of 0 or less gives len of 0 or less, so the
                    // array comes back empty.
                    if ((offset + size) > contacts.length) {
                        max = contacts.length;
                    } else {
                        max = offset + size;
                    }
                    JSONArray jsonArray = new JSONArray();
                    int len = max - offset;
                    for (; len > 0; len--, offset++) {
                        String eachcontact = contacts[offset];
                        // Each cached entry must be JSON object text. A parse failure aborts the
                        // loop before "total" is written, and the page receives "{}".
                        jsonArray.put(new JSONObject(eachcontact));
                    }
                    jsonObject.put("total", contacts.length);
                    // "datas" holds the array serialized as a string, not as a nested array, so
                    // the page has to parse it a second time.
                    jsonObject.put("datas", jsonArray.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return jsonObject.toString();
            }
        });

    }

    /**
     * Replaces the view used for the whitelist URL check, for script loading, and as the Context
     * for dialogs and the contacts query.
     */
    public void setCommonWebView(CommonWebViewEx webView) {
        this.mCommonWebViewEx = webView;
    }

    /**
     * Passing null makes every callback-forwarding handler a no-op again.
     */
    public void setJsBridgeCallBack(JSBridgeCallBack mJsBridgeCallBack) {
        this.mJsBridgeCallBack = mJsBridgeCallBack;
    }
}
