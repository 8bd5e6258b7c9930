/*
 * Turns text that contains braces into a coloured span copy before handing it to TextView; all
 * other text passes through unchanged.
 */
package com.didi.common.richtextview;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garvidor.didi.psnger.R;

/**
 * 带强调的文字：服务端文字中用 {} 括起的部分去掉括号后以强调色显示，
 * 例如 "预计{5}分钟到达" 中的 5
 */
public class RichTextView extends TextView {

    public RichTextView(Context context) {
        super(context);
    }

    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Spanned input passes straight through, including the builder that highlight returns, so
        // the coloured result is not parsed a second time. Text without a '{' also skips the work.
        if (text == null || text instanceof Spanned || text.toString().indexOf('{') < 0) {
            super.setText(text, type);
            return;
        }
        super.setText(highlight(text.toString()), BufferType.SPANNABLE);
    }

    private CharSequence highlight(String text) {
        int color = getResources().getColor(R.color.orange);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        int index = 0;
        while (index < text.length()) {
            int open = text.indexOf('{', index);
            // Scanning stops at the first '{' that has no later '}'. For example, "a{b}c{d" gives
            // "abc{d" with only b coloured, and "{}" appends nothing and sets an empty span.
            int close = open < 0 ? -1 : text.indexOf('}', open + 1);
            if (open < 0 || close < 0) {
                sb.append(text.substring(index));
                break;
            }
            sb.append(text.substring(index, open));
            int start = sb.length();
            sb.append(text.substring(open + 1, close));
            sb.setSpan(new ForegroundColorSpan(color), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = close + 1;
        }
        return sb;
    }
}
