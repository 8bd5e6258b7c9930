/*
 * Stand-in for the x widget library (x.LinearLayout): a plain android.widget.LinearLayout,
 * with the constructors that code and layouts use.
 */
package x;

import android.content.Context;
import android.util.AttributeSet;

public class LinearLayout extends android.widget.LinearLayout {

    public LinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
