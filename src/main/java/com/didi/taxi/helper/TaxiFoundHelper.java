/*
 * Loads images by URL and keeps each result in a static map. A cached bitmap is returned to the
 * callback at once on the same thread, and otherwise ImageFetcher loads it and a non-null result
 * is stored first and then passed on.
 */
package com.didi.taxi.helper;

import android.graphics.Bitmap;

import com.didi.common.helper.ImageFetcher;
import com.didi.common.util.TextUtil;

import java.util.HashMap;

/**
 * "发现"图标的加载，同一个地址只取一次
 */
public class TaxiFoundHelper {

	public interface ImageCallback {
		void onLoaded(Bitmap bitmap);
	}

	/**
	 * Entries are only added here and never removed.
	 */
	private static final HashMap<String, Bitmap> sImages = new HashMap<String, Bitmap>();

	public static void fetchImage(final String url, final ImageCallback callback) {
		// An empty URL or a null callback does nothing.
		if (TextUtil.isEmpty(url) || callback == null) {
			return;
		}
		Bitmap cached = sImages.get(url);
		if (cached != null) {
			callback.onLoaded(cached);
			return;
		}
		ImageFetcher.fetch(url, new ImageFetcher.ImageloadCallback() {
			@Override
			public void onSuccess(Bitmap bitmap) {
				if (bitmap == null) {
					// A null bitmap is not cached, and the callback is never called for that
					// request.
					return;
				}
				sImages.put(url, bitmap);
				callback.onLoaded(bitmap);
			}
		});
	}
}
