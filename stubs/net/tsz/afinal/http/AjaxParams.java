/*
 * Stand-in for the afinal request parameters (net.tsz.afinal.http.AjaxParams): text values and
 * files by key, in the order they were put; FinalHttp sends the text values url-encoded (query
 * string or form body) and the files as multipart/form-data.
 */
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class AjaxParams {

    private static final String ENCODING = "UTF-8";

    private static final String BOUNDARY = "----AjaxParamsBoundary7MA4YWxkTrZu0gW";

    /**
     * Insertion order is kept here, so parameters go out in the order they were put; afinal's
     * AjaxParams keeps them in hash maps, where the order sent can differ.
     */
    protected final LinkedHashMap<String, String> urlParams = new LinkedHashMap<String, String>();

    protected final LinkedHashMap<String, File> fileParams = new LinkedHashMap<String, File>();

    public AjaxParams() {
    }

    public AjaxParams(String key, String value) {
        put(key, value);
    }

    public AjaxParams(Map<String, String> source) {
        for (Map.Entry<String, String> entry : source.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    /** Keys and values alternate: key1, value1, key2, value2 ... */
    public AjaxParams(Object... keysAndValues) {
        if (keysAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("Supplied arguments must be even");
        }
        for (int i = 0; i < keysAndValues.length; i += 2) {
            put(String.valueOf(keysAndValues[i]), String.valueOf(keysAndValues[i + 1]));
        }
    }

    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }

    public void put(String key, File file) throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        if (key != null) {
            fileParams.put(key, file);
        }
    }

    public String get(String key) {
        return urlParams.get(key);
    }

    /** The content type of the POST body that writeBody writes. */
    public String getContentType() {
        if (fileParams.isEmpty()) {
            return "application/x-www-form-urlencoded; charset=UTF-8";
        }
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    /** Writes the POST body: the url-encoded form, or multipart/form-data when there are files. */
    public void writeBody(OutputStream out) throws IOException {
        if (fileParams.isEmpty()) {
            out.write(getParamString().getBytes(ENCODING));
            return;
        }
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + entry.getValue()
                    + "\r\n").getBytes(ENCODING));
        }
        byte[] buf = new byte[8192];
        for (Map.Entry<String, File> entry : fileParams.entrySet()) {
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"; filename=\"" + entry.getValue().getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(ENCODING));
            // The file is opened only when the body is written, so changes to it after put show up
            // in the request; afinal's put opens the stream at once.
            InputStream in = new FileInputStream(entry.getValue());
            try {
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            out.write("\r\n".getBytes(ENCODING));
        }
        out.write(("--" + BOUNDARY + "--\r\n").getBytes(ENCODING));
    }

    protected List<BasicNameValuePair> getParamsList() {
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return list;
    }

    /** The text values as an url-encoded query string: k1=v1&k2=v2. */
    public String getParamString() {
        StringBuilder sb = new StringBuilder();
        for (BasicNameValuePair pair : getParamsList()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(pair.getName())).append('=').append(encode(pair.getValue()));
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return getParamString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, ENCODING);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
