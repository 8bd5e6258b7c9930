/*
 * Lets the passenger write a message for the driver, prefilled from the remark extra. Preset
 * labels read from shared preferences can be tapped to append to the text. The title bar's done
 * button returns the trimmed text as RESULT_OK under bts_remark_content and closes the page.
 */
package com.didi.beatles.ui.activity.passenger;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.didi.beatles.helper.BtsSharedPrefsMgr;
import com.didi.beatles.ui.activity.base.BtsBaseAc;
import com.didi.common.util.TextUtil;
import com.garvidor.didi.psnger.R;

/**
 * 给车主的留言：可输入，也可点选配置的常用留言。完成时以 "bts_remark_content" 返回
 */
public class BtsRemarkActivity extends BtsBaseAc {

    private EditText mEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bts_remark_activity);

        // initTitleBar needs the layout set just above. The click handler reads mEdit, which is
        // assigned below but before any tap can happen.
        initTitleBar(R.string.bts_passenger_order_message).setRightText(R.string.bts_remark_done, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("bts_remark_content", mEdit.getText().toString().trim());
                setResult(RESULT_OK, data);
                finish();
            }
        });

        mEdit = (EditText) findViewById(R.id.bts_remark_edit);
        Bundle extras = getIntent().getExtras();
        String remark = extras == null ? null : extras.getString("remark");
        if (!TextUtil.isEmpty(remark)) {
            mEdit.setText(remark);
            // Puts the cursor at the end of the prefilled text.
            mEdit.setSelection(remark.length());
        }

        // 常用留言，点选后追加到输入框
        LinearLayout labels = (LinearLayout) findViewById(R.id.bts_remark_labels);
        String labelText = BtsSharedPrefsMgr.getInstance().getBtsRemarkLabel();
        if (!TextUtil.isEmpty(labelText)) {
            // The labels are one comma-separated string; e.g. "on time, , quiet" gives two labels,
            // because blank pieces are skipped after trimming.
            for (String label : labelText.split(",")) {
                // Declared final so the click listener can capture it.
                final String text = label.trim();
                if (text.length() == 0) {
                    continue;
                }
                TextView item = (TextView) getLayoutInflater().inflate(R.layout.bts_remark_label_item, labels, false);
                item.setText(text);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String current = mEdit.getText().toString().trim();
                        // Adds a space between the old and new text: "hello" plus the label
                        // "quiet" becomes "hello quiet".
                        mEdit.setText(current.length() == 0 ? text : current + " " + text);
                        mEdit.setSelection(mEdit.getText().length());
                    }
                });
                labels.addView(item);
            }
        }
    }
}
