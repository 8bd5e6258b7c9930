/*
 * Stand-in for the x widget library (x.EditText): a plain android.widget.EditText,
 * with the constructors that code and layouts use.
 */
package x;

import android.content.Context;
import android.util.AttributeSet;

public class EditText extends android.widget.EditText {

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
