/*
 * Turns a plain request object into a form POST. The endpoint comes from the class name, and the
 * parameters come from the object's public instance fields plus the account pid and token, all
 * captured at call time. All requests share one queue, with one 15 second attempt and no response
 * cache. When a listener is given, each request ends in exactly one listener call, and
 * ERROR_NETWORK and ERROR_PARSE share that code space with server errno values.
 */
package com.didi.ddrive.net.http;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.didi.common.base.BaseApplication;
import com.didi.common.util.LogUtil;
import com.didi.ddrive.managers.DriveAccountManager;
import com.didi.ddrive.preferences.KDPreferenceDrive;
import com.didi.ddrive.util.JsonUtil;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * 代驾服务端的 HTTP 请求。请求类 XxxRequest 发往 BASE_URL + "xxx"，其 public 字段作为表单参数，登录后附带
 * 账号的 pid 和 token。应答为 {"errno":0,"errmsg":"","data":{...}}，data 按应答类的字段解析；回调在主线程。
 */
public class KDHttpManager {

    private static final String TAG = "KDHttpManager";

    /**
     * This is not final and is read on each call, so a change affects only later requests.
     */
    public static String BASE_URL = "https://api.ddrive.example/passenger/";

    /**
     * 网络错误
     */
    public static final int ERROR_NETWORK = -1;
    /**
     * 应答无法解析
     */
    public static final int ERROR_PARSE = -2;

    /**
     * Each request gets one attempt of this length, since the retry policy allows zero retries.
     */
    private static final int TIMEOUT_MS = 15 * 1000;

    private static KDHttpManager sInstance;

    private RequestQueue mQueue;

    public interface KDHttpListener<T> {
        void onKDHttpRequestFailure(int errorNo);

        void onKDHttpRequestSuccess(T response);
    }

    private KDHttpManager() {
        mQueue = Volley.newRequestQueue(BaseApplication.getAppContext());
    }

    public static synchronized KDHttpManager getInstance() {
        if (sInstance == null) {
            sInstance = new KDHttpManager();
        }
        return sInstance;
    }

    /**
     * listener and cls may be null when the result is not wanted. The tag marks the request in
     * the queue.
     */
    public <T> void performHttpRequest(String tag, Object request, final KDHttpListener<T> listener,
            final Class<T> cls) {
        final String url = BASE_URL + apiName(request);
        // The params are snapshotted here, so editing the request object afterwards changes
        // nothing that is sent.
        final Map<String, String> params = paramsOf(request);
        LogUtil.d(TAG, tag + " request : " + url + " " + params);

        StringRequest httpRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String text) {
                        onHttpResponse(url, text, listener, cls);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtil.d(TAG, "request failed : " + url + " " + error);
                        // Timeouts and other transport errors all become ERROR_NETWORK; the
                        // VolleyError itself is only logged.
                        if (listener != null) {
                            listener.onKDHttpRequestFailure(ERROR_NETWORK);
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        httpRequest.setTag(tag);
        httpRequest.setShouldCache(false);
        httpRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(httpRequest);
    }

    private <T> void onHttpResponse(String url, String text, KDHttpListener<T> listener,
            Class<T> cls) {
        // Without a listener the reply is not parsed at all.
        if (listener == null) {
            return;
        }
        int errno;
        T response = null;
        try {
            JSONObject root = new JSONObject(text);
            // A missing errno counts as ERROR_PARSE, so the listener sees a failure.
            errno = root.optInt("errno", ERROR_PARSE);
            // With cls null, errno 0 still ends in success, with a null response.
            if (errno == 0 && cls != null) {
                JSONObject data = root.optJSONObject("data");
                // Missing data is replaced by an empty object so that parsing still runs.
                response = JsonUtil.objectFromJson(data == null ? new JSONObject() : data, cls);
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "bad response : " + url + " " + e);
            // Malformed JSON or any exception from JsonUtil ends as ERROR_PARSE.
            errno = ERROR_PARSE;
        }
        if (errno != 0) {
            LogUtil.d(TAG, "request error : " + url + " errno " + errno);
            listener.onKDHttpRequestFailure(errno);
        } else {
            listener.onKDHttpRequestSuccess(response);
        }
    }

    /**
     * OrderStateRequest -> "orderState".
     */
    private static String apiName(Object request) {
        String name = request.getClass().getSimpleName();
        if (name.endsWith("Request")) {
            name = name.substring(0, name.length() - "Request".length());
        }
        // Only the first letter is lowered, so DriveSendorderRequest maps to "driveSendorder"; an
        // anonymous class has an empty simple name, and charAt would throw.
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    private static Map<String, String> paramsOf(Object request) {
        Map<String, String> params = new HashMap<String, String>();
        KDPreferenceDrive.User user = DriveAccountManager.getInstance().getUser();
        // Before login neither pid nor token is sent; when only the token is null, pid is still
        // sent.
        if (user != null) {
            params.put("pid", String.valueOf(user.pid));
            if (user.token != null) {
                params.put("token", user.token);
            }
        }
        // Only public fields are read, inherited ones included; they go in after pid and token, so
        // a request field named pid overrides the account's.
        for (Field field : request.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Object value = field.get(request);
                // Primitives are boxed and never null, so a double 0 is sent as "0.0".
                if (value != null) {
                    params.put(field.getName(), String.valueOf(value));
                }
            } catch (IllegalAccessException e) {
                LogUtil.d(TAG, "param " + field.getName() + " : " + e);
            }
        }
        return params;
    }
}
