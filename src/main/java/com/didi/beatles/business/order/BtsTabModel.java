/*
 * Holder for one tab: the title string resource plus the tab's view, its title text and its
 * red-dot image.
 */
package com.didi.beatles.business.order;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 一个页签：标题文字资源、页签的 view 和其中的标题、红点
 */
public class BtsTabModel {
    public int tabTitile;
    public View view;
    public TextView title;
    public ImageView red_point;
}
