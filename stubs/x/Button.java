/*
 * Stand-in for the x widget library (x.Button): a plain android.widget.Button,
 * with the constructors that code and layouts use.
 */
package x;

import android.content.Context;
import android.util.AttributeSet;

public class Button extends android.widget.Button {

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
