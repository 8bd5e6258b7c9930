/*
 * Keeps at most one direct TabButton child checked and reports the checked id. After inflation,
 * every TabButton gets mChildListener. When one becomes checked, the previously checked button is
 * unchecked and the group listener receives the new id.
 */
package com.didi.common.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * TabButton的单选组，类似RadioGroup：同一时间只有一个TabButton选中
 */
public class TabGroup extends LinearLayout {

    private int mCheckedId = View.NO_ID;

    /**
     * Set while the group itself changes a child's state, so the child callback that results from
     * the group's own uncheck is ignored.
     */
    private boolean mProtectFromCheckedChange = false;

    private OnCheckedChangeListener mOnCheckedChangeListener;

    private TabButton.OnCheckedChangeListener mChildListener = new TabButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(TabButton buttonView, boolean isChecked) {
            // Uncheck events are ignored, so mCheckedId keeps the last checked id even if that
            // button is later unchecked directly.
            if (mProtectFromCheckedChange || !isChecked) {
                return;
            }
            mProtectFromCheckedChange = true;
            if (mCheckedId != View.NO_ID && mCheckedId != buttonView.getId()) {
                setCheckedStateForView(mCheckedId, false);
            }
            mProtectFromCheckedChange = false;
            // This also runs when the same button reports checked again, which calls the group
            // listener again with the same id.
            setCheckedId(buttonView.getId());
        }
    };

    public interface OnCheckedChangeListener {
        void onCheckedChanged(TabGroup group, int checkedId);
    }

    public TabGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TabButton) {
                TabButton button = (TabButton) child;
                button.setOnCheckedChangeWidgetListener(mChildListener);
                // If several children start checked, the later one wins and the earlier ones are
                // unchecked. The group listener is not called during inflation.
                if (button.isChecked()) {
                    if (mCheckedId != View.NO_ID) {
                        setCheckedStateForView(mCheckedId, false);
                    }
                    mCheckedId = button.getId();
                }
            }
        }
    }

    public int getCheckedTabButtonId() {
        return mCheckedId;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    private void setCheckedId(int id) {
        mCheckedId = id;
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, mCheckedId);
        }
    }

    private void setCheckedStateForView(int viewId, boolean checked) {
        View view = findViewById(viewId);
        if (view instanceof TabButton) {
            // The saved flag is restored rather than cleared, so protection stays active when this
            // runs inside the child listener.
            boolean protect = mProtectFromCheckedChange;
            mProtectFromCheckedChange = true;
            ((TabButton) view).setChecked(checked);
            mProtectFromCheckedChange = protect;
        }
    }
}
