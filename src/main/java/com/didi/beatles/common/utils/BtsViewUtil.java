/*
 * Recolors character ranges of a text view by wrapping its current text in a spannable copy,
 * adding foreground color spans and setting the copy back.
 */
package com.didi.beatles.common.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class BtsViewUtil {
    public static  void changeColor(TextView textView, int changeColorId, int start, int end, int defaultColorId){
        SpannableString spanString = new SpannableString(textView.getText());
        // An end beyond the text length leaves the view untouched; text of length 5 with end 6
        // returns early.
        if(spanString.length() < end){
            return;
        }
        //设置颜色
        ForegroundColorSpan span = new ForegroundColorSpan(changeColorId);
        spanString.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spanString);

    }

    public static  void changeColor(TextView textView, int changeColorId, int start[], int end [], int defaultColorId){
        SpannableString spanString = new SpannableString(textView.getText());
        for(int i = 0; i < start.length ; i ++) {
            // One out-of-range end returns before setText, so spans from earlier pairs are dropped
            // too.
            if (spanString.length() < end[i]) {
                return;
            }
            ForegroundColorSpan span = new ForegroundColorSpan(changeColorId);
            spanString.setSpan(span, start[i], end[i], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spanString);

    }
}
