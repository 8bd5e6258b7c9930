/*
 * Extends SpannableStringBuilder with a search that styles every occurrence of a text and returns
 * the builder itself, so calls can chain.
 */
package com.didi.beatles.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

/**
 * SpannableStringBuilder 的简单封装：按文字查找并设置样式
 */
public class Spanny extends SpannableStringBuilder {

    public interface GetSpan {
        /**
         * 每处匹配都要新的 span 对象
         */
        Object getSpan();
    }

    public Spanny(CharSequence text) {
        super(text);
    }

    /**
     * 给 text 在内容中的每次出现设置 getSpan 返回的样式；text 为空时不做任何事
     */
    public Spanny findAndSpan(CharSequence text, GetSpan span) {
        if (TextUtils.isEmpty(text)) {
            return this;
        }
        String content = toString();
        String target = text.toString();
        int index = content.indexOf(target);
        while (index != -1) {
            // Each match needs a fresh span, because setting the same span object again moves it
            // instead of adding a copy.
            setSpan(span.getSpan(), index, index + target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search resumes after each match, so matches never overlap: "aa" in "aaa" is
            // styled once.
            index = content.indexOf(target, index + target.length());
        }
        return this;
    }
}
