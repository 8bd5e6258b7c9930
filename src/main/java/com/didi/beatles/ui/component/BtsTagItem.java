/*
 * A holder with public mutable fields and no logic; callers fill and read them directly.
 */
package com.didi.beatles.ui.component;

import android.widget.CheckedTextView;

/**
 * 评价中的一个标签：文字、是否手填、在可选标签中的位置（手填为 -1）和显示它的 view
 */
public class BtsTagItem {
    public String tagText;
    public boolean tagCustomEdit;
    public int idx;
    public CheckedTextView mView;
}
