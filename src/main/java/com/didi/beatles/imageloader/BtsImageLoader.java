/*
 * Loads a network image into an ImageView through ImageFetcher. It first shows an optional
 * placeholder, then sets the bitmap only if the view's tag still equals the url that was
 * requested.
 */
package com.didi.beatles.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.didi.common.helper.ImageFetcher;

import com.didi.common.util.TextUtil;

/**
 * 顺风车的网络图片加载：先显示默认图，图片取到后替换
 */
public class BtsImageLoader {

    /**
     * defaultResId 为 0 时不设默认图。列表中的 view 会被复用，图片只在 view 仍对应这个 url 时设置
     */
    public static void displayImageView(final String url, final ImageView imageView, int defaultResId) {
        if (imageView == null) {
            return;
        }
        // The tag is set before the empty-url return, so a reused view switched to an empty url
        // also ignores any earlier fetch still in flight.
        imageView.setTag(url);
        if (defaultResId != 0) {
            imageView.setImageResource(defaultResId);
        }
        if (TextUtil.isEmpty(url)) {
            return;
        }
        ImageFetcher.fetch(url, new ImageFetcher.ImageloadCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // url is non-empty here, so calling equals on it is fine; a mismatch means the
                // view has since been reused for another url.
                if (bitmap != null && url.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }
}
