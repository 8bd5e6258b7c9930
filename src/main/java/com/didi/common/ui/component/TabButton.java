/*
 * Checkable LinearLayout used as a tab: clicking checks it but never unchecks it, and the checked
 * state is merged into the drawable state so the background selector and an optional button
 * drawable show it. setChecked is the one path that changes the state. It refreshes the drawable
 * state and notifies a public listener and a package-level listener. The state is saved to and
 * restored from instance state.
 */
package com.didi.common.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Parcelable.Creator;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.BaseSavedState;
import android.view.ViewDebug.ExportedProperty;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.didi.common.helper.ResourcesHelper;
import com.garvidor.didi.psnger.R;

public class TabButton extends LinearLayout implements Checkable {

    private boolean mChecked = false;

    /**
     * True while listeners are being notified, so a setChecked made from inside a listener updates
     * the state without a nested round of callbacks.
     */
    private boolean mBroadcasting;

    private Drawable mButtonDrawable;

    private int mButtonResource;

    private OnCheckedChangeListener mOnCheckedChangeListener;
    /**
     * Second listener, settable only within this package and notified after the public one.
     */
    private OnCheckedChangeListener mOnCheckedChangeWidgetListener;

    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    public TabButton(Context context) {
        this(context, null);
    }

    public TabButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attribute index 1 is read as the background drawable, with a default selector when it is
        // absent, and index 0 as the initial checked state.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabButton);

        Drawable d = a.getDrawable(1);
        if (d != null) {
            setBackgroundDrawable(d);
        } else {
            setBackgroundResource(R.drawable.share_btn_selector);
        }

        // The listeners are still null here, so the initial state is set without any callback.
        setChecked(a.getBoolean(0, false));
        setClickable(true);
        setFocusable(true);
        a.recycle();
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return super.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Keeps the button drawable's state, including checked, in step with the view's.
        if (mButtonDrawable != null) {
            int[] myDrawableState = getDrawableState();

            // Set the state of the Drawable
            mButtonDrawable.setState(myDrawableState);


            invalidate();
        }
    }

    /**
     * Parcels the checked flag as a boxed Boolean through writeValue, read back by readValue in
     * the Parcel constructor.
     */
    static class SavedState extends BaseSavedState {
        boolean checked;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            checked = (Boolean) in.readValue(null);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeValue(checked);
        }

        @Override
        public String toString() {
            return "CompoundButton.SavedState{"
                    + Integer.toHexString(System.identityHashCode(this))
                    + " checked=" + checked + "}";
        }

        public static final Creator<SavedState> CREATOR
                = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        ss.checked = isChecked();
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the state built by onSaveInstanceState; setChecked notifies listeners when the
        // restored value differs from the current one.
        SavedState ss = (SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());
        setChecked(ss.checked);
        requestLayout();
    }

    @ExportedProperty
    public boolean isChecked() {
        return mChecked;
    }

    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so state_checked can be merged in when checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }

        return drawableState;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final Drawable buttonDrawable = mButtonDrawable;
        if (buttonDrawable != null) {
            final int height = buttonDrawable.getIntrinsicHeight();

            // 绘制在左上角，使用固有尺寸
            buttonDrawable.setBounds(0, 0, buttonDrawable.getIntrinsicWidth(), height);

            buttonDrawable.draw(canvas);
        }
    }

    public void toggle() {
        // Only an unchecked button changes, so repeated clicks leave a tab checked; unchecking has
        // to come from setChecked(false).
        if (!isChecked()) {
            setChecked(!mChecked);
        }
    }

    @Override
    public boolean performClick() {
        // Toggling before super.performClick lets click listeners see the new state.
        toggle();
        return super.performClick();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    void setOnCheckedChangeWidgetListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeWidgetListener = listener;

    }

    public interface OnCheckedChangeListener {

        void onCheckedChanged(TabButton buttonView, boolean isChecked);
    }

    public void setButtonDrawable(int resid) {
        // A repeated non-zero resource is skipped. For 0, null is passed on, which leaves the
        // current drawable in place and only refreshes the drawable state.
        if (resid != 0 && resid == mButtonResource) {
            return;
        }

        mButtonResource = resid;

        Drawable d = null;
        if (mButtonResource != 0) {
            d = ResourcesHelper.getDrawable(mButtonResource);
        }
        setButtonDrawable(d);
    }

    public void setButtonDrawable(Drawable d) {
        if (d != null) {
            // The old drawable loses its callback so it no longer invalidates this view; the new
            // one calls back here, and verifyDrawable accepts it.
            if (mButtonDrawable != null) {
                mButtonDrawable.setCallback(null);
                unscheduleDrawable(mButtonDrawable);
            }
            d.setCallback(this);
            d.setState(getDrawableState());
            d.setVisible(getVisibility() == View.VISIBLE, false);
            mButtonDrawable = d;
            mButtonDrawable.setState(null);
            // Keeps the view at least as tall as the drawable.
            setMinimumHeight(mButtonDrawable.getIntrinsicHeight());
        }
        refreshDrawableState();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who) || (who == mButtonDrawable);
    }

    public void setChecked(boolean checked) {
        // Nothing happens when the state is unchanged, so listeners only hear real changes.
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
            if (mBroadcasting) {
                return;
            }

            mBroadcasting = true;
            if (mOnCheckedChangeListener != null) {
                mOnCheckedChangeListener.onCheckedChanged(this, mChecked);
            }
            if (mOnCheckedChangeWidgetListener != null) {
                mOnCheckedChangeWidgetListener.onCheckedChanged(this, mChecked);
            }

            mBroadcasting = false;
        }
    }

}
