/*
 * Adapts a caller-owned list of addresses to two-line suggestion rows. It uses the same row layout
 * and empty-address fallback as the result adapter, but has no selection icon. The list is held by
 * reference, so changes to it appear after notifyDataSetChanged.
 */
package com.didi.frame.departure;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.didi.common.model.Address;
import com.didi.common.util.TextUtil;
import com.didi.common.util.WindowUtil;
import com.garvidor.didi.psnger.R;

import java.util.ArrayList;

public class DepartureSearchAdapter extends BaseAdapter {

    private ArrayList<Address> list;

    private Context context;

    public DepartureSearchAdapter(ArrayList<Address> sugs, Context context) {
        list = sugs;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Address getItem(int position) {
        // There is no bounds check here; a position outside the list makes ArrayList.get throw.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    private class ViewHolder {

        public TextView mName;

        public TextView mAddr;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        // Only fresh rows are inflated and given a holder; recycled rows reuse the holder stored
        // in their tag.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.depart_sug_item, null);
            WindowUtil.resizeRecursively(view);

            holder = new ViewHolder();
            holder.mName = (TextView) view.findViewById(R.id.sug_name);
            holder.mAddr = (TextView) view.findViewById(R.id.sug_addr);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // These values are reset on each bind because rows are recycled across positions.
        holder.mName.setVisibility(View.VISIBLE);
        holder.mAddr.setVisibility(View.VISIBLE);
        holder.mName.setGravity(Gravity.LEFT);

        Address s = getItem(position);
        holder.mName.setText(s.getDisplayName());
        String text = getItem(position).getAddress();
        // An empty or missing address falls back to the display name, which then appears on both
        // lines.
        if (TextUtil.isEmpty(text)) {
            text = s.getDisplayName();
        }
        holder.mAddr.setText(text);

        view.setBackgroundResource(android.R.color.transparent);

        return view;
    }

    public boolean isEmpty() {
        return (getCount() == 0);
    }
}
