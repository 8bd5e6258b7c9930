/*
 * Shows a bottom popup listing string items plus a cancel button; the popup is built on the first
 * showDialog and reused afterwards. Picking an item sets mSelected, dismisses the popup, then
 * reports the position and text. Cancel, an outside tap or back dismiss with mSelected still
 * false, and the dismiss callback then reports that to OnDismissListener.
 */
package com.didi.common.ui.userinfo;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garvidor.didi.psnger.R;

/**
 * 从底部弹出的选项菜单（如拍照/从相册选择），带取消按钮
 */
public class BottomListMenu {

    private Activity mActivity;
    private View mParent;
    private String[] mItems;
    private PopupWindow mPopupWindow;
    /**
     * Reset to false on each show and set true only by an item click, so the dismiss callback can
     * tell a selection from a cancel.
     */
    private boolean mSelected;
    private ListMenuListener mListMenuListener;
    private OnDismissListener mDismissListener;

    public interface ListMenuListener {
        void onItemSelected(int position, String value);
    }

    /**
     * 未选择任何选项就关闭菜单时回调
     */
    public interface OnDismissListener {
        void dismiss();
    }

    public BottomListMenu(Activity activity, View parent, String[] items) {
        mActivity = activity;
        mParent = parent;
        mItems = items;
    }

    public void setListMenuListener(ListMenuListener listener) {
        mListMenuListener = listener;
    }

    public void setDismissListener(OnDismissListener listener) {
        mDismissListener = listener;
    }

    public void showDialog() {
        // Without an activity or anchor, or while the activity is finishing, nothing is shown and
        // no callback fires.
        if (mActivity == null || mParent == null || mActivity.isFinishing()) {
            return;
        }
        // Built once; the list and its items stay fixed from the first call onward.
        if (mPopupWindow == null) {
            View root = LayoutInflater.from(mActivity).inflate(R.layout.bottom_list_menu, null);
            ListView list = (ListView) root.findViewById(R.id.bottom_list_menu_list);
            list.setAdapter(new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1,
                    mItems));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Set before dismiss so the dismiss listener treats this close as a selection,
                    // not a cancel.
                    mSelected = true;
                    mPopupWindow.dismiss();
                    if (mListMenuListener != null) {
                        // The selection callback runs after the popup has been asked to close.
                        mListMenuListener.onItemSelected(position, mItems[position]);
                    }
                }
            });
            root.findViewById(R.id.bottom_list_menu_cancel).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPopupWindow.dismiss();
                        }
                    });
            mPopupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // A background drawable, here fully transparent (colour 0), together with
            // outside-touchable lets a tap outside close the popup.
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (!mSelected && mDismissListener != null) {
                        mDismissListener.dismiss();
                    }
                }
            });
        }
        // Reset on every show because the same popup is reused; otherwise an earlier selection
        // would hide a later cancel.
        mSelected = false;
        mPopupWindow.showAtLocation(mParent, Gravity.BOTTOM, 0, 0);
    }
}
