/*
 * Adds no behaviour to RichTextView; it only exposes the constructor used when the view is
 * inflated from an XML layout.
 */
package com.didi.beatles.ui.activity.passenger;

import android.content.Context;
import android.util.AttributeSet;

import com.didi.common.richtextview.RichTextView;

/**
 * 下单页的富文本说明（估价说明、协议）
 */
public class BtsRichTextView extends RichTextView {

    public BtsRichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
