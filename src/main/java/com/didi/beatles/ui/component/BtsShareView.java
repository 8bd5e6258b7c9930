/*
 * Subclasses the shared share panel with no changes, adding only a constructor that passes the
 * context through.
 */
package com.didi.beatles.ui.component;

import android.content.Context;

import com.didi.taxi.ui.component.ShareView;

/**
 * 顺风车的分享面板
 */
public class BtsShareView extends ShareView {

    public BtsShareView(Context context) {
        super(context);
    }
}
