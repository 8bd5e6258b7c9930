/*
 * Holds a share configuration read from JSON and loads its picture for a listener. getBitmap
 * reports any cached bitmap and then calls loadPicture, which tries the local weibo.jpg on a
 * background thread. When that yields nothing, loadPicture moves to the UI thread and fetches url
 * through one shared Volley ImageLoader. Every successful load goes through postLoaded, which
 * stores the bitmap and calls the listener on the UI thread. A network load also writes the
 * picture to that same file for later loads.
 */
package com.didi.common.model;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.didi.common.base.DidiApp;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.util.BitmapCache;
import com.didi.common.util.FileUtil;
import com.didi.common.util.ImageUtil;
import com.didi.common.util.TraceDebugLog;
import com.didi.common.util.Utils;

import java.io.File;

import org.json.JSONObject;

public class SNSConfig extends BaseObject {
    private final static String WEIBO_SHARE_PICTURE_FILE = "weibo.jpg";
    private static ImageLoader sImageLoader;

    public String title;
    public String detail;
    public String url;
    public Bitmap bitmap;
    public int iconType;//0: none  1: res  2: url
    public String iconName;
    public String redirect;
    public int actionId;
    public String activityTitle;
    public int shareType; // 0: 文本 1： 图片  2:图文

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int id) {
        this.actionId = id;
    }

    public interface ImageLoadListener {
        void onLoad(Bitmap bitmap);
    }

    /**
     * A null listener makes this a no-op. With a cached bitmap the listener is called at once and
     * again when loadPicture finishes, so it may see two callbacks.
     */
    public void getBitmap(ImageLoadListener listener) {
        if (listener == null) {
            return;
        }
        if (bitmap != null) {
            listener.onLoad(bitmap);
        }
        loadPicture(listener);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void loadPicture(ImageLoadListener listener) {

        // The local read runs off the UI thread. Its result is handed back through UiThreadHandler
        // in both branches.
        new Thread() {
            Bitmap mBitmap;
            public void run() {
                mBitmap = ImageUtil.createBitmap(DidiApp.getInstance(), WEIBO_SHARE_PICTURE_FILE);
                // A null bitmap from the local read sends the work to the network path.
                if (mBitmap != null) {
                    postLoaded(mBitmap, listener);
                } else {
                    UiThreadHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            loadPictureFromNet(listener);
                        }

                    });
                }
            };
        }.start();

    }

    private void loadPictureFromNet(final ImageLoadListener listener) {
        TraceDebugLog.debugLog("SNSConfig loadPictureFromNet url:" + this.url);
        // With no url the listener gets null at once, on whatever thread called this.
        if (Utils.isTextEmpty(this.url)) {
            listener.onLoad(null);
            return;
        }
        // All calls share one request queue and BitmapCache, built on first use.
        if (sImageLoader == null) {
            sImageLoader = new ImageLoader(Volley.newRequestQueue(DidiApp.getInstance()), new BitmapCache());
        }
        final ImageLoader mImageLoader = sImageLoader;
        mImageLoader.get(this.url, new ImageLoader.ImageListener() {
            Bitmap mBitmap;

            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onLoad(null);
                }
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
                mBitmap = container.getBitmap();
                // Volley's ImageLoader may first call onResponse with no bitmap while the request
                // is still running. Returning here waits for the later call that carries the
                // image.
                if (mBitmap == null) {
                    return;
                }
                postLoaded(mBitmap, listener);
                TraceDebugLog.debugLog("SNSConfig loadPictureFromNet url:" + SNSConfig.this.url + " mBitmap:" + mBitmap);
                // Saving under the name loadPicture reads lets the next load skip the network.
                writePictureToFile(mBitmap);
            }
        });
    }

    /**
     * Both the field write and the callback run on the UI thread, so bitmap is assigned only
     * there.
     */
    private void postLoaded(final Bitmap loadedBitmap, final ImageLoadListener listener) {
        UiThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                bitmap = loadedBitmap;
                if (null != listener) {
                    listener.onLoad(loadedBitmap);
                }
            }

        });
    }

    private void writePictureToFile(Bitmap bm) {
        // Writes into the app's files directory under the same file name deleteWeiboSharePicture
        // removes.
        ImageUtil.writeToFile(bm, DidiApp.getInstance().getFilesDir() + File.separator + WEIBO_SHARE_PICTURE_FILE, 80, false);
    }

    public boolean deleteWeiboSharePicture() {
        return FileUtil.delete(DidiApp.getInstance(), WEIBO_SHARE_PICTURE_FILE);
    }

    @Override
    public void parse(JSONObject jsonObject) {
        // pic_url is stored as url and activityid as actionId. bitmap is left as it was, so a new
        // url does not clear an older picture.
        this.title = jsonObject.optString("title");
        this.detail = jsonObject.optString("detail");
        this.url = jsonObject.optString("pic_url");
        this.iconType = jsonObject.optInt("icon_type");
        this.redirect = jsonObject.optString("redirect");
        this.iconName = jsonObject.optString("icon_name");
        this.activityTitle = jsonObject.optString("activity_title");

        actionId = jsonObject.optInt("activityid");

        shareType = jsonObject.optInt("share_type");
    }

    public String toJson() {
        // Builds the text by hand with unquoted keys and actionId quoted as text, e.g.
        // {detail:"d", title:"t", pic_url:"u", activityid:"3"}.
        StringBuilder builder = new StringBuilder("{");
        builder.append("detail:\"").append(detail).append("\", ");
        builder.append("title:\"").append(title).append("\", ");
        builder.append("pic_url:\"").append(url).append("\", ");
        builder.append("activityid:\"").append(actionId).append("\"");
        builder.append("}");
        return builder.toString();
    }

    @Override
    public String toString() {
        return toJson();
    }
}
