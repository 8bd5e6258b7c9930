/*
 * Inflates a layout holding a free-text reason field whose input is capped at MAX_LENFTH
 * characters, and exposes that field, its trimmed text and a stored editable flag. The flag is
 * kept apart from the field, so setting it does not change what the field accepts. A static helper
 * shifts any child view downward, and a nested interface declares slide animation callbacks.
 */
package com.didi.car.ui.component;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garvidor.didi.psnger.R;

import x.RelativeLayout;

public class CancelTripOtherView extends RelativeLayout
{
    private boolean isEditable = true;
    private EditText mEditView;
    /**
     * Applied through an InputFilter.LengthFilter in init, so typed or pasted text past 50
     * characters is cut off at 50.
     */
    private static final int MAX_LENFTH = 50;

    public CancelTripOtherView(Context context)
    {
        super(context);
        init();
    }

    public CancelTripOtherView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public CancelTripOtherView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }


    /**
     * Every constructor calls this, so mEditView is set as soon as construction finishes and later
     * getters can use it directly.
     */
    private void init()
    {
        View mLayout = inflate(getContext(), R.layout.car_cancel_end_slide_view, this);
        mEditView = (EditText) mLayout.findViewById(R.id.end_order_content_edit);
        mEditView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENFTH)});
    }

    /**
     * Moves the view twice: layout() shifts its current bounds at once, and the top margin records
     * the same offset in its layout params. For example, with top 100, topMargin 10 and
     * spaceheight 20, the view is placed at 120 and topMargin becomes 30.
     */
    public static void remargin(View sub, int spaceheight)
    {
        sub.clearAnimation();
        sub.layout(sub.getLeft(), sub.getTop() + spaceheight, sub.getRight(), sub.getBottom() + spaceheight);
        ViewGroup.MarginLayoutParams layoutParam;
        // When the parent's params are not margin params the cast fails and the method returns,
        // leaving only the immediate layout shift.
        try
        {
            layoutParam = (ViewGroup.MarginLayoutParams) sub.getLayoutParams();
        }
        catch (ClassCastException e)
        {
            return;
        }

        if (layoutParam == null)
        {
            return;
        }

        // Only the top margin grows; the other three margins are written back unchanged.
        layoutParam.setMargins(layoutParam.leftMargin, layoutParam.topMargin + spaceheight, layoutParam.rightMargin,
            layoutParam.bottomMargin);
        sub.setLayoutParams(layoutParam);

    }

    public EditText getEditText()
    {
        return mEditView;
    }

    public String getReasonContent()
    {
        // Trimmed, so a field holding only spaces reads as an empty string.
        return mEditView.getText().toString().trim();
    }


    public boolean isEditable()
    {
        return isEditable;
    }

    public void setEditable(boolean editable)
    {
        isEditable = editable;
    }

    /**
     * Only a false argument swaps in the not-empty hint; true leaves the current hint as it is.
     */
    public void setReasonContentEmpty(boolean isEdit)
    {
        if (!isEdit)
        {
            mEditView.setHint(R.string.cancel_trip_reason_txt_not_empty);
        }
    }


    /**
     * 滑块动画相关回调
     */
    public interface TitleListener
    {
        void onHideAnimate();

        void onEndAnimate();

        void onStartAnimate();

        void onShowAnimate();
    }
}
