/*
 * Lets page scripts call public static Java methods whose first parameter is a WebView. The
 * constructor scans the class once, keys each eligible method by its name plus type letters, and
 * builds a script that defines one JS function per method name. That script must be loaded into
 * the page first. When a page function runs, it sends the method name, the JS argument types and
 * the values through prompt. Whatever answers the prompt must return call's string, because the
 * page parses that string as the reply. call rebuilds the same key from the types, finds the
 * method, converts the arguments and replies with a code and a result.
 */
package com.didi.car.webview;

import android.text.TextUtils;
import android.webkit.WebView;

import com.didi.common.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;

/**
 * js 调 java 的桥：把一个类的 public static 方法（第一个参数为 WebView）注入到页面的 window[injectedName]。
 * 页面里的调用经 prompt 传回，call 按方法名和参数类型找到方法执行，返回 {"code":..,"result":..}
 */
public class JsCallJava {

    private static final String TAG = "JsCallJava";

    private final HashMap<String, Method> mMethodsMap = new HashMap<String, Method>();
    private final String mInjectedName;
    private final String mPreloadInterfaceJS;

    public JsCallJava(String injectedName, Class injectedCls) {
        mInjectedName = injectedName;
        StringBuilder names = new StringBuilder();
        // An empty name or a null class leaves the map and the JS name list empty, so every call
        // then returns code 500.
        if (!TextUtils.isEmpty(injectedName) && injectedCls != null) {
            for (Method method : injectedCls.getDeclaredMethods()) {
                String sign = genJavaMethodSign(method);
                if (sign == null) {
                    continue;
                }
                mMethodsMap.put(sign, method);
                String name = method.getName();
                // names holds each method name once, quoted and comma separated, as in 'a','b',
                // because overloads share one JS function and are told apart by signature at call
                // time.
                if (names.indexOf("'" + name + "'") < 0) {
                    if (names.length() > 0) {
                        names.append(",");
                    }
                    names.append("'").append(name).append("'");
                }
            }
        }
        mPreloadInterfaceJS = buildInterfaceJS(injectedName, names.toString());
    }

    /**
     * 注入页面的 js：为每个方法名生成一个函数，参数类型随调用一起传回，函数参数存入 queue 供回调
     */
    private static String buildInterfaceJS(String name, String methodNames) {
        // The early return keeps a second injection from replacing the existing bridge and its
        // queue. Each function argument is stored in the queue and replaced by its index, which
        // JsCallback later passes to bridge.callback. A reply whose code is not 200 is thrown as a
        // JS error.
        return "javascript:(function(w){"
                + "if(w['" + name + "']){return;}"
                + "var bridge={queue:[],callback:function(){"
                + "var args=Array.prototype.slice.call(arguments,0);"
                + "var index=args.shift();"
                + "var fn=this.queue[index];"
                + "if(fn){fn.apply(this,args);}"
                + "}};"
                + "[" + methodNames + "].forEach(function(m){"
                + "bridge[m]=function(){"
                + "var args=Array.prototype.slice.call(arguments,0);"
                + "var types=[];"
                + "for(var i=0;i<args.length;i++){"
                + "var t=typeof args[i];"
                + "if(args[i]===null){t='null';}"
                + "types.push(t);"
                + "if(t=='function'){bridge.queue.push(args[i]);args[i]=bridge.queue.length-1;}"
                + "}"
                + "var ret=JSON.parse(prompt(JSON.stringify({method:m,types:types,args:args})));"
                + "if(ret.code!=200){throw '" + name + " call error, code:'+ret.code+', message:'+ret.result;}"
                + "return ret.result;"
                + "};"
                + "});"
                + "w['" + name + "']=bridge;"
                + "})(window);";
    }

    /**
     * 方法签名：方法名 + 每个参数的类型字母（S 字符串，N 数字，B 布尔，O 对象，F 函数）。
     * 不是 public static 或第一个参数不是 WebView 的方法不注入
     */
    private static String genJavaMethodSign(Method method) {
        // For example, public static String foo(WebView, String, int, JsCallback) gives foo_S_N_F;
        // a parameter of any other type, boxed numbers included, drops the whole method.
        int modifiers = method.getModifiers();
        // Static is required because call invokes with a null receiver.
        if (!Modifier.isPublic(modifiers) || !Modifier.isStatic(modifiers)) {
            return null;
        }
        Class<?>[] argsTypes = method.getParameterTypes();
        if (argsTypes.length < 1 || argsTypes[0] != WebView.class) {
            return null;
        }
        StringBuilder sign = new StringBuilder(method.getName());
        for (int k = 1; k < argsTypes.length; k++) {
            Class<?> type = argsTypes[k];
            if (type == String.class) {
                sign.append("_S");
            } else if (type == int.class || type == long.class || type == float.class || type == double.class) {
                sign.append("_N");
            } else if (type == boolean.class) {
                sign.append("_B");
            } else if (type == JSONObject.class) {
                sign.append("_O");
            } else if (type == JsCallback.class) {
                sign.append("_F");
            } else {
                return null;
            }
        }
        return sign.toString();
    }

    public String getPreloadInterfaceJS() {
        return mPreloadInterfaceJS;
    }

    public String call(WebView webView, String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return getReturn(jsonStr, 500, "call data empty");
        }
        try {
            JSONObject callJson = new JSONObject(jsonStr);
            String methodName = callJson.getString("method");
            JSONArray argsTypes = callJson.getJSONArray("types");
            JSONArray argsVals = callJson.getJSONArray("args");
            StringBuilder sign = new StringBuilder(methodName);
            int len = argsTypes.length();
            // Slot 0 is reserved for the WebView, so JS argument k goes to slot k+1; for example,
            // types ["string","number","function"] with args ["x",3,0] build foo_S_N_F and the
            // values [webView, "x", 3.0, callback for queue index 0].
            Object[] values = new Object[len + 1];
            values[0] = webView;
            for (int k = 0; k < len; k++) {
                String type = argsTypes.optString(k);
                if ("string".equals(type)) {
                    sign.append("_S");
                    values[k + 1] = argsVals.isNull(k) ? null : argsVals.getString(k);
                } else if ("number".equals(type)) {
                    sign.append("_N");
                    // Every JS number is read as a double here; convertNumber narrows it once the
                    // target method is known.
                    values[k + 1] = argsVals.getDouble(k);
                } else if ("boolean".equals(type)) {
                    sign.append("_B");
                    values[k + 1] = argsVals.getBoolean(k);
                } else if ("object".equals(type) || "null".equals(type)) {
                    sign.append("_O");
                    values[k + 1] = argsVals.isNull(k) ? null : argsVals.getJSONObject(k);
                } else if ("function".equals(type)) {
                    sign.append("_F");
                    values[k + 1] = new JsCallback(webView, mInjectedName, argsVals.getInt(k));
                } else {
                    // Types with no Java letter, such as undefined, add P, which genJavaMethodSign
                    // never produces, so the lookup fails and code 500 is returned.
                    sign.append("_P");
                }
            }
            Method method = mMethodsMap.get(sign.toString());
            if (method == null) {
                // js 的 null 可以是字符串参数
                method = findByNullString(sign.toString());
            }
            if (method == null) {
                return getReturn(jsonStr, 500, "not found method(" + sign + ") with valid parameters");
            }
            Class<?>[] paramTypes = method.getParameterTypes();
            // The loop starts at 1 to skip the WebView.
            for (int k = 1; k < paramTypes.length; k++) {
                values[k] = convertNumber(paramTypes[k], values[k]);
            }
            // invoke's return value becomes the reply's result; a void method gives null.
            return getReturn(jsonStr, 200, method.invoke(null, values));
        } catch (Exception e) {
            LogUtil.d(TAG + " call error:" + e);
            // When invoke wraps an exception thrown by the method, the cause carries the method's
            // own message; exceptions without a cause report their own message.
            if (e.getCause() != null) {
                return getReturn(jsonStr, 500, "method execute error:" + e.getCause().getMessage());
            }
            return getReturn(jsonStr, 500, "method execute error:" + e.getMessage());
        }
    }

    /**
     * Only keys of the same length are compared. A character may differ only where the call has O
     * right after an underscore and the key has S there, so foo_O matches foo_S. The underscore
     * test keeps letters inside the method name from being treated as type letters. When several
     * keys match, the one returned depends on HashMap iteration order.
     */
    private Method findByNullString(String sign) {
        for (String key : mMethodsMap.keySet()) {
            if (key.length() != sign.length()) {
                continue;
            }
            boolean match = true;
            for (int i = 0; i < key.length() && match; i++) {
                char a = key.charAt(i);
                char b = sign.charAt(i);
                match = a == b || (b == 'O' && a == 'S' && i > 0 && sign.charAt(i - 1) == '_');
            }
            if (match) {
                return mMethodsMap.get(key);
            }
        }
        return null;
    }

    /**
     * Only Double values are narrowed, using Java casts that truncate toward zero and clamp to the
     * range limits; for example, 2.9 for an int parameter gives 2. A double parameter keeps the
     * value, and non-numbers pass through unchanged.
     */
    private static Object convertNumber(Class<?> type, Object value) {
        if (!(value instanceof Double)) {
            return value;
        }
        double d = (Double) value;
        if (type == int.class) {
            return (int) d;
        } else if (type == long.class) {
            return (long) d;
        } else if (type == float.class) {
            return (float) d;
        }
        return d;
    }

    /**
     * Strings are JSON-quoted and null becomes null. JSON values, numbers and booleans are
     * inserted as their own text, and anything else as its quoted toString. For example, the
     * result ok gives {"code": 200, "result": "ok"}.
     */
    private String getReturn(String reqJson, int stateCode, Object result) {
        String insertRes;
        if (result == null) {
            insertRes = "null";
        } else if (result instanceof String) {
            insertRes = JSONObject.quote((String) result);
        } else if (result instanceof JSONObject || result instanceof JSONArray
                || result instanceof Number || result instanceof Boolean) {
            insertRes = String.valueOf(result);
        } else {
            insertRes = JSONObject.quote(String.valueOf(result));
        }
        String resStr = "{\"code\": " + stateCode + ", \"result\": " + insertRes + "}";
        LogUtil.d(TAG + " " + mInjectedName + " call json: " + reqJson + " result:" + resStr);
        return resStr;
    }
}
