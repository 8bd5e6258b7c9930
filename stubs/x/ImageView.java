/*
 * Stand-in for the x widget library (x.ImageView): a plain android.widget.ImageView,
 * with the constructors that code and layouts use.
 */
package x;

import android.content.Context;
import android.util.AttributeSet;

public class ImageView extends android.widget.ImageView {

    public ImageView(Context context) {
        super(context);
    }

    public ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
