/*
 * Provides a ListView whose adapter keeps one selected position and marks it on each row it draws.
 * A subclass of Adapter supplies row creation, data binding and the selected or unselected
 * marking, which getView calls in that order. setList and setSelection keep the stored position
 * inside the list, or reset it to -1, before they refresh the rows.
 */
package com.didi.ddrive.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * 单选列表：Adapter 记住选中的一项，OnSelectListener 收到选择
 */
public class SingleSelectionListView extends ListView {

    public SingleSelectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnSelectListener {
        void onSelect(int position, Object data);
    }

    /**
     * Rows are made by getView(LayoutInflater), filled by bindView and marked by onSelectChange.
     * A selection of -1 means none.
     */
    public static abstract class Adapter<T> extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<T> mList;
        /**
         * The selection is a position, not an item: after setList, a kept selection points at
         * whatever item now sits at that position.
         */
        private int mSelection = -1;

        public Adapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        protected abstract View getView(LayoutInflater layoutInflater);

        protected abstract void onSelectChange(View rootView, int position, boolean selected);

        protected abstract void bindView(View rootView, T data);

        /**
         * A selection outside the new list is dropped.
         */
        public void setList(List<T> list) {
            mList = list;
            // Example: selection 4 with a new three-item list becomes -1, while selection 1 with a
            // five-item list stays 1. A null list counts as zero items, so it clears any
            // selection.
            if (mSelection >= getCount()) {
                mSelection = -1;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public T getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public int getSelection() {
            return mSelection;
        }

        public void setSelection(int position) {
            // Example: with five items, both 7 and -3 clear the selection to -1 instead of keeping
            // the old position.
            mSelection = (position >= 0 && position < getCount()) ? position : -1;
            notifyDataSetChanged();
        }

        /**
         * -1 when the item is null or not in the list.
         */
        public int getIndex(T item) {
            if (item == null || mList == null) {
                return -1;
            }
            return mList.indexOf(item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is bound and marked again on every call, so a reused view never keeps
            // the previous row's data or selection state.
            View view = convertView != null ? convertView : getView(mInflater);
            bindView(view, getItem(position));
            onSelectChange(view, position, position == mSelection);
            return view;
        }
    }
}
