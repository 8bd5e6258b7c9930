/*
 * Stand-in for the support library's GridLayout (android.support.v7.widget.GridLayout, from
 * gridlayout-v7, which no registry here serves in a version that fits support-v4 19.1.0): the
 * platform's android.widget.GridLayout, which lays out the cells the same way.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class GridLayout extends android.widget.GridLayout {

    public GridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
