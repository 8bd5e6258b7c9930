/*
 * A tag cell for the remark grid. It inflates remark_tag_layout through BaseLayout, with its text
 * view and plus icon bound by ViewInject. Clicks, width and enabled state are sent to the inner
 * TextView, and setEnabled also swaps the icon between its normal and light drawables.
 * hidePlusImage is used for blank filler cells.
 */
package com.didi.common.ui.remark;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.didi.common.base.BaseLayout;
import com.didi.common.util.WindowUtil;
import com.garvidor.didi.psnger.R;

import net.tsz.afinal.annotation.view.ViewInject;

import x.ImageView;

public class RemarkLabel extends BaseLayout {

    @ViewInject(id = R.id.remark_tv)
    private TextView mButton;

    @ViewInject(id = R.id.add_note_plus)
    private ImageView iv;

    public RemarkLabel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RemarkLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemarkLabel(Context context) {
        super(context);
    }

    @Override
    protected int onInitLayoutResId() {
        return R.layout.remark_tag_layout;
    }

    @Override
    protected void onInit() {
        // Rescales the inflated children once initialisation is done.
        WindowUtil.resizeRecursively(this);
    }

    public void setText(String text) {
        mButton.setText(text);
    }

    public String getText() {
        return mButton.getText().toString();
    }

    /**
     * The caller supplies the width; the height comes from a dimension scaled by WindowUtil.
     */
    public void reLayout(int width) {
        mButton.setWidth(width);
        mButton.setHeight((int) WindowUtil.computeScaledDimenByBalancedRatio(R.dimen.price_reamrk_txt_height));
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        mButton.setOnClickListener(l);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mButton.setEnabled(enabled);
        if (enabled) {
            iv.setBackgroundResource(R.drawable.addnotes_icn_plus);
        } else {
            iv.setBackgroundResource(R.drawable.addnotes_icn_plus_light);
        }
    }

    public void hidePlusImage() {
        // GONE frees the icon's space, leaving only the text in the cell.
        iv.setVisibility(View.GONE);
    }
}
