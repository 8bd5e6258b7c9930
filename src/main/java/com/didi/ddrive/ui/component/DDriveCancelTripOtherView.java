/*
 * Free-text input for a cancel reason: inflates a slide layout, hides its icon and limits the
 * EditText to MAX_LENFTH characters. Callers read the trimmed text through getReasonContent or
 * work on the EditText directly; remargin is a static helper that shifts any view vertically.
 */
package com.didi.ddrive.ui.component;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garvidor.didi.psnger.R;

import x.ImageView;
import x.RelativeLayout;

public class DDriveCancelTripOtherView extends RelativeLayout {
    private EditText mEditView;
    private boolean isEditable = true;

    private final static int MAX_LENFTH = 50;

    /**
     * Moves v by offset pixels (down if positive, up if negative) at once through layout, then
     * adds offset to the top margin so later layout passes keep the shift. Example: top 100 and
     * offset 30 give top 130 and a top margin 30 larger. A view whose params are missing or are
     * not margin params keeps only the immediate move.
     */
    public static void remargin(View v, int offset) {
        v.clearAnimation();
        int l = v.getLeft();
        int t = v.getTop() + offset;
        int r = v.getRight();
        int b = v.getBottom() + offset;
        v.layout(l, t, r, b);

        ViewGroup.MarginLayoutParams p;
        try {
            p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        } catch (ClassCastException e) {
            return;
        }
        if (p == null) {
            return;
        }
        p.setMargins(p.leftMargin, p.topMargin + offset, p.rightMargin, p.bottomMargin);
        v.setLayoutParams(p);
    }

    public static interface TitleListener {
        public void onHideAnimate();

        public void onEndAnimate();

        public void onShowAnimate();

        public void onStartAnimate();
    }

    public EditText getEditText() {
        return mEditView;
    }

    public String getReasonContent() {
        // Surrounding whitespace is dropped, so input of only spaces yields an empty string.
        return mEditView.getText().toString().trim();
    }

    public DDriveCancelTripOtherView(Context context) {
        super(context);
        init();
    }

    public DDriveCancelTripOtherView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public DDriveCancelTripOtherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        View view = inflate(getContext(), R.layout.ddrive_car_cancel_end_slide_view, this);
        mEditView = (EditText) view.findViewById(R.id.end_order_content_edit);
        final ImageView contentIcon = (ImageView) view.findViewById(R.id.endorder_item_icon);
        contentIcon.setVisibility(View.GONE);
        // Longer input, whether typed or pasted, is cut to 50 characters.
        InputFilter[] lengthFilter = new InputFilter[] {new InputFilter.LengthFilter(MAX_LENFTH)};
        mEditView.setFilters(lengthFilter);
    }

    public boolean isEditable() {
        return isEditable;
    }

    public void setEditable(boolean isEditable) {
        this.isEditable = isEditable;
    }

    public void setReasonContentEmpty(boolean isEmpty) {
        // Only false has an effect, setting the not-empty hint; true leaves the current hint
        // unchanged.
        if (!isEmpty) {
            mEditView.setHint(R.string.cancel_trip_reason_txt_not_empty);
        }
    }
}
