/*
 * Base adapter for hot-city lists. It holds the list, inflates hot_city_item rows and lets
 * subclasses supply each element's name through getCityName.
 */
package com.didi.common.ui.citypicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.didi.common.util.WindowUtil;
import com.garvidor.didi.psnger.R;

import java.util.List;

/**
 * 热门城市列表：每项显示城市名
 */
public abstract class HotCityAdapter<T> extends BaseAdapter {

    private Context mContext;
    private List<T> mList;

    protected HotCityAdapter(Context context, List<T> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty. getItem and getView index mList directly, so they need
        // positions below getCount().
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.hot_city_item, null);
            // Scaling runs only on a freshly inflated view; a recycled view keeps the sizes it
            // already has.
            WindowUtil.resizeRecursively(view);
        }
        ((TextView) view.findViewById(R.id.hot_city_name)).setText(getCityName(mList.get(position)));
        return view;
    }

    protected abstract String getCityName(T city);
}
