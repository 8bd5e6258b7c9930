/*
 * Stand-in for the afinal HTTP callback (net.tsz.afinal.http.AjaxCallBack): FinalHttp calls it on
 * the main looper, onStart before the request, then onSuccess with the body or onFailure with the
 * error, its code (the HTTP status, 0 when no answer came) and its message.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    public void onStart() {
    }

    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
