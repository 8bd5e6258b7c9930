/*
 * Shows a bottom popup with a single-choice list of items, each displayed by its toString, built
 * lazily and reused. Each showDialog re-marks the checked row from mSelectedItem, found by equals
 * through indexOf. Tapping a row closes the popup, remembers that item so the next open shows it
 * checked, and reports its position and the item. Cancel and outside taps just close the popup
 * with no callback.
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

import java.util.Arrays;
import java.util.List;

/**
 * 从底部弹出的单选列表（性别、年龄），显示各项的toString
 */
public class ListPickerWindow<T> {

    private Activity mActivity;
    private View mParent;
    private List<T> mItems;
    /**
     * Matched against the items by equals; if it is null or not in the list, no row is checked.
     */
    private T mSelectedItem;
    private PopupWindow mPopupWindow;
    private ListView mListView;
    private ListPickerListener<T> mListener;

    public interface ListPickerListener<T> {
        void onItemSelected(int position, T item);
    }

    public ListPickerWindow(Activity activity, View parent, T[] items) {
        // Arrays.asList wraps the array in a fixed-size list.
        this(activity, parent, Arrays.asList(items));
    }

    public ListPickerWindow(Activity activity, View parent, List<T> items) {
        mActivity = activity;
        mParent = parent;
        mItems = items;
    }

    public void setListPickerListener(ListPickerListener<T> listener) {
        mListener = listener;
    }

    /**
     * 打开时选中的项，不在列表中时不选中任何项
     */
    public void setSelectedItem(T item) {
        mSelectedItem = item;
    }

    public void showDialog() {
        if (mActivity == null || mParent == null || mActivity.isFinishing()) {
            return;
        }
        if (mPopupWindow == null) {
            View root = LayoutInflater.from(mActivity).inflate(R.layout.list_picker_window, null);
            mListView = (ListView) root.findViewById(R.id.list_picker_list);
            mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            mListView.setAdapter(new ArrayAdapter<T>(mActivity,
                    android.R.layout.simple_list_item_single_choice, mItems));
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mPopupWindow.dismiss();
                    // Remembered here so the next showDialog checks this row even if the caller
                    // never calls setSelectedItem.
                    mSelectedItem = mItems.get(position);
                    if (mListener != null) {
                        mListener.onItemSelected(position, mItems.get(position));
                    }
                }
            });
            root.findViewById(R.id.list_picker_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupWindow.dismiss();
                }
            });
            mPopupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
            mPopupWindow.setOutsideTouchable(true);
        }
        // For example, with items [male, female] and female selected, index 1 is checked and
        // scrolled to; an unknown item gives -1 and nothing is checked.
        int index = mSelectedItem == null ? -1 : mItems.indexOf(mSelectedItem);
        // The ListView is reused, so without this an earlier check would stay when the current
        // selection is absent.
        mListView.clearChoices();
        if (index >= 0) {
            mListView.setItemChecked(index, true);
            // Scrolls the checked row into view for long lists.
            mListView.setSelection(index);
        }
        mPopupWindow.showAtLocation(mParent, Gravity.BOTTOM, 0, 0);
    }
}
