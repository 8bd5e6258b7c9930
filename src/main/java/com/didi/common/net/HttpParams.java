/*
 * Extends AjaxParams with a name-sorted view of its pairs and two string forms of that view: one
 * concatenation that starts with the PREFIX constant, and one query string. Both skip names
 * beginning with __x_ and rely on getParamList sorting first. put for files drops the entry on any
 * exception instead of propagating it.
 */
package com.didi.common.net;

import com.didi.common.util.TextUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

import org.apache.http.message.BasicNameValuePair;

/**
 * FinalHttp.post/get/post系列方法的参数类
 */
public class HttpParams extends AjaxParams {

    private static final String PREFIX = "SIGNATURE_SALT_PLACEHOLDER";

    /**
     * Orders pairs by name alone with String.compareTo; Collections.sort is stable, so pairs with
     * equal names keep their relative order.
     */
    class KVPairComparator implements Comparator<BasicNameValuePair> {

        @Override
        public int compare(BasicNameValuePair lhs, BasicNameValuePair rhs) {

            return lhs.getName().compareTo(rhs.getName());
        }
    }

    private HttpParams() {
        super();
    }

    public HttpParams(String key, String value) {
        super(key, value);
    }

    public HttpParams(Map<String, String> source) {
        super(source);
    }

    public HttpParams(Object... keysAndValues) {
        super(keysAndValues);
    }

    /**
     * 构建一个默认的参数
     * @return
     */
    public static HttpParams newInstance() {
        return new HttpParams();
    }

    public List<BasicNameValuePair> getParamList() {
        // Sorts whatever list getParamsList returns and returns that same list.
        List<BasicNameValuePair> nameValuePairs = getParamsList();
        Collections.sort(nameValuePairs, new KVPairComparator());
        return nameValuePairs;
    }

    public String getSortedParamsString() {
        List<BasicNameValuePair> nameValuePairs = getParamList();
        // Names and values are appended with no separators, e.g. b=2, a=1 gives PREFIX followed by
        // a1b2.
        StringBuilder sb = new StringBuilder(PREFIX);
        for (BasicNameValuePair keyValue : nameValuePairs) {
            //忽略以__x_开头的参数
            if (!keyValue.getName().startsWith("__x_")) {
                sb.append(keyValue.getName()).append(keyValue.getValue());
            }
        }
        return sb.toString();
    }

    public String getSortedUrlParamsString() {
        List<BasicNameValuePair> nameValuePairs = getParamList();
        StringBuilder sb = new StringBuilder();

        for (BasicNameValuePair keyValue : nameValuePairs) {
            //忽略以__x_开头的参数
            if (!keyValue.getName().startsWith("__x_")) {
                String key = TextUtil.encode(keyValue.getName());
                String value = TextUtil.encode(keyValue.getValue());

                // The ampersand goes only between kept pairs, so a skipped name leaves no stray
                // separator, e.g. a=1, __x_t=9, b=2 gives a=1&b=2.
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(key).append("=").append(value);
            }
        }
        return sb.toString();
    }

    @Override
    public void put(String key, File fd) {
        try {
            super.put(key, fd);
        } catch (FileNotFoundException e) {
            // ignore
        } catch (NullPointerException e) {
            // ignore
        } catch (Exception e) {
            // ignore
        }
    }
}
