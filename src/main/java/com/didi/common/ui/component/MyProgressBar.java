/*
 * Inflates my_progress_bar into this RelativeLayout and keeps the inner ProgressBar's visibility
 * in step with the container's.
 */
package com.didi.common.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.garvidor.didi.psnger.R;

public class MyProgressBar extends RelativeLayout {
    
    private ProgressBar mProgressBar;

    
    public MyProgressBar(Context context) {
        this(context, null);
    }

    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.my_progress_bar, this);
        setClickable(true);

        mProgressBar = (ProgressBar) findViewById(R.id.progress);

    }
    
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Mirrors the value onto the inner bar, so hiding or showing the wrapper does the same to
        // the spinner.
        mProgressBar.setVisibility(visibility);
    }

}
