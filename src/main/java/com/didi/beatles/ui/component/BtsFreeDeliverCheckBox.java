/*
 * Inflates a fixed layout in the constructor and exposes only the check box state and the
 * description text. Nothing here listens for changes, so callers read isFreeChecked when they need
 * the choice.
 */
package com.didi.beatles.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvidor.didi.psnger.R;

/**
 * 车主送达时的“免费送达”选项和说明
 */
public class BtsFreeDeliverCheckBox extends LinearLayout {

    private final CheckBox mCheckBox;
    private final TextView mDescription;

    public BtsFreeDeliverCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.bts_free_deliver_checkbox, this, true);
        mCheckBox = (CheckBox) findViewById(R.id.bts_free_checkbox);
        mDescription = (TextView) findViewById(R.id.bts_free_desc);
    }

    public boolean isFreeChecked() {
        return mCheckBox.isChecked();
    }

    public void setPayDescription(String description) {
        mDescription.setText(description);
    }
}
