/*
 * Adapts a list of addresses to rows that show a name, an address line and a selection icon, and
 * reuses recycled rows through a holder kept in each row's tag. Every row is built from one shared
 * layout. An empty address falls back to the display name, and the icon shows only for an entry
 * marked as selected.
 */
package com.didi.frame.departure;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.didi.common.base.BaseApplication;
import com.didi.common.model.Address;
import com.didi.common.util.TextUtil;
import com.didi.common.util.WindowUtil;
import com.garvidor.didi.psnger.R;

import java.util.List;

import x.ImageView;

public class DepartureResultAdapter extends ArrayAdapter<Address> {
    private int mSplitterPosition;

    public DepartureResultAdapter(List<Address> suggest) {
        // Resource id 0 is passed because getView inflates its own layout and never uses the
        // superclass's default row.
        super(BaseApplication.getAppContext(), 0, suggest);
    }

    /**
     * Caches the row's views in its tag so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        public TextView mName;

        public TextView mAddr;

        public ImageView icon;

    }

    public int getSplitterPosition() {
        return mSplitterPosition;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        // A fresh row is inflated and given a holder; a recycled row already carries its holder as
        // its tag.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(
                    R.layout.depart_sug_item, null);
            WindowUtil.resizeRecursively(view);

            holder = new ViewHolder();
            holder.mName = (TextView) view.findViewById(R.id.sug_name);
            holder.mAddr = (TextView) view.findViewById(R.id.sug_addr);
            holder.icon = (ImageView) view.findViewById(R.id.select_icon);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // These values are reset on every bind because a recycled row may still hold state from
        // another item.
        holder.mName.setVisibility(View.VISIBLE);
        holder.mAddr.setVisibility(View.VISIBLE);
        holder.mName.setGravity(Gravity.LEFT);

        // Guards against a position past the current count; in that case the row keeps whatever
        // text it already had.
        if (getCount() > position) {
            Address s = getItem(position);
            holder.mName.setText(s.getDisplayName());
            String text = getItem(position).getAddress();
            // An empty address shows the display name on both lines. For example, name "Station"
            // with address "" shows "Station" twice.
            if (TextUtil.isEmpty(text)) {
                text = s.getDisplayName();
            }
            holder.mAddr.setText(text);
            // The icon is set in both branches so that a recycled row never keeps the icon of a
            // previously selected item.
            if (getItem(position).isSelect()) {
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.GONE);
            }
        }

        view.setBackgroundResource(android.R.color.transparent);
        return view;
    }

    public boolean isEmpty() {
        return (getCount() == 0);
    }
}
