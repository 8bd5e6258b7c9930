/*
 * Follows the same request flow as CommonHttpRequest, but each get or post first builds an SSL
 * socket factory that trusts only a certificate read from the app's assets, and installs it on the
 * shared FinalHttp client before sending. If building the factory throws, the request is not sent
 * and onFailure runs with code 0, so the listener gets onFail and then onFinish with the generic
 * message. Replies are parsed into the caller's model and routed to onSuccess, onError, onFail and
 * onFinish as ResponseListener describes. url, listener and t are set before any callback can read
 * them.
 */
package com.didi.common.net;

import android.content.Context;

import com.didi.common.base.BaseApplication;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.model.BaseObject;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TraceNetLog;
import com.didi.common.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import net.tsz.afinal.FinalHttp;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class HttpsRequest<T extends BaseObject> extends HttpResponse<String> {

    private String              url;

    private ResponseListener<T> listener;

    private T            t;

    /**
     * Loads the asset as an X.509 certificate into an empty PKCS12 key store from the BC provider
     * under the alias trust, then wraps that store in a socket factory; the stream is closed in
     * finally whether or not a step throws.
     */
    private SSLSocketFactory getSSslSocketFactory(Context context) throws IOException,
            CertificateException, KeyStoreException, NoSuchProviderException,
            NoSuchAlgorithmException, KeyManagementException, UnrecoverableKeyException {
        SSLSocketFactory sf = null;
        InputStream in = null;
        try {
            // 只信任assets中的证书
            in = context.getAssets().open("passport.diditaxi.com.cn.crt");
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate ca = cf.generateCertificate(in);

            KeyStore keyStore = KeyStore.getInstance("PKCS12", "BC");
            // Loading with a null stream and password creates an empty store, which must happen
            // before setCertificateEntry can be called.
            keyStore.load(null, null);

            keyStore.setCertificateEntry("trust", ca);

            sf = new SSLSocketFactory(keyStore);
        } finally {
            if (in != null) {
                in.close();
            }
        }
        return sf;
    }

    public void get(String baseurl, HttpParams params, ResponseListener<T> listener, T t) {
        this.url = baseurl;
        this.listener = listener;
        this.t = t;
        LogUtil.d("get : " + url);
        TraceNetLog.log("httpsget-" + Utils.getUrlWithOutParam(url) + " ---nettype : " + Utils.getNetworkType());
        SSLSocketFactory sf = null;
        try {
            sf = getSSslSocketFactory(BaseApplication.getAppContext());

        } catch (Exception e) {
            onFailure(e, 0, e.getMessage());
            return;
        }
        FinalHttp.getInstance().configSSLSocketFactory(sf);
        FinalHttp.getInstance().get(baseurl, params, this);
    }

    @Override
    public void onSuccess(String result) {
        super.onSuccess(result);
        t.parse(result);
        TraceNetLog.log("resphttps:" + Utils.getUrlWithOutParam(url) + " : result ok : " + t.errno + " : " + t.errmsg);
        LogUtil.d("onSuccess url : " + url + " result : " + result);
        if (listener == null) {
            return;
        }
        // As in CommonHttpRequest, a reply that is available or has errno 1002 goes to onSuccess
        // and anything else goes to onError, then onFinish runs.
        if (t.isAvailable() || t.errno == 1002) {
            listener.onSuccess(t);
        } else {
            listener.onError(t);
        }
        listener.onFinish(t);
    }

    @Override
    public void onFailure(Throwable error, int errno, String errmsg) {
        super.onFailure(error, errno, errmsg);
        TraceNetLog.log("resphttps:" + Utils.getUrlWithOutParam(url) + " : result fail : " + errno + " : " + errmsg);
        LogUtil.d("onFailure url : " + url + " errno : " + errno + " errmsg:" + errmsg);

        // Here -1 and codes with no mapping share one message resource; only codes that HttpHelper
        // maps get their own text.
        if (errno == 0) {
            errno = -1;
        }
        t.setErrorCode(errno);
        t.setThrowable(error);

        if (errno == -1) {
            t.setErrorMsg(BaseApplication.getAppContext().getString(
                            com.garvidor.didi.psnger.R.string.setvice_wander_tip));
        } else {
            int resid = HttpHelper.getHttpErrMsg(errno);
            if (resid == -1) {
                t.setErrorMsg(BaseApplication.getAppContext().getString(
                                com.garvidor.didi.psnger.R.string.setvice_wander_tip));
            } else {
                t.setErrorMsg(ResourcesHelper.getString(resid));
            }
        }

        if (listener == null) {
            return;
        }
        listener.onFail(t);
        listener.onFinish(t);
    }

    public void post(String baseUrl, HttpParams params, ResponseListener<T> listener, T t) {
        TraceNetLog.log("httpspost-" + Utils.getUrlWithOutParam(baseUrl) + " ---nettype : " + Utils.getNetworkType());
        this.listener = listener;
        this.t = t;
        // Only "?" is appended, with no common query string, so the request data travels in
        // params; url is what the logs show.
        String url = baseUrl + "?";
        this.url = url;
        LogUtil.d("post : " + url);
        SSLSocketFactory sf = null;
        try {
            sf = getSSslSocketFactory(BaseApplication.getAppContext());

        } catch (Exception e) {
            onFailure(e, 0, e.getMessage());
            return;
        }
        FinalHttp.getInstance().configSSLSocketFactory(sf);
        FinalHttp.getInstance().post(url, params, this);
    }

}
