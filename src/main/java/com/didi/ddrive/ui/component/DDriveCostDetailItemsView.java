/*
 * Renders a vertical list of label and value rows, using a private BaseAdapter only as a row
 * factory. setItems copies the list into the adapter, removes every child, then inflates one row
 * per item, scales it with WindowUtil.resizeRecursively and adds it. Rows are not recycled: each
 * setItems call rebuilds all of them.
 */
package com.didi.ddrive.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.didi.common.util.LogUtil;
import com.didi.common.util.WindowUtil;
import com.garvidor.didi.psnger.R;

import java.util.ArrayList;
import java.util.List;

public class DDriveCostDetailItemsView extends LinearLayout {

    private List<Item> mItems;

    private FeeItemAdapter mAdapter;

    public DDriveCostDetailItemsView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    public DDriveCostDetailItemsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * The adapter is created on the first setItems call and reused after that.
     */
    private void fillItems() {
        if (mAdapter == null) {
            mAdapter = new FeeItemAdapter();
        }
        mAdapter.setItems(mItems);
        notifyDataUpdate();
    }

    /**
     * Removing all views first makes a repeat call replace the rows instead of appending; passing
     * null for convertView and parent makes getView inflate a fresh row each time.
     */
    private void notifyDataUpdate() {
        this.removeAllViews();
        for (int k = 0; k < mAdapter.getCount(); k++) {
            View v = mAdapter.getView(k, null, null);
            WindowUtil.resizeRecursively(v);
            this.addView(v);
        }
    }

    /**
     * A null list gives an empty view, because the adapter stores an empty copy.
     */
    public void setItems(List<Item> items) {
        mItems = items;
        fillItems();
    }

    private class FeeItemAdapter extends BaseAdapter {

        private List<Item> list;

        /**
         * Logs the size on every call, and the row loop calls this on every iteration.
         */
        @Override
        public int getCount() {
            int size = (null == list) ? 0 : list.size();
            LogUtil.d("FeeItemAdapter", "size : " + size);
            return size;
        }

        @Override
        public Item getItem(int position) {
            return (null == list) ? null : list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * A color of 0 keeps the layout's default text color; any other value is read as a color
         * resource id and applied to both label and value.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(getContext(), R.layout.ddrive_fee_item_view, null);
            TextView labelView = (TextView) view.findViewById(R.id.fee_label);
            TextView valueView = (TextView) view.findViewById(R.id.fee_value);
            Item item = getItem(position);
            labelView.setText(item.label);
            valueView.setText(item.value);
            if (item.color != 0) {
                labelView.setTextColor(getResources().getColor(item.color));
                valueView.setTextColor(getResources().getColor(item.color));
            }
            return view;
        }

        /**
         * The list is copied into a new ArrayList, so later changes to the caller's list do not
         * reach the rows until setItems runs again.
         */
        public void setItems(List<Item> list) {
            this.list = new ArrayList<Item>();
            if (null != list) {
                this.list.addAll(list);
            }
        }

    }

    /**
     * One row's data: color is a color resource id, with 0 meaning the layout's default.
     */
    public static class Item {
        public String label;
        public String value;
        public int color;

        public Item(String label, String value) {
            this.label = label;
            this.value = value;
        }
    }

}
