/*
 * Stand-in for the x widget library (x.ImageButton): a plain android.widget.ImageButton,
 * with the constructors that code and layouts use.
 */
package x;

import android.content.Context;
import android.util.AttributeSet;

public class ImageButton extends android.widget.ImageButton {

    public ImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
