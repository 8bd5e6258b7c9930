/*
 * Stand-in for the x widget library (x.RelativeLayout): a plain android.widget.RelativeLayout, with
 * the constructors that code and layouts use, and setXBackgroundResource.
 */
package x;

import android.content.Context;
import android.util.AttributeSet;

public class RelativeLayout extends android.widget.RelativeLayout {

    public RelativeLayout(Context context) {
        super(context);
    }

    public RelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Sets the background to the drawable of that resource id, like setBackgroundResource. */
    public void setXBackgroundResource(int resid) {
        setBackgroundResource(resid);
    }
}
