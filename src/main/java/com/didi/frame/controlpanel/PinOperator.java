/*
 * Base for operation-area controls made of one trigger pin and a row of content pins. init creates
 * the trigger disabled and gone and adds it to the OperationArea; subclasses fill the row through
 * setContentPins and show the trigger through enableTrigger. Opening the row closes any other
 * PinOperator's row and hides the visible triggers in the area, and closing it brings the enabled
 * triggers back; both lay the area out again, and layout centres the pins in the row.
 */
package com.didi.frame.controlpanel;

import android.content.Context;
import android.view.View;

import com.didi.common.util.WindowUtil;
import com.didi.frame.controlpanel.pin.OperatorTriggerView;
import com.didi.frame.controlpanel.pin.PinBaseView;
import com.didi.frame.controlpanel.pin.TriggerPinView;

import java.util.ArrayList;
import java.util.List;

/**
 * 带选项的操作: a trigger pin in the operation area and a row of content pins, one per choice.
 * The trigger's default listener opens the row in place of the triggers; choosing a pin, or
 * hideContentPins, closes it again.
 */
public abstract class PinOperator extends Operator {

    /**
     * Created in init and null before it, which is why subclasses' updateTrigger checks it.
     */
    protected OperatorTriggerView mTrigger;

    private final ArrayList<PinBaseView> mContentPins = new ArrayList<PinBaseView>();

    /**
     * True while this operator's row is open; showContentPins closes any other operator's open row
     * before setting it.
     */
    private boolean mContentShown;

    private final View.OnClickListener mDefaultListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click while the row is open closes it, so the trigger toggles the row.
            if (mContentShown) {
                hideContentPins();
            } else {
                onTriggerClick();
            }
        }
    };

    protected OperatorTriggerView createTrigger(Context context) {
        return new OperatorTriggerView(context);
    }

    /**
     * 点击了第index个选项; the choices close.
     */
    protected void onContentPinClick(int index, PinBaseView pin) {
        hideContentPins();
    }

    /**
     * 点击触发按钮: by default the choices open when there are any.
     */
    protected void onTriggerClick() {
        if (!mContentPins.isEmpty()) {
            showContentPins();
        }
    }

    public void init() {
        OperationArea area = getOperationArea();
        mTrigger = createTrigger(area.getContext());
        // The listener is both stored as the default and added, so clicks dispatched to the
        // trigger's listeners reach it.
        mTrigger.setDefaultListener(mDefaultListener);
        mTrigger.addListener(mDefaultListener);
        // The trigger stays disabled and gone until enableTrigger decides otherwise;
        // hideContentPins brings back only enabled triggers.
        mTrigger.setEnabled(false);
        mTrigger.setVisibility(View.GONE);
        area.addView(mTrigger);
        // updateTrigger runs last because it needs mTrigger.
        updateTrigger();
    }

    /**
     * 刷新触发按钮的文字
     */
    protected abstract void updateTrigger();

    /**
     * 触发按钮是否可用: an unusable trigger leaves the operation area.
     */
    public void enableTrigger(boolean enable) {
        // Visibility follows the enabled state, and the area is laid out again so the change is
        // applied.
        mTrigger.setEnabled(enable);
        mTrigger.setVisibility(enable ? View.VISIBLE : View.GONE);
        updateTrigger();
        getOperationArea().doLayout();
    }

    public abstract void registerListeners();

    public abstract void unregisterListeners();

    @Override
    public TriggerPinView getTrigger() {
        return mTrigger;
    }

    /**
     * 重建选项: each choice gets its above and below text.
     */
    protected void setContentPins(List<String> aboveTexts, List<String> belowTexts) {
        OperationArea area = getOperationArea();
        // The open state is read before the old pins are removed, so a rebuilt row that was open
        // opens again.
        boolean shown = mContentShown;
        for (PinBaseView pin : mContentPins) {
            area.removeView(pin);
        }
        mContentPins.clear();
        for (int i = 0; i < aboveTexts.size(); i++) {
            // Each pin's index is captured for its own click callback.
            final int index = i;
            final PinBaseView pin = new PinBaseView(area.getContext());
            pin.showAboveText();
            pin.setAboveText(aboveTexts.get(i));
            // Below texts, when given, are read at the same index, so that list must be at least
            // as long as aboveTexts.
            pin.setBelowText(belowTexts == null ? "" : belowTexts.get(i));
            // New pins start invisible; showContentPins makes them visible.
            pin.setVisibility(View.INVISIBLE);
            pin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onContentPinClick(index, pin);
                }
            });
            WindowUtil.resizeRecursively(pin);
            mContentPins.add(pin);
            area.addView(pin);
        }
        // An empty row is closed, which also brings the triggers back if it had been open.
        if (shown && !mContentPins.isEmpty()) {
            showContentPins();
        } else if (mContentPins.isEmpty()) {
            hideContentPins();
        }
    }

    protected List<PinBaseView> getContentPinList() {
        return mContentPins;
    }

    @Override
    public PinBaseView[] getContentPins() {
        // A new array is returned on each call, so callers can't change the list through it.
        return mContentPins.toArray(new PinBaseView[mContentPins.size()]);
    }

    public boolean isContentShown() {
        return mContentShown;
    }

    @Override
    public void showContentPins() {
        if (mContentPins.isEmpty()) {
            return;
        }
        // Only one operator shows its choices at a time.
        for (Operator operator : Operator.getOperators()) {
            // Closing the other rows first keeps at most one row open; mContentShown can be read
            // directly because the code is inside PinOperator.
            if (operator != this && operator instanceof PinOperator && ((PinOperator) operator).mContentShown) {
                operator.hideContentPins();
            }
        }
        mContentShown = true;
        OperationArea area = getOperationArea();
        for (int i = 0; i < area.getChildCount(); i++) {
            View child = area.getChildAt(i);
            // Visible triggers become INVISIBLE and GONE ones are left as they are, so disabled
            // triggers stay gone.
            if (child instanceof TriggerPinView && child.getVisibility() != View.GONE) {
                child.setVisibility(View.INVISIBLE);
            }
        }
        for (PinBaseView pin : mContentPins) {
            pin.setVisibility(View.VISIBLE);
        }
        area.doLayout();
    }

    @Override
    public void hideContentPins() {
        boolean wasShown = mContentShown;
        mContentShown = false;
        for (PinBaseView pin : mContentPins) {
            pin.setVisibility(View.INVISIBLE);
        }
        // The pins are always hidden, but the triggers and the layout are touched only when the
        // row was actually open.
        if (!wasShown) {
            return;
        }
        OperationArea area = getOperationArea();
        for (int i = 0; i < area.getChildCount(); i++) {
            View child = area.getChildAt(i);
            // Only enabled triggers return, which matches enableTrigger's rule that a disabled
            // trigger is GONE.
            if (child instanceof TriggerPinView && child.isEnabled()) {
                child.setVisibility(View.VISIBLE);
            }
        }
        area.doLayout();
    }

    /**
     * Lays the choices out centred in the trigger row, with the sub pin gaps.
     */
    @Override
    public void layout(boolean changed, int l, int t, int r, int b) {
        int count = mContentPins.size();
        if (count == 0) {
            return;
        }
        int size = PinBaseView.getSize();
        int split = ControlPanelHelper.getSubPinSplitWidth(count);
        int width = getOperationArea().getWidth();
        // The area's width is 0 before it has been measured, so the window width is used then.
        if (width <= 0) {
            width = WindowUtil.getWindowWidth();
        }
        // Example: width 720, size 100, split 20 and three pins give a total of 340 and a left
        // edge of 190, so the pins start at 190, 310 and 430.
        int left = (width - (size * count + split * (count - 1))) / 2;
        for (int i = 0; i < count; i++) {
            PinBaseView pin = mContentPins.get(i);
            int x = left + (size + split) * i;
            // The pins are square, size by size, starting at the top edge t.
            pin.layout(x, t, x + size, t + size);
        }
    }
}
